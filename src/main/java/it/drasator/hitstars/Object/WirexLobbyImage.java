/*
 * Frame holding an image and a text label, inflated from its own layout, with a bold font on the
 * label. After the first layout pass it widens the label to at least the image's width. Its
 * setters let the enclosing lobby set the picture and text and toggle the image's enabled state.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import it.drasator.hitstars.R;

public class WirexLobbyImage extends FrameLayout
{
    ImageView image;
    TextView text;
    Typeface robotoBold;

    public WirexLobbyImage(Context context)
    {
        super(context);
        init();
    }

    public WirexLobbyImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public WirexLobbyImage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        inflate(getContext(), R.layout.wirex_lobby_image, this);

        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));

        image = (ImageView) findViewById(R.id.wirex_lobby_image);
        text = (TextView) findViewById(R.id.wirex_lobby_text);

        // Deferred with post so that measured widths exist. Example: text 80 px and image 120 px
        // sets the text width to 120, while a text already 120 px or wider is left alone. It runs
        // once, so text set after that pass is not checked again.
        image.post(new Runnable() {
            @Override
            public void run() {
                int textWidth = text.getMeasuredWidth();
                int imageWidth = image.getMeasuredWidth();

                if (textWidth < imageWidth)
                {
                    text.getLayoutParams().width = imageWidth;
                    text.requestLayout();
                }
            }
        });

        text.setTypeface(robotoBold);
    }

    public void setImageResource(int resID)
    {
        image.setImageResource(resID);
    }

    public void setText(String textString)
    {
        text.setText(textString);
    }

    /**
     * Only the ImageView's enabled state changes; the label is untouched.
     */
    public void setImageEnabled(boolean enabled)
    {
        image.setEnabled(enabled);
    }
}
