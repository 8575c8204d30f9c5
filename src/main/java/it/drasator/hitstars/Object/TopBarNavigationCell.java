/*
 * A compact top bar that sizes itself to an eighth of the screen height and offers two touch
 * targets. The account area flips its own selection and notifies an optional listener, and the
 * menu image asks the hosting MainActivity to open or close its menu. Selection state is the
 * shared signal: setAccountButtonSelected and setSlidingSelected let callers keep the visuals in
 * step with what actually opened.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.R;

public class TopBarNavigationCell extends RelativeLayout {

    private RelativeLayout accountButton;
    private ImageView slidingImage;
    private ImageView accountImage;
    private TextView welcomeText;
    private TextView coinText;

    private OnAccountCellClickListener onAccountCellClickListener;

    public interface OnAccountCellClickListener {
        void onAccountClick();
    }

    public TopBarNavigationCell(Context context) {
        super(context);
        init();
    }

    public TopBarNavigationCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopBarNavigationCell(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.top_bar_navigation_cell_layout, this);
        // heightPixels is the display height as the default display reports it at construction,
        // and it feeds the bar height set at the end of init.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // This container's height is overwritten at the end of init by integer division. A 1920
        // pixel display gives 240, and 1001 gives 125.
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.top_bar_cell_layout);
        accountButton = (RelativeLayout) findViewById(R.id.account_cell_button);
        slidingImage = (ImageView) findViewById(R.id.sliding_menu_image);
        accountImage = (ImageView) findViewById(R.id.account_logo);
        welcomeText = (TextView) findViewById(R.id.welcome_text);
        coinText = (TextView) findViewById(R.id.coin_text);

        coinText.setTypeface(Typeface.DEFAULT_BOLD);
        welcomeText.setTypeface(Typeface.DEFAULT);

        onAccountCellClickListener = null;

        accountButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the container's state flips here; the icon and texts change only through
                // setAccountButtonSelected. The listener is optional, so a click with none set
                // still toggles the state.
                accountButton.setSelected(!accountButton.isSelected());
                if(onAccountCellClickListener != null) {
                    onAccountCellClickListener.onAccountClick();
                }
            }
        });
        slidingImage.setSelected(false);
        slidingImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the selection but never changes it. Unless setSlidingSelected is called
                // after the animation, every tap sees the same state and repeats the same call.
                // The context must be a MainActivity or the cast throws.
                if (v.isSelected()) {
                    ((MainActivity) getContext()).closeMenuAnimation();
                } else {
                    ((MainActivity) getContext()).openMenuAnimation();
                }
            }
        });
        // bar height is one eighth of the screen height
        rel.getLayoutParams().height = metrics.heightPixels / 8;
    }

    /**
     * Sets all four views together so the icon, the texts and the container agree, and also echoes
     * the value to standard output.
     */
    public void setAccountButtonSelected(boolean isSelected) {
        accountImage.setSelected(isSelected);
        coinText.setSelected(isSelected);
        welcomeText.setSelected(isSelected);
        accountButton.setSelected(isSelected);
        System.out.println("setAccountButtonSelected: " + isSelected);
    }

    public boolean isAccountSelected() {
        return accountButton.isSelected();
    }

    public void setSlidingSelected(boolean isSelected) {
        slidingImage.setSelected(isSelected);
    }

    public boolean isSlidingSelected() {
        return slidingImage.isSelected();
    }

    public TextView getWelcomeText() {
        return welcomeText;
    }

    public TextView getCoinText() {
        return coinText;
    }

    /**
     * There is a single listener slot: a new listener replaces the old one, and null stops
     * notifications.
     */
    public void setOnAccountCellClickListener(OnAccountCellClickListener onAccountCellClickListener) {
        this.onAccountCellClickListener = onAccountCellClickListener;
    }

}
