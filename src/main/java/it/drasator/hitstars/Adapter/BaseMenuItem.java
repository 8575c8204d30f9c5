/*
 * Holds one menu entry: its title, an icon value, an icon colour value and whether the entry is a
 * group.
 */
package it.drasator.hitstars.Adapter;

public class BaseMenuItem {

    int mIcon;
    int mIconColor;
    public String mTitle;
    public boolean mIsGroup;

    public BaseMenuItem(String title, int icon, int color, boolean isGroup) {
        this.mTitle = title;
        this.mIcon = icon;
        this.mIconColor = color;
        this.mIsGroup = isGroup;
    }

}
