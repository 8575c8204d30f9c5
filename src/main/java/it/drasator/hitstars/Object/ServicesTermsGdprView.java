/*
 * Inflates a terms layout, applies a bold asset typeface to its title and button, and paints the
 * title with a vertical colour gradient. The web view and button are only handed out through
 * getters, with no content or listeners set here.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.R;

public class ServicesTermsGdprView extends RelativeLayout {

    Typeface robotoBold;
    TextView title;
    Button button;
    WebView webView;

    public ServicesTermsGdprView(Context context) {
        super(context);
        init();
    }

    public ServicesTermsGdprView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ServicesTermsGdprView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.services_terms_gdpr_view, this);
        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));

        // The gradient spans 0 to 100 pixels vertically with stops at 0, 0.28, 0.67, 0.9 and 1.
        // Past 100 pixels CLAMP holds the last colour, so the lower part of taller text stays in
        // shader4.
        Shader myShader = new LinearGradient(0, 0, 0, 100, new int[]{
                ContextCompat.getColor(getContext(), R.color.shader0),
                ContextCompat.getColor(getContext(), R.color.shader1),
                ContextCompat.getColor(getContext(), R.color.shader2),
                ContextCompat.getColor(getContext(), R.color.shader3),
                ContextCompat.getColor(getContext(), R.color.shader4)
        }, new float[] { 0, 0.28f, 0.67f, .9f
                , 1 }, Shader.TileMode.CLAMP);

        title = (TextView) findViewById(R.id.services_terms_gdpr_title);
        webView = (WebView) findViewById(R.id.services_terms_gdpr_webview);
        button = (Button) findViewById(R.id.services_terms_gdpr_button);

        // Setting the shader on the TextView's own paint makes it replace the plain text colour
        // for every glyph this title draws.
        title.getPaint().setShader(myShader);
        title.setTypeface(robotoBold);

        button.setTypeface(robotoBold);
    }

    public WebView getWebView() {
        return webView;
    }

    public Button getButton() {
        return button;
    }
}
