/*
 * A loading indicator view that inflates its own layout and spins two images in opposite
 * directions without end. The ball turns once per second and the center turns once every two
 * seconds. Both animators are created and started in init, so the view is already animating when
 * any constructor returns. show restarts them and makes the view visible, and dismiss cancels them
 * and hides it with GONE.
 */
package com.classic.ijkplayer.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classic.ijkplayer.R;

public class CustomProgressDialog extends RelativeLayout {
        DisplayMetrics metrics;
        Typeface robotoBold;
        RelativeLayout progressLayout;
        FrameLayout frameLayout;
        ImageView rouletteBall, rouletteBg, rouletteCenter;
        TextView text;
        ObjectAnimator ballRotation,centerRotation;


    public CustomProgressDialog(Context context) {
        super(context);
        init();
    }

    public CustomProgressDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomProgressDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this view as the root attaches the layout's children to it, so the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.custom_progress_dialog, this);
        robotoBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        progressLayout = (RelativeLayout)findViewById(R.id.progress_layout);
        frameLayout = (FrameLayout)findViewById(R.id.frame);
        rouletteBg = (ImageView)findViewById(R.id.roulette_bg);
        rouletteCenter = (ImageView)findViewById(R.id.roulette_center);
        rouletteBall = (ImageView)findViewById(R.id.roulette_ball);
        text = (TextView)findViewById(R.id.progress_text);
        // The property name is replaced by "rotation" two lines down, so the View's rotation is
        // what animates; 0 to 360 over 1000 ms with a linear interpolator gives a steady one turn
        // per second.
        ballRotation = ObjectAnimator.ofFloat(rouletteBall, "rotate", 0f, 360f);
        ballRotation.setDuration(1000);
        ballRotation.setPropertyName("rotation");
        ballRotation.setRepeatCount(ObjectAnimator.INFINITE);
        ballRotation.setInterpolator(new LinearInterpolator());
        ballRotation.start();
        // Running from 360 down to 0 turns the center the opposite way to the ball, at half its
        // speed.
        centerRotation = ObjectAnimator.ofFloat(rouletteCenter, "rotate", 360f, 0f);
        centerRotation.setDuration(2000);
        centerRotation.setPropertyName("rotation");
        centerRotation.setRepeatCount(ObjectAnimator.INFINITE);
        centerRotation.setInterpolator(new LinearInterpolator());
        centerRotation.start();
        text.setTypeface(robotoBold);
    }

    public void show() {
        ballRotation.start();
        centerRotation.start();
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        // Cancelling the infinite animators stops animation work while the view is hidden; show
        // starts them again.
        ballRotation.cancel();
        centerRotation.cancel();
        setVisibility(GONE);
    }

    public void setText(String s) {
        text.setText(s);
    }

    public void setCenterInParent() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)frameLayout.getLayoutParams();
        // The cast needs the frame's parent to be a RelativeLayout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        // Setting the params back makes the new centering rule take effect on the next layout.
        frameLayout.setLayoutParams(params);
    }
}
