/*
 * Collapsible panel with a tappable header and a body whose height animates between 0 and the
 * summed height of the views added to it. isOpen and accordionBottomHeight are the shared state:
 * addViewToAccordion grows the height, and the header's click handler reads both to choose the
 * direction of the animation, the arrow icon and the title color. Views must be added before the
 * first tap, since the open height is read at tap time.
 */
package it.drasator.hitstars.Object;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.R;

public class AccordionView extends LinearLayout {

    private LinearLayout accordionLineLeft, accordionTop, accordionBodyLayout, accordionLineBottom;
    private RelativeLayout accordionBottom;
    private ImageView accordionButton, alert;
    private TextView title;
    /**
     * Sum of the heights passed to addViewToAccordion; it is the target height when opening and
     * the start height when closing.
     */
    private int accordionBottomHeight = 0;
    /**
     * Starts false, so the first tap opens the panel.
     */
    private boolean isOpen = false;
    /**
     * Title text; only the String constructor sets it, and it must be set before init because init
     * copies it into the title view.
     */
    private String text;

    public AccordionView(Context context) {
        super(context);
        init();
    }

    public AccordionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AccordionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Assigns text before calling init so the title shows it; the other constructors leave text
     * null, which leaves the title empty.
     */
    public AccordionView(Context context, String text) {
        super(context);
        this.text = text;
        init();
    }

    private void init()
    {
        inflate(getContext(), R.layout.accordion_view_layout, this);
        accordionTop = (LinearLayout) findViewById(R.id.accordion_top_layout);
        accordionBottom = (RelativeLayout) findViewById(R.id.accordion_bottom_layout);
        accordionLineLeft = (LinearLayout) findViewById(R.id.accordion_line_left);
        accordionLineBottom = (LinearLayout) findViewById(R.id.accordion_line_bottom);
        accordionBodyLayout = (LinearLayout) findViewById(R.id.body_layout);
        accordionButton = (ImageView) findViewById(R.id.accordion_button);
        alert = (ImageView) findViewById(R.id.alert_icon);

        title = (TextView) findViewById(R.id.accordion_title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(text);

        accordionTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open: animate from the full height down to 0 and show the open arrow with white
                // text; closed: animate from 0 up to the full height and show the close arrow with
                // gold text.
                if (isOpen) {
                    accordionAnimation(accordionBottom, accordionBottomHeight, 0);
                    accordionButton.setImageResource(R.drawable.accordion_button_open);
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    // The flag flips at once while the animation is still running, so a quick
                    // second tap starts a reverse animation from the stored height.
                    isOpen = false;
                } else {
                    accordionAnimation(accordionBottom, 0, accordionBottomHeight);
                    accordionButton.setImageResource(R.drawable.accordion_button_close);
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.GoldColor));
                    isOpen = true;
                }
            }
        });
    }

    /**
     * Animates an int from start to end over 700 ms and writes each value into v's layout height,
     * e.g. 0 to 200 sets heights rising toward 200 each frame.
     */
    public void accordionAnimation(final View v, int start, int end) {
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        int mDuration = 700;
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // Changing the params alone does not resize the view; requestLayout makes the new
                // height take effect on the next layout pass.
                v.getLayoutParams().height = value.intValue();
                v.requestLayout();
            }
        });
        va.start();
    }

    /**
     * Adds a view to the body with the given fixed height and a layout weight of 1, centered, and
     * grows the open height by that amount.
     */
    public void addViewToAccordion(View view, int height) {
        // Removing the view from the body first means passing the same view again does not fail
        // from it already being a child of the body.
        accordionBodyLayout.removeView(view);
        accordionBodyLayout.addView(view);
        accordionBodyLayout.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, 1));
        // Example: adding views of 120 and 80 leaves accordionBottomHeight at 200, the height the
        // body opens to.
        accordionBottomHeight += height;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Only sets the flag; it does not animate or change the icon or title color to match.
     */
    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public ImageView getAccordionButton() {
        return accordionButton;
    }

    public void setAccordionButton(ImageButton accordionButton) {
        this.accordionButton = accordionButton;
    }

    public LinearLayout getAccordionLineLeft() {
        return accordionLineLeft;
    }

    public void setAccordionLineLeft(LinearLayout accordionLineLeft) {
        this.accordionLineLeft = accordionLineLeft;
    }

    public LinearLayout getAccordionLineBottom() {
        return accordionLineBottom;
    }

    public void setAccordionLineBottom(LinearLayout accordionLineBottom) {
        this.accordionLineBottom = accordionLineBottom;
    }

    public RelativeLayout getAccordionBottom() {
        return accordionBottom;
    }

    public void setAccordionBottom(RelativeLayout accordionBottom) {
        this.accordionBottom = accordionBottom;
    }

    public LinearLayout getAccordionTop() {
        return accordionTop;
    }

    public void setAccordionTop(LinearLayout accordionTop) {
        this.accordionTop = accordionTop;
    }

    public LinearLayout getAccordionBodyLayout() {
        return accordionBodyLayout;
    }

    /**
     * Replaces the summed height outright; later addViewToAccordion calls add on top of this
     * value.
     */
    public void setAccordionBottomHeight(int accordionBottomHeight) {
        this.accordionBottomHeight = accordionBottomHeight;
    }

    public int getAccordionBottomHeight() {
        return accordionBottomHeight;
    }

    public void setAlertVisibility(int visibility)
    {
        alert.setVisibility(visibility);
    }
}
