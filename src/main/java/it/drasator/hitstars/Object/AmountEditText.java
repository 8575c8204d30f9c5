/*
 * Compound view with two centered, single-line, rounded text fields, one for the whole amount and
 * one for the cents. Their widths are fixed at init from the display width, giving the
 * whole-amount field three units and the cents field two.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import it.drasator.hitstars.R;

public class AmountEditText extends LinearLayout {

    EditText importo, centesimi;
    DisplayMetrics metrics;
    Typeface robotoRegular;

    public AmountEditText(Context context) {
        super(context);
        init();
    }

    public AmountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AmountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        inflate(getContext(), R.layout.amount_edit_text_layout, this);
        // Reads the default display's metrics from WindowManager so the widths below scale with
        // the screen.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        robotoRegular = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_regular));
        importo = (EditText) findViewById(R.id.importo);
        centesimi = (EditText) findViewById(R.id.centesimi);
        importo.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        centesimi.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        importo.setBackgroundResource(R.drawable.rounded_border_edit_text);
        centesimi.setBackgroundResource(R.drawable.rounded_border_edit_text);
        importo.setSingleLine(true);
        centesimi.setSingleLine(true);
        // Integer division happens first: on a 1080-pixel-wide display, 1080/25 = 43, giving 129
        // pixels for the amount and 86 for the cents.
        importo.getLayoutParams().width = (metrics.widthPixels/25)*3;
        centesimi.getLayoutParams().width = (metrics.widthPixels/25)*2;
        importo.setTypeface(robotoRegular);
        centesimi.setTypeface(robotoRegular);
    }

    public EditText getImporto()
    {
        return importo;
    }

    public EditText getCentesimi()
    {
        return centesimi;
    }
    public void setImporto(String text)
    {
        importo.setText(text);
    }

    public void setCentesimi(String text)
    {
        centesimi.setText(text);
    }
}
