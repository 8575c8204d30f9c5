/*
 * Builds a terms screen from its layout. The title is drawn in bold with a vertical gradient and
 * the button uses the same bold face. The web view and button are returned to callers, who must
 * fill the web view and handle clicks, since nothing here does.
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

public class ServicesTermsView extends RelativeLayout {

    Typeface robotoBold;
    TextView title;
    Button button;
    WebView webView;

    public ServicesTermsView(Context context) {
        super(context);
        init();
    }

    public ServicesTermsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ServicesTermsView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.services_terms_view, this);
        // The typeface is created per instance from the asset path named in a string resource.
        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));

        // Five colours, shader0 through shader4 in order, sit at fractions 0, 0.28, 0.67, 0.9 and
        // 1 of a 100 pixel vertical span. A glyph row at y = 90 therefore takes exactly shader3.
        Shader myShader = new LinearGradient(0, 0, 0, 100, new int[]{
                ContextCompat.getColor(getContext(), R.color.shader0),
                ContextCompat.getColor(getContext(), R.color.shader1),
                ContextCompat.getColor(getContext(), R.color.shader2),
                ContextCompat.getColor(getContext(), R.color.shader3),
                ContextCompat.getColor(getContext(), R.color.shader4)
        }, new float[] { 0, 0.28f, 0.67f, .9f
                , 1 }, Shader.TileMode.CLAMP);

        title = (TextView) findViewById(R.id.services_terms_title);
        webView = (WebView) findViewById(R.id.services_terms_webview);
        button = (Button) findViewById(R.id.services_terms_button);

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
