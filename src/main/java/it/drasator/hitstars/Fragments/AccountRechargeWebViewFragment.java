/*
 * An Activity that loads the payment URL given in the "payUrl" extra into a WebView, with
 * JavaScript and DOM storage enabled. It checks each navigation for a gateway result path. On a
 * success or error path it hides the WebView and shows the matching dialog. Pressing OK in that
 * dialog, or pressing back, starts MainActivity and finishes this activity.
 */
package it.drasator.hitstars.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.R;

public class AccountRechargeWebViewFragment extends Activity {

    WebView webView;
    Bundle extras = new Bundle();
    DisplayMetrics metrics;
    Typeface robotoBold;
    Typeface robotoRegular;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "NewApi", "InlinedApi"})
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_account_recharge);
        // Keeps the screen on while the payment page is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        robotoBold = Typeface.createFromAsset(getAssets(), getString(R.string.font_roboto_bold));
        robotoRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_roboto_regular));

        //recupero l'URL di pagamento
        extras = getIntent().getExtras();
        String url = extras.getString("payUrl");

        webView = (WebView) findViewById(R.id.recharge_webview);
        webView.setVisibility(View.VISIBLE);
        // A null or empty URL loads nothing, leaving the WebView visible but blank.
        if(url != null && !url.equals("")) {
            loadWebView(webView, url);
        }
    }

    /**
     * Type 1 selects the success texts and icon, and any other value keeps the error defaults. For
     * example, type 2 shows the error dialog.
     */
    private void alert(int type) {

        String title = getString(R.string.payment_title_error);
        String msg = getString(R.string.payment_message_error);
        Drawable icon = getResources().getDrawable(R.drawable.payment_error);

        if(type == 1) {
            title = getString(R.string.payment_title_ok);
            msg = getString(R.string.payment_message_ok);
            icon = getResources().getDrawable(R.drawable.payment_ok);
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog leads back to MainActivity through onBackPressed.
                        onBackPressed();
                    }
                })
                .setIcon(icon)
                .show();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView(WebView webView, String url) {

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient (new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                int returnTo = 0;
                System.out.println("AccountRechargeWebViewFragment.shouldOverrideUrlLoading: " + newUrl);
                if(newUrl.contains("/gateway/result/success/")) {
                    returnTo = 1;
                } else if(newUrl.contains("/gateway/result/error/")) {
                    returnTo = 2;
                }

                if(returnTo != 0) {
                    webView.setVisibility(View.INVISIBLE);
                    alert(returnTo);
                }

                return super.shouldOverrideUrlLoading(view, newUrl);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        System.gc();
        // Back always starts MainActivity before finishing, instead of just returning to the
        // previous screen.
        startActivity(new Intent(this, MainActivity.class));
        AccountRechargeWebViewFragment.this.finish();
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }
}
