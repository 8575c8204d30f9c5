/*
 * Pairs a single-line text field with a confirmation checkbox. Ticking the box disables the field
 * and shows the ok_check drawable; unticking re-enables it and shows no_check. init also stores
 * the default display's metrics, loads a bold typeface and styles the checkbox label in code.
 * Callers reach the field and the checkbox through the two getters.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import it.drasator.hitstars.R;

public class CodiceFiscaleView extends RelativeLayout {

    RelativeLayout layout;
    EditText codiceFiscale;
    CheckBox checkCodice;
    Typeface robotoBold;

    DisplayMetrics metrics;

    public CodiceFiscaleView(Context context) {
        super(context);
        init();
    }

    /**
     * This is the constructor used by the layout inflater when a view
     * is instantiated by name.
     */
    public CodiceFiscaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CodiceFiscaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));

        inflate(getContext(), R.layout.codice_fiscale_view_layout, this);

        layout = (RelativeLayout) findViewById(R.id.codice_fiscale_layout);
        codiceFiscale = (EditText) findViewById(R.id.codice_fiscale);
        checkCodice = (CheckBox) findViewById(R.id.check_codice);

        codiceFiscale.setBackgroundResource(R.drawable.rounded_border_edit_text);
        codiceFiscale.setSingleLine(true);

        // Drawable and enabled state change only when the check state changes, so before the first
        // toggle the checkbox shows whatever the layout sets.
        checkCodice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    codiceFiscale.setEnabled(false);
                    checkCodice.setButtonDrawable(R.drawable.ok_check);
                }
                else{
                    codiceFiscale.setEnabled(true);
                    checkCodice.setButtonDrawable(R.drawable.no_check);
                }
            }
        });
        float scale = getResources().getDisplayMetrics().density;
        checkCodice.setText("Confermo che questo è il mio codice fiscale ed è corretto");
        checkCodice.setTypeface(robotoBold);
        // 14 is in scaled pixels, the default unit of setTextSize(float).
        checkCodice.setTextSize(14);
        // Adds 10dp to the existing left padding, converted to pixels with rounding: at density
        // 2.0, 10 * 2.0 + 0.5 = 20.5 truncates to 20 pixels, and at 1.5 it gives 15.5, which
        // becomes 15.
        checkCodice.setPadding(checkCodice.getPaddingLeft() + (int) (10.0f * scale + 0.5f), checkCodice.getPaddingTop(), checkCodice.getPaddingRight(), checkCodice.getPaddingBottom());

    }

    public EditText getCodiceFiscale() {
        return codiceFiscale;
    }

    public CheckBox getCheckCodice() {
        return checkCodice;
    }
}
