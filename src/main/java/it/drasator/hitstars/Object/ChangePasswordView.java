/*
 * Builds a password-change form with a gradient title, explanatory text, two labelled password
 * fields and a button. init inflates the layout, applies the bold and regular typefaces and sets
 * the title gradient. Callers read the entries through the getters and can check each one with
 * controlEditText. No click handler is attached here, so the button's action is wired by whoever
 * calls getButton.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordView extends RelativeLayout {

    Typeface robotoBold;
    Typeface robotoRegular;

    TextView title;
    TextView text;
    TextView newPasswordTxt;
    TextView confirmPasswordTxt;

    EditText newPassword;
    EditText confirmPassword;
    Button button;

    public ChangePasswordView(Context context) {
        super(context);
        init();
    }

    /**
     * This is the constructor used by the layout inflater when a view
     * is instantiated by name.
     */
    public ChangePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChangePasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.change_password_view, this);

        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));
        robotoRegular = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_regular));

        // Vertical gradient over the first 100 pixels of the title text, clamped beyond that.
        Shader myShader = new LinearGradient(0, 0, 0, 100,
                new int[]{ContextCompat.getColor(getContext(), R.color.shader0), ContextCompat.getColor(getContext(), R.color.shader1), ContextCompat.getColor(getContext(), R.color.shader2), ContextCompat.getColor(getContext(), R.color.shader3), ContextCompat.getColor(getContext(), R.color.shader4)},
                new float[]{0, 0.28f, 0.67f, 0.90f, 1},
                Shader.TileMode.CLAMP);

        title = (TextView) findViewById(R.id.change_pass_title);
        text = (TextView) findViewById(R.id.change_pass_text);
        newPasswordTxt = (TextView) findViewById(R.id.change_pass_new_pass_text);
        confirmPasswordTxt = (TextView) findViewById(R.id.change_pass_confirm_pass_text);
        newPassword = (EditText) findViewById(R.id.change_pass_new_pass_edit);
        confirmPassword = (EditText) findViewById(R.id.change_pass_confirm_pass_edit);
        button = (Button) findViewById(R.id.change_pass_button);

        title.getPaint().setShader(myShader);
        title.setTypeface(robotoBold);
        text.setTypeface(robotoBold);
        newPasswordTxt.setTypeface(robotoRegular);
        confirmPasswordTxt.setTypeface(robotoRegular);
        newPassword.setTypeface(robotoRegular);
        confirmPassword.setTypeface(robotoRegular);
        button.setTypeface(robotoBold);
    }

    public EditText getNewPassword() {
        return newPassword;
    }

    public EditText getConfirmPassword() {
        return confirmPassword;
    }

    /**
     * Reads the current field text on every call; an empty field gives an empty string.
     */
    public String getNewPasswordText() {
        return newPassword.getText().toString();
    }

    public String getConfirmPasswordText() {
        return confirmPassword.getText().toString();
    }

    public Button getButton() {
        return button;
    }

    /**
     * Returns true only when the whole string matches the pattern; it does not compare the two
     * fields, so checking that they are equal is a separate step.
     */
    public boolean controlEditText(String password){

        // The lookaheads require at least one uppercase letter, one lowercase letter, one digit
        // and one symbol, followed by 8 to 24 characters of any kind except line terminators;
        // inside the symbol class, *-, is a range covering *, + and the comma. Example: Abcdef1!
        // passes with exactly 8 characters, abcdef1! fails for lack of an uppercase letter, and
        // any 25-character string fails on length.
        Pattern pattern = Pattern.compile("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@$%^&*-,]).{8,24}$");

        Matcher matcher = pattern.matcher(password);
        boolean matchFound = matcher.matches();

        if (!matchFound) {
            return false;
        }

        return true;
    }
}
