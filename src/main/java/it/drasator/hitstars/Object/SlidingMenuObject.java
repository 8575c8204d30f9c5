/*
 * A menu row that inflates an image-and-label layout and fills it from constructor arguments. It
 * keeps a fragment that it only returns through getFragment.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.drasator.hitstars.R;

public class SlidingMenuObject extends LinearLayout {
    private String mText;
    private int mImage;
    private android.support.v4.app.Fragment mFragment;

    /**
     * Every constructor stores the three values before calling init, because init reads mImage and
     * mText; calling init first would show an empty row. No constructor takes only a Context and
     * an AttributeSet, so rows are created in code rather than inflated from layout XML.
     */
    public SlidingMenuObject(Context context, int image, String text, android.support.v4.app.Fragment fragment) {
        super(context);
        mImage = image;
        mText = text;
        mFragment = fragment;
        init();
    }

    public SlidingMenuObject(Context context, AttributeSet attrs, int image, String text, android.support.v4.app.Fragment fragment) {
        super(context, attrs);
        mImage = image;
        mText = text;
        mFragment = fragment;
        init();
    }

    public SlidingMenuObject(Context context, AttributeSet attrs, int defStyle, int image, String text, android.support.v4.app.Fragment fragment) {
        super(context, attrs, defStyle);
        mImage = image;
        mText = text;
        mFragment = fragment;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.sliding_menu_object_layout, this);

        ImageView logo = (ImageView) findViewById(R.id.sliding_object_image);
        TextView logoText = (TextView) findViewById(R.id.sliding_object_text);

        logo.setImageResource(mImage);
        logoText.setText(mText);
        // Bold comes from the system default bold face, not an asset font.
        logoText.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public android.support.v4.app.Fragment getFragment() {
        return mFragment;
    }
}
