/*
 * Frame that inflates a layout with one ImageView and forwards image and enabled-state changes to
 * it, so a parent such as the lobby can treat each tile as a single view.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import it.drasator.hitstars.R;

public class MedialiveBJLobbyImage extends FrameLayout {

    ImageView image;

    public MedialiveBJLobbyImage(Context context) {
        super(context);
        init();
    }

    public MedialiveBJLobbyImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MedialiveBJLobbyImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.medialive_bj_lobby_image, this);
        image = (ImageView)findViewById(R.id.wirex_bj_lobby_image);
    }

    public void setImageResource(int resId) {
        image.setImageResource(resId);
    }

    /**
     * Toggles the inner ImageView only; the frame's own enabled flag stays as it was.
     */
    public void setImageEnabled(boolean enabled) {
        image.setEnabled(enabled);
    }

}
