package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a registration page: a horizontal body where the caller puts a label and its input
 * widget, with a note area under it whose label explains the field's rules. The views are built in
 * code. A widget added to the body sits three parents below this view (widget, body, content, this
 * row), which the fragments check before scrolling to the row. The note label starts INVISIBLE, so
 * the note area keeps its space until a caller shows the label or collapses the area's height
 * through getNoteLayout().
 */
public class DinamicView extends LinearLayout {

    private LinearLayout contentLayout;
    private LinearLayout bodyLayout;
    private LinearLayout noteLayout;
    private TextView noteLabel;

    public DinamicView(Context context) {
        super(context);
        init();
    }

    /**
     * This is the constructor used by the layout inflater when a view
     * is instantiated by name.
     */
    public DinamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DinamicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        contentLayout.setPadding(padding, padding, padding, padding);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Horizontal, so the label and widget weights set by the fragments split its width.
        bodyLayout = new LinearLayout(getContext());
        bodyLayout.setOrientation(HORIZONTAL);
        bodyLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.addView(bodyLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        noteLayout = new LinearLayout(getContext());
        noteLayout.setOrientation(VERTICAL);
        addView(noteLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        noteLabel = new TextView(getContext());
        noteLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        noteLabel.setTextColor(Color.parseColor("#E6C25A"));
        noteLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        noteLabel.setVisibility(INVISIBLE);
        noteLayout.addView(noteLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public LinearLayout getBodyLayout() {
        return bodyLayout;
    }

    public LinearLayout getNoteLayout() {
        return noteLayout;
    }

    public TextView getNoteLabel() {
        return noteLabel;
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE and applies it to the note line only.
     */
    public void setNoteVisibility(int visibility) {
        noteLabel.setVisibility(visibility);
    }
}
