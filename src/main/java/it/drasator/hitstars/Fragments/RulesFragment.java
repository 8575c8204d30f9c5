/*
 * Shows the rules screen by loading a fixed page, taken from a string resource, into a WebView
 * under a title painted with a vertical color gradient. In dual-pane mode it also disables the
 * rules button in the top bar through MainActivity.
 */
package it.drasator.hitstars.Fragments;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.TopBarNavigation;
import it.drasator.hitstars.R;

public class RulesFragment extends Fragment {

    Typeface robotoBold;
    TextView title;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_rules, container, false);

        // Only in dual-pane mode does the top bar stay visible next to this screen, so the button
        // that opens it is disabled here.
        if(HelperClass.isDualPane())
        {
            TopBarNavigation topbar = ((MainActivity) getActivity()).getTopBarNavigation();
            ((MainActivity) getActivity()).enableTopBarButton(topbar.getRulesButton(), false);
        }

        // Loads the bold font from the app's assets by the path stored in a string resource.
        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getString(R.string.font_roboto_bold));

        title= (TextView) view.findViewById(R.id.rules_title);

        WebView mWebView= (WebView) view.findViewById(R.id.rules_webview);
        WebSettings settings= mWebView.getSettings();
        // DOM storage, JavaScript, wide viewport and overview mode are enabled so the page can run
        // its scripts and fit the screen width.
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps links inside this WebView instead of handing them to an
        // outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getString(R.string.terms_conditions_url));


        // Vertical gradient from y=0 to y=100 pixels with five color stops at 0, 0.28, 0.67, 0.9
        // and 1; because of CLAMP, text below y=100 keeps the last color.
        Shader myShader = new LinearGradient(0, 0, 0, 100,
                new int[]{ContextCompat.getColor(getContext(), R.color.shader0),
                        ContextCompat.getColor(getContext(), R.color.shader1),
                        ContextCompat.getColor(getContext(), R.color.shader2),
                        ContextCompat.getColor(getContext(), R.color.shader3),
                        ContextCompat.getColor(getContext(), R.color.shader4)},
                new float[]{0, 0.28f, 0.67f, 0.9f, 1},
                Shader.TileMode.CLAMP);

        title.setTypeface(robotoBold);
        // Setting the shader on the TextView's paint colors the glyphs with the gradient instead
        // of a flat text color.
        title.getPaint().setShader(myShader);


        return view;
    }



}
