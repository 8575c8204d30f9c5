/*
 * Panel that inflates its layout, applies Roboto bold and regular fonts to its two text views and
 * paints the cassa text with a vertical five-colour gradient. The confirm and close buttons and
 * the amount field are exposed through getters, so the caller can attach handlers and read the
 * entered value. The panel wires no listeners itself.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.R;

public class MedialivePanel extends RelativeLayout{

    Typeface robotoBold;
    Typeface robotoRegular;

    RelativeLayout panel;
    TextView cassa;
    TextView info;
    Button conferma;
    Button chiudi;
    AmountEditText amount;

    public MedialivePanel(Context context) {
        super(context);
        init();
    }

    public MedialivePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MedialivePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.medialive_panel, this);

        // Setto i font
        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));
        // Both fonts are read from assets again on every construction, using file names stored as
        // string resources.
        robotoRegular = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_regular));

        // The gradient runs from y 0 to y 100 in the text's own pixels. Colour 0 is at the top,
        // colour 1 at 28, colour 2 at 67, colour 3 at 90 and colour 4 at 100. CLAMP keeps colour 4
        // for anything drawn below 100.
        final Shader myShader = new LinearGradient(0,0, 0, 100,
                new int []{ContextCompat.getColor(getContext(),R.color.shader0), ContextCompat.getColor(getContext(),R.color.shader1), ContextCompat.getColor(getContext(),R.color.shader2), ContextCompat.getColor(getContext(),R.color.shader3), ContextCompat.getColor(getContext(),R.color.shader4)},
                new float[] { 0f, 0.28f, 0.67f, 0.9f, 1f }, Shader.TileMode.CLAMP);

        panel = (RelativeLayout)findViewById(R.id.medialive_panel);
        cassa = (TextView)findViewById(R.id.medialive_panel_cassa);
        info = (TextView)findViewById(R.id.medialive_panel_info);
        amount = (AmountEditText)findViewById(R.id.medialive_money);

        cassa.setTypeface(robotoBold);
        info.setTypeface(robotoRegular);

        conferma = (Button)findViewById(R.id.conferma);
        chiudi = (Button)findViewById(R.id.chiudi);

        cassa.getPaint().setShader(myShader);
    }

    public Button getConferma() {
        return conferma;
    }

    public Button getChiudi() {
        return chiudi;
    }

    public AmountEditText getAmount() {
        return amount;
    }

}
