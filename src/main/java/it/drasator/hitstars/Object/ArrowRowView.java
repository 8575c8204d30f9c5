package it.drasator.hitstars.Object;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

/**
 * Row model for ArrowRowViewAdapter: a title, an optional subtitle, an optional icon and the
 * fragment handed over when the row is tapped. Every field stays null until its setter runs.
 */
public class ArrowRowView {

    private String text;
    private String subtext;
    private Drawable drawable;
    private Fragment fragment;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSubtext() {
        return subtext;
    }

    public void setSubtext(String subtext) {
        this.subtext = subtext;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
