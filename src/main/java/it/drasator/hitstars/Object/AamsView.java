/*
 * Compound view holding a text block with links and three image buttons; each button opens a fixed
 * web page through an ACTION_VIEW intent. All three constructors run init, which picks the wide
 * layout and long text in dual-pane mode, or the compact layout and short text otherwise. After
 * init, setVisibility acts on the inner layout rather than on this view.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.R;

public class AamsView extends LinearLayout {

    LinearLayout aamsLayout;
    Typeface robotoBold;
    ImageButton firstButton, secondButton, thirdButton;
    TextView aamsText;

    public AamsView(Context context) {
        super(context);
        init();
    }

    public AamsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AamsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // The layout chosen here must contain every id looked up below, or the findViewById calls
        // return null.
        if(HelperClass.isDualPane())
            inflate(getContext(), R.layout.aams_view_layout, this);
        else
            inflate(getContext(), R.layout.aams_view_cell_layout, this);

        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));
        aamsLayout = (LinearLayout) findViewById(R.id.aams_layout);
        firstButton = (ImageButton) findViewById(R.id.aams_first_button);
        secondButton = (ImageButton) findViewById(R.id.aams_second_button);
        thirdButton = (ImageButton) findViewById(R.id.aams_third_button);
        aamsText = (TextView) findViewById(R.id.aams_text);
        // The text follows the same dual-pane choice as the layout above.
        if(HelperClass.isDualPane())
            aamsText.setText(R.string.aams_text);
        else
            aamsText.setText(R.string.aams_text_cell);

        aamsText.setTypeface(robotoBold);
        // LinkMovementMethod makes links in the text respond to taps.
        aamsText.setMovementMethod(LinkMovementMethod.getInstance());

        setAamsButton();
    }

    private void setAamsButton()
    {
        // Each listener opens its page in whatever app handles ACTION_VIEW for the URI, starting
        // it from this view's context.
        firstButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.agenziadoganemonopoli.gov.it/portale/monopoli/giochi/gioco_distanza/gioco_dist_note"));
                getContext().startActivity(browserIntent);
            }
        });
        secondButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.gaming-site.example/help/gioco-responsabile"));
                getContext().startActivity(browserIntent);
            }
        });
        thirdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.agenziadoganemonopoli.gov.it/portale/monopoli"));
                getContext().startActivity(browserIntent);
            }
        });
    }

    /**
     * Changes only the inner aamsLayout; this view's own visibility is left unchanged.
     */
    @Override
    public void setVisibility(int visible)
    {
        aamsLayout.setVisibility(visible);
    }

    /**
     * Getters expose the buttons so callers can change them after init has set the listeners.
     */
    public ImageButton getFirstButton()
    {
        return firstButton;
    }
    public ImageButton getSecondButton()
    {
        return secondButton;
    }
    public ImageButton getThirdButton()
    {
        return thirdButton;
    }
}
