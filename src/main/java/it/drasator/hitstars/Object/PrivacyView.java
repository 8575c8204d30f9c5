/*
 * Wraps a privacy-consent layout. init inflates it, applies two asset typefaces to the title and
 * description, and builds a CustomSelect that it puts into the select container. Calling isGdpr
 * registers this view as the select's male and female listener, so each choice shows or hides
 * three checkboxes. getCheckBoxGdpr then reports those checkboxes as three 0/1 flags, reading them
 * whether or not they are visible.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.R;

import java.util.ArrayList;

public class PrivacyView extends RelativeLayout implements CustomSelect.OnMaleClickListener, CustomSelect.OnFemaleClickListener {

    /**
     * Both typefaces are loaded during init from asset paths held in string resources, once per
     * instance.
     */
    Typeface robotoRegular;
    Typeface robotoBold;
    RelativeLayout selectLayout;
    TextView title;
    TextView description;
    CustomSelect select;

    public PrivacyView(Context context) {
        super(context);
        init();
    }

    public PrivacyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrivacyView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.privacy_view_layout, this);
        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));
        robotoRegular = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_regular));

        selectLayout = (RelativeLayout) findViewById(R.id.privacy_select_layout);
        title = (TextView) findViewById(R.id.privacy_title);
        description = (TextView) findViewById(R.id.privacy_description);

        // The select is built in code rather than found in the layout, so it exists in the tree
        // only after selectLayout receives it below; its width fills the container and its height
        // wraps its content.
        select = new CustomSelect(getContext(), false);
        select.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        selectLayout.addView(select);

        title.setTypeface(robotoBold);
        description.setTypeface(robotoRegular);
    }

    public RelativeLayout getSelectLayout() {
        return selectLayout;
    }

    public CustomSelect getSelect() {
        return select;
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setDescriptionText(String text) {
        description.setText(text);
    }

    /**
     * Nothing is wired until this runs. Before that, choices on the select leave the checkboxes at
     * whatever visibility the layout gives them.
     */
    public void isGdpr() {
        select.setOnMaleClickListener(this);
        select.setOnFemaleClickListener(this);
    }

    @Override
    public void onClickMale(boolean isActive) {
        findViewById(R.id.checkbox_email).setVisibility(VISIBLE);
        findViewById(R.id.checkbox_tel_fisso).setVisibility(VISIBLE);
        findViewById(R.id.checkbox_cell).setVisibility(VISIBLE);
    }

    @Override
    public void onClickFemale(boolean isActive) {
        findViewById(R.id.checkbox_email).setVisibility(GONE);
        findViewById(R.id.checkbox_tel_fisso).setVisibility(GONE);
        findViewById(R.id.checkbox_cell).setVisibility(GONE);
    }

    /**
     * The order is fixed as email, tel_fisso, cell, with one entry each. For example, with only
     * email and cell ticked the list is [1, 0, 1].
     */
    public ArrayList<Integer> getCheckBoxGdpr() {
        ArrayList<Integer> check = new ArrayList<>();

        CheckBox cmail = (CheckBox) findViewById(R.id.checkbox_email);
        CheckBox ctel = (CheckBox) findViewById(R.id.checkbox_tel_fisso);
        CheckBox ccell = (CheckBox) findViewById(R.id.checkbox_cell);

        if(cmail.isChecked()) {
            check.add(1);
        } else {
            check.add(0);
        }
        if(ctel.isChecked()) {
            check.add(1);
        } else {
            check.add(0);
        }
        if(ccell.isChecked()) {
            check.add(1);
        } else {
            check.add(0);
        }
        return check;
    }
}
