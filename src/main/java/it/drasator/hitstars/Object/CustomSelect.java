/*
 * A two-button segmented toggle between a male and a female option, with one side highlighted at a
 * time. The maleIsOpen flag holds the selection, and init paints the buttons from it. Each
 * button's click handler repaints, flips the flag and notifies its listener, but only when the
 * click changes the selection. The strip's height is tied to the screen height.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import it.drasator.hitstars.R;

public class CustomSelect extends LinearLayout {

    LinearLayout layout;
    DisplayMetrics metrics;
    Button maleButton;
    Button femaleButton;

    private OnMaleClickListener onMaleClickListener;
    private OnFemaleClickListener onFemaleClickListener;
    /**
     * true selects the male side. The initializer runs in every constructor, and only the boolean
     * constructor overrides it afterwards, so the default start is male.
     */
    private boolean maleIsOpen = true;

    public interface OnMaleClickListener{
       /**
        * Called only on a change to male, so the argument is always true.
        */
       void onClickMale(boolean maleIsOpen);
    }

    public OnMaleClickListener getOnMaleClickListener() {
        return onMaleClickListener;
    }

    public void setOnMaleClickListener(OnMaleClickListener onMaleClickListener) {
        this.onMaleClickListener = onMaleClickListener;
    }

    public interface OnFemaleClickListener{
        /**
         * Called only on a change to female, so the argument is always false.
         */
        void onClickFemale(boolean maleIsOpen);
    }

    public OnFemaleClickListener getOnFemaleClickListener() {
        return onFemaleClickListener;
    }

    public void setOnFemaleClickListener(OnFemaleClickListener onFemaleClickListener) {
        this.onFemaleClickListener = onFemaleClickListener;
    }

    public CustomSelect(Context context) {
        super(context);
        init();
    }

    public CustomSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSelect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets the flag before init so the first painting shows the requested side.
     */
    public CustomSelect(Context context, boolean maleIsOpen) {
        super(context);
        this.maleIsOpen = maleIsOpen;
        init();
    }

    private void init(){

        inflate(getContext(), R.layout.custom_select_layout, this);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        layout = (LinearLayout)findViewById(R.id.select_layout);
        maleButton = (Button)findViewById(R.id.male_button);
        femaleButton = (Button)findViewById(R.id.female_button);
        femaleButton.setHintTextColor(ContextCompat.getColor(getContext(),R.color.white));

        // One twentieth of the screen height in pixels, for example 96 px on a 1920 px tall
        // display. The layout needs layout params from the inflated XML for this to take effect.
        layout.getLayoutParams().height = metrics.heightPixels/20;


        // The selected side gets its rounded half-background and dark text, and the other side
        // becomes transparent with white text. The click handlers repeat the same two styles.
        if(isMaleIsOpen()){
            maleButton.setBackgroundResource(R.drawable.select_left_button_background);
            maleButton.setTextColor(ContextCompat.getColor(getContext(),R.color.AlphaBlack));
            femaleButton.setBackgroundResource(R.color.Transparent);
            femaleButton.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        }
        else{
            femaleButton.setBackgroundResource(R.drawable.select_right_button_background);
            femaleButton.setTextColor(ContextCompat.getColor(getContext(),R.color.AlphaBlack));
            maleButton.setBackgroundResource(R.color.Transparent);
            maleButton.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        }

        maleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the side that is already selected does nothing and fires no callback.
                if(!maleIsOpen){
                    maleButton.setBackgroundResource(R.drawable.select_left_button_background);
                    maleButton.setTextColor(ContextCompat.getColor(getContext(),R.color.AlphaBlack));
                    femaleButton.setBackgroundResource(R.color.Transparent);
                    femaleButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    maleIsOpen = true;
                    if(onMaleClickListener != null)
                        onMaleClickListener.onClickMale(maleIsOpen);
                }
            }
        });

        femaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(maleIsOpen){
                    femaleButton.setBackgroundResource(R.drawable.select_right_button_background);
                    femaleButton.setTextColor(ContextCompat.getColor(getContext(),R.color.AlphaBlack));
                    maleButton.setBackgroundResource(R.color.Transparent);
                    maleButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    maleIsOpen = false;
                    if(onFemaleClickListener != null)
                        onFemaleClickListener.onClickFemale(maleIsOpen);
                }
            }
        });
    }

    public boolean isMaleIsOpen() {
        return maleIsOpen;
    }

    /**
     * Updates only the flag. The buttons keep their current colors until the next click that
     * changes the selection.
     */
    public void setMaleIsOpen(boolean maleIsOpen) {
        this.maleIsOpen = maleIsOpen;
    }

    public void setMaleButtonText(String text){
        maleButton.setText(text);
    }

    public void setFemaleButtonText(String text){
        femaleButton.setText(text);
    }

}
