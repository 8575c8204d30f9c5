/*
 * Framed view that inflates a layout with a bold title, a body area, a footer area and an image.
 * It exposes the body, footer and image so callers can fill them. Two flags, external and
 * isLoaded, start false and change only through their setters. This class never reads them itself,
 * so they only record state for the caller.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.R;

public class PhotoContainer extends RelativeLayout {

    TextView title;
    RelativeLayout footerLayout;
    LinearLayout bodyLayout;
    ImageView photoDocument;
    Typeface robotoBold;
    /**
     * Both flags live only as long as this view; nothing here saves or resets them.
     */
    boolean external = false;
    boolean isLoaded = false;

    public PhotoContainer(Context context) {
        super(context);
        init();
    }

    public PhotoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.photo_container, this);

        // Setto i font
        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));

        title = (TextView)findViewById(R.id.photoview_title);
        bodyLayout = (LinearLayout)findViewById(R.id.photoview_body);
        footerLayout = (RelativeLayout)findViewById(R.id.photoview_footer);
        photoDocument = (ImageView)findViewById(R.id.photoview);

        title.setTypeface(robotoBold);
    }

    /**
     * Only the title text can be set here; body and footer content goes through their getters.
     */
    public void setTitle(String text) {
        title.setText(text);
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public LinearLayout getBodyLayout() {
        return bodyLayout;
    }

    public RelativeLayout getFooterLayout() {
        return footerLayout;
    }

    public ImageView getPhotoDocument() {
        return photoDocument;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

}
