/*
 * Shows a progress dialog built from a custom layout, where two roulette images spin without end
 * and a bold label shows a message set by the caller. Views and animations are set up in onCreate,
 * which runs when the dialog is first shown, so setText works only after that.
 */
package it.drasator.hitstars.Object;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.R;

public class CustomProgressDialog extends ProgressDialog {

    DisplayMetrics metrics;
    RelativeLayout progressLayout;
    ImageView rouletteBg;
    ImageView rouletteCenter;
    ImageView rouletteBall;
    TextView text;
    Typeface robotoBold;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public CustomProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.custom_progress_dialog);
        robotoBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_roboto_bold));

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        progressLayout = (RelativeLayout)findViewById(R.id.progress_layout);
        rouletteBg = (ImageView)findViewById(R.id.roulette_bg);
        rouletteCenter = (ImageView)findViewById(R.id.roulette_center);
        rouletteBall = (ImageView)findViewById(R.id.roulette_ball);
        text = (TextView)findViewById(R.id.progress_text);


        // The property name "rotate" is replaced by "rotation" before start, so the animator
        // drives the view's rotation. The ball makes one clockwise turn per second.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(rouletteBall, "rotate", new float[] {0, 360});
        rotation.setDuration(1000);
        rotation.setPropertyName("rotation");
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.start();
        // Runs from 360 down to 0 over 2000 ms, so the center turns the other way at half the
        // ball's speed. Both animations repeat forever with a linear interpolator, which keeps the
        // speed constant with no easing at each loop.
        ObjectAnimator invert_rotation = ObjectAnimator.ofFloat(rouletteCenter, "rotate", new float[] {360, 0});
        invert_rotation.setDuration(2000);
        invert_rotation.setPropertyName("rotation");
        invert_rotation.setRepeatCount(ObjectAnimator.INFINITE);
        invert_rotation.setInterpolator(new LinearInterpolator());
        invert_rotation.start();

        text.setTypeface(robotoBold);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * text stays null until onCreate has run, so this call must come after show.
     */
    public void setText(String name){
        text.setText(name);
    }
}
