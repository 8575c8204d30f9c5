/*
 * A selectable top-bar item made of an image and a bold label, both optionally set from custom XML
 * attributes. Selection state set on the container is pushed down to both children.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.R;

public class TopBarButton extends RelativeLayout {
    private String title = "";
    private TextView text;
    private ImageView image;
    private Drawable drawable;

    /**
     * Built without attributes, the label stays at its empty default and no image is set.
     */
    public TopBarButton(Context context) {
        super(context);
        init();
    }

    /**
     * Attributes are read before init because init applies drawable and title. A missing image
     * attribute yields -1 and so a null drawable, which leaves the layout's own image. A missing
     * text attribute yields null, which TextView shows as empty.
     */
    public TopBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TopBarButton);
        int resId = a.getResourceId(R.styleable.TopBarButton_image, -1);
        drawable = resId != -1 ? ContextCompat.getDrawable(getContext(), resId) : null;
        title = a.getString(R.styleable.TopBarButton_text);
        // Returns the TypedArray to the framework; it must not be read after this point.
        a.recycle();
        init();
    }

    public TopBarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TopBarButton);
        int resId = a.getResourceId(R.styleable.TopBarButton_image, -1);
        drawable = resId != -1 ? ContextCompat.getDrawable(getContext(), resId) : null;
        title = a.getString(R.styleable.TopBarButton_text);
        a.recycle();
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.topbar_button, this);

        image = (ImageView) findViewById(R.id.topbar_button_image);
        text = (TextView) findViewById(R.id.topbar_button_text);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setText(title);
        if(drawable != null) {
            image.setImageDrawable(drawable);
        }
    }

    @Override
    public void setSelected(boolean select) {
        super.setSelected(select);
        image.setSelected(select);
        text.setSelected(select);
    }
}
