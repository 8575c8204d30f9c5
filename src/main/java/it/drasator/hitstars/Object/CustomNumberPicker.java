/*
 * Wraps a NumberPicker, an edit button and a confirm button from an inflated layout, and can grow
 * or shrink the picker's container with a height animation. Constructors store the option strings
 * before init, which loads them into the picker as labels for indexes 0 to length-1 and restyles
 * the edit button and the divider. The isOpen flag sets the animation's direction. Only setIsOpen
 * changes that flag, so callers update it alongside each pickerAnimation call.
 */
package it.drasator.hitstars.Object;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import it.drasator.hitstars.R;

import java.lang.reflect.Field;

public class CustomNumberPicker extends LinearLayout {
    private Button editButton;
    private RelativeLayout pickerLayout;
    private Button confirmButton;
    private NumberPicker picker;

    /**
     * Labels shown by the picker. When null or empty, the picker keeps the range the layout gives
     * it, and the edit button and divider stay unstyled.
     */
    private String [] optionList;
    private boolean isOpen = false;

    public CustomNumberPicker(Context context) {
        super(context);
        init();
    }

    /**
     * Only the context reaches the superclass, so the attribute set and style id are not read. The
     * values are stored before init because init reads them.
     */
    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr, String [] values) {
        super(context);
        optionList = values;
        init();
    }


    /**
     * Looks up NumberPicker's private field mSelectionDivider by reflection and replaces it with a
     * solid drawable of the given color. If no field has that name, the loop ends with no change.
     * Reflection errors are printed rather than thrown, and the loop stops at the first match.
     */
    public void setDividerColor(NumberPicker picker, int color) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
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

    public CustomNumberPicker(Context context, AttributeSet attrs, String[] values) {
        super(context);
        optionList = values;
        init();
    }


    public CustomNumberPicker(Context context, String [] values) {
        super(context);
        optionList = values;
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.custom_numberpicker_layout, this);

        pickerLayout = (RelativeLayout)findViewById(R.id.picker_layout);
        editButton = (Button)findViewById(R.id.number_picker_button);
        confirmButton = (Button)findViewById(R.id.confirm_number_button);
        picker = (NumberPicker)findViewById(R.id.number_picker);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        if(optionList != null && optionList.length>0) {
            picker.setDisplayedValues(optionList);
            // With three options the range becomes 0 to 2, one index per label, so the picker's
            // value is an index and not the label text.
            picker.setMinValue(0);
            picker.setMaxValue(optionList.length - 1);

            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    numberPicker.setValue(newVal);
                }
            });

            editButton.setBackgroundResource(R.drawable.rounded_border_edit_text);
            setDividerColor(picker, getResources().getColor(R.color.GoldColor));
        }
        editButton.setSelected(true);
        editButton.setTypeface(Typeface.DEFAULT);
        confirmButton.setTypeface(Typeface.DEFAULT_BOLD);

        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    public void pickerAnimation(){
        pickerLayout.measure(View.MeasureSpec.makeMeasureSpec(((View) pickerLayout.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A MeasureSpec of size 0 in UNSPECIFIED mode is the int 0, so opening runs from 0 to the
        // measured height and closing runs back. The measure above uses the parent's current
        // width, so the parent must already be laid out. For a measured 300 px with isOpen false,
        // heights go 0 to 300 over 700 ms.
        final int start = isOpen ? pickerLayout.getMeasuredHeight() : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ValueAnimator va;
        final int end = isOpen ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) :pickerLayout.getMeasuredHeight();
        va = ValueAnimator.ofInt(start,end);
        int mDuration = 700; //in millis
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                pickerLayout.getLayoutParams().height = value;
                pickerLayout.requestLayout();
            }
        });
        va.start();
    }

    public NumberPicker getPicker() {
        return picker;
    }

    public Button getEditButton() {
        return editButton;
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Neither animates nor restyles; pickerAnimation reads this flag on its next call to pick a
     * direction.
     */
    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setPickerHeight(){
        pickerLayout.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pickerLayout.getLayoutParams().height = pickerLayout.getMeasuredHeight();
    }

    public RelativeLayout getPickerLayout() {
        return pickerLayout;
    }
}
