/*
 * Shows a date as text on an edit button and expands a DatePicker below it on demand. Tapping the
 * edit button animates the picker layout open and hides the soft keyboard. Tapping confirm
 * animates it shut and writes the chosen date back onto the button. The isOpen flag is shared by
 * both handlers and by pickerAnimation, which picks its direction from it, so the handlers flip
 * the flag only after starting the animation. Every date change inside the picker also rewrites
 * the button text.
 */
package it.drasator.hitstars.Object;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.drasator.hitstars.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class CustomDatePicker extends LinearLayout {

    private DatePicker picker;
    private Button editButton;
    private Button confirmButton;
    private RelativeLayout pickerLayout;

    /**
     * True while the picker layout is expanded; setOpen changes it without animating the layout.
     */
    private boolean isOpen = false;

    public CustomDatePicker(Context context) {
        super(context);
        init();
    }

    /**
     * This is the constructor used by the layout inflater when a view
     * is instantiated by name.
     */
    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        inflate(getContext(), R.layout.custom_datepicker_layout, this);

        pickerLayout = (RelativeLayout) findViewById(R.id.picker_layout);
        picker = (DatePicker) findViewById(R.id.date_picker);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        editButton = (Button) findViewById(R.id.date_picker_button);

        // The picker starts on the device's current date.
        final Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);


        setDividerColor(picker, ContextCompat.getColor(getContext(),R.color.GoldColor));
        // Registers myDateListener, so every later change of year, month or day rewrites the
        // button text.
        picker.init(year, month, day, myDateListener);
        editButton.setBackgroundResource(R.drawable.rounded_border_edit_text);

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while already open, so repeated taps cannot start a second opening
                // animation.
                if (!isOpen) {
                    pickerAnimation();
                    isOpen = true;
                    InputMethodManager imm = (InputMethodManager) CustomDatePicker.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closes the soft keyboard for the window that holds the tapped button.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        editButton.setSelected(true);
        editButton.setTypeface(Typeface.DEFAULT);
        confirmButton.setTypeface(Typeface.DEFAULT_BOLD);

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    // isOpen is still true at this point, which makes pickerAnimation collapse the
                    // layout rather than expand it; the flag is cleared only afterwards.
                    pickerAnimation();
                    showDate(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    isOpen = false;
                }
            }
        });

    }

    private DatePicker.OnDateChangedListener myDateListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
            showDate(year, monthOfYear, dayOfMonth);
        }
    };

    private void showDate(int year, int month, int day) {

        // month arrives zero-based from DatePicker, so 1 is added: day 5 of month 0 prints as 5/1/
        // followed by the year, with no zero padding.
        editButton.setText(new StringBuilder().append(day).append("/").append(month + 1).append("/").append(year));
    }

    /**
     * Searches DatePicker's own declared fields for one named mSelectionDivider and replaces its
     * value with a solid ColorDrawable. If no field has that name, nothing changes. A failed set
     * is printed, and the loop still stops at the first match.
     */
    private void setDividerColor(DatePicker picker, int color) {

        Field[] pickerFields = DatePicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);

                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

    }

    public void pickerAnimation() {

        final int start;
        int end;

        // Measures the layout at the parent's current width with unbounded height to get its
        // natural height; if the parent has not been laid out yet, that width is 0.
        pickerLayout.measure(MeasureSpec.makeMeasureSpec(((View) pickerLayout.getParent()).getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // makeMeasureSpec(0, UNSPECIFIED) evaluates to 0 because UNSPECIFIED mode is 0. Opening
        // therefore runs from 0 to the measured height and closing runs back to 0; a measured
        // height of 600 animates 0 to 600 while closed.
        if (isOpen)
            start = pickerLayout.getMeasuredHeight();
        else
            start = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        if (isOpen)
            end = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        else
            end = pickerLayout.getMeasuredHeight();

        ValueAnimator va = ValueAnimator.ofInt(start, end);

        va.setDuration(700);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // Each frame writes the height directly and requests a layout so the parent
                // re-measures.
                Integer value = (Integer) animation.getAnimatedValue();
                pickerLayout.getLayoutParams().height = value;
                pickerLayout.requestLayout();
            }
        });
        va.start();
    }

    public Button getEditButton() {
        return editButton;
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public DatePicker getPicker() {
        return picker;
    }

    public void setPickerButtonHeight() {
        pickerLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height is date_picker_height plus a third of it, with integer division: 300 pixels gives
        // 300 + 100 = 400.
        pickerLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.date_picker_height) + ((int) getResources().getDimension(R.dimen.date_picker_height) / 3);

    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public RelativeLayout getPickerLayout() {
        return pickerLayout;
    }
}
