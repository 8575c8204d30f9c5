/*
 * Wraps a single nickname EditText: it inflates its layout and styles the field as a centred,
 * single-line, rounded-border input in Roboto regular. It offers calls to set the text and to show
 * or clear a validation error. The error calls swap between an orange border and the normal border
 * drawable, so the border shows whether an error is set.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import it.drasator.hitstars.R;

public class NicknameEditText extends LinearLayout {

    EditText nickname;
    Typeface robotoRegular;
    DisplayMetrics metrics;

    public NicknameEditText(Context context) {
        super(context);
        init();
    }

    public NicknameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NicknameEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.nickname_edit_text_layout, this);

        // Reads the default display's size and density into metrics, which is kept as a field.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // Setto i font
        robotoRegular = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_regular));

        nickname = (EditText)findViewById(R.id.nickname_edit_text);
        nickname.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        nickname.setBackgroundResource(R.drawable.rounded_border_edit_text);
        nickname.setSingleLine(true);
        nickname.setTypeface(robotoRegular);
    }

    public EditText getNicknameEditText() {
        return nickname;
    }

    public void setNicknameEditText(String text) {
        nickname.setText(text);
    }

    /**
     * Sets the orange border together with the error message. clearNicknameError must be called to
     * restore the normal border, because setNicknameEditText does not touch the background.
     */
    public void setNicknameError(String error) {
        nickname.setBackgroundResource(R.drawable.rounded_border_edit_text_orange);
        nickname.setError(error);
    }

    /**
     * Passing null to setError removes the error icon and message.
     */
    public void clearNicknameError() {
        nickname.setBackgroundResource(R.drawable.rounded_border_edit_text);
        nickname.setError(null);
    }
}
