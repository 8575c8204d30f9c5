/*
 * Inflates a promotional layout and styles it. The title and subtitle get a bold asset typeface
 * painted with a five-colour vertical gradient, and the button gets the same typeface. The web
 * view, button and close button are exposed through getters. This class sets no content or click
 * listeners on them, so callers must supply both.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.R;

public class PromoNatale2018View extends RelativeLayout {

    Typeface robotoBold;
    TextView title;
    TextView subtitle;
    Button button;
    WebView webView;
    ImageButton buttonClose;

    public PromoNatale2018View(Context context) {
        super(context);
        init();
    }

    public PromoNatale2018View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PromoNatale2018View(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.promo_natale_2018_view, this);
        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));

        // The gradient runs down the y axis from 0 to 100 pixels in the text's drawing
        // coordinates, with colour stops at 0, 0.28, 0.67, 0.9 and 1 of that span. For example, y
        // = 50 lies between the stops at 28 and 67 and mixes shader1 and shader2 at about 56%.
        // CLAMP keeps shader4 for every row below 100.
        Shader myShader = new LinearGradient(0, 0, 0, 100, new int[]{
                ContextCompat.getColor(getContext(), R.color.shader0),
                ContextCompat.getColor(getContext(), R.color.shader1),
                ContextCompat.getColor(getContext(), R.color.shader2),
                ContextCompat.getColor(getContext(), R.color.shader3),
                ContextCompat.getColor(getContext(), R.color.shader4)
        }, new float[] { 0, 0.28f, 0.67f, .9f
                , 1 }, Shader.TileMode.CLAMP);

        title = (TextView) findViewById(R.id.promo_natale_2018_title);
        subtitle = (TextView) findViewById(R.id.promo_natale_2018_subtitle);
        webView = (WebView) findViewById(R.id.promo_natale_2018_webview);
        button = (Button) findViewById(R.id.promo_natale_2018_button);
        buttonClose = (ImageButton) findViewById(R.id.close_button);

        // Title and subtitle paints share the one shader object, so both show the same gradient
        // bands.
        title.getPaint().setShader(myShader);
        title.setTypeface(robotoBold);
        subtitle.getPaint().setShader(myShader);
        subtitle.setTypeface(robotoBold);

        button.setTypeface(robotoBold);
    }

    public WebView getWebView() {
        return webView;
    }

    public Button getButton() {
        return button;
    }

    public ImageButton getCloseButton() {
        return buttonClose;
    }
}
