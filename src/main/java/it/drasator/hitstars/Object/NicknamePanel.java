/*
 * Panel that inflates its layout, applies Roboto bold and regular fonts to its cassa and info text
 * and paints the cassa text with a vertical five-colour gradient. It holds a NicknameEditText for
 * input. Its confirm and close buttons and the nickname widget are exposed through getters,
 * leaving click handling and validation to the caller, which can use the widget's error methods.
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

public class NicknamePanel extends RelativeLayout {

    Typeface robotoBold;
    Typeface robotoRegular;

    RelativeLayout panel;
    TextView cassa;
    TextView info;
    Button conferma;
    Button chiudi;
    NicknameEditText nickname;

    public NicknamePanel(Context context) {
        super(context);
        init();
    }

    public NicknamePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NicknamePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.nickname_panel, this);

        // Setto i font
        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));
        // Typefaces are loaded from assets again for every panel built, using the file names kept
        // in string resources.
        robotoRegular = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_regular));

        // Gradient from y 0 to y 100 in the text's local pixels, with colour stops at 0, 28, 67,
        // 90 and 100; CLAMP repeats the end colours outside that range.
        final Shader myShader = new LinearGradient(0,0, 0, 100,
                new int []{ContextCompat.getColor(getContext(),R.color.shader0), ContextCompat.getColor(getContext(),R.color.shader1), ContextCompat.getColor(getContext(),R.color.shader2), ContextCompat.getColor(getContext(),R.color.shader3), ContextCompat.getColor(getContext(),R.color.shader4)},
                new float[] { 0f, 0.28f, 0.67f, 0.9f, 1f }, Shader.TileMode.CLAMP);

        panel = (RelativeLayout)findViewById(R.id.nickname_panel);
        cassa = (TextView)findViewById(R.id.nickname_panel_cassa);
        info = (TextView)findViewById(R.id.nickname_panel_info);
        // The layout must declare this id as a NicknameEditText, whose own init has already styled
        // the inner field.
        nickname = (NicknameEditText)findViewById(R.id.nickname_text);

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

    public NicknameEditText getNickname() {
        return nickname;
    }

}
