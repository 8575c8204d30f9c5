/*
 * A top navigation bar that inflates its layout, finds five TopBarButton items plus logo, coin and
 * account views, and sets their typefaces. It does no click handling or page switching itself.
 * Callers reach every child through getters and record which page is shown in seven boolean flags
 * that this class stores without acting on. An ObjectAnimator slot is likewise held only for
 * callers.
 */
package it.drasator.hitstars.Object;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.R;

public class TopBarNavigation extends LinearLayout {

    private TopBarButton gameButton;
    private TopBarButton privilegeButton;
    private TopBarButton hothitButton;
    private TopBarButton rulesButton;
    private TopBarButton rankButton;
    private RelativeLayout topBarLogo;
    private RelativeLayout coinLayout;
    private RelativeLayout accountLayout;
    private ImageView logoStar;
    private ImageView logoText;
    private ImageView accountButton;
    private ImageView accountArrow;
    private ImageView coinButton;
    private TextView accountText;
    private TextView welcomeText;
    private TextView coinText;
    private TextView coinStaticText;
    /**
     * Starts null and is never created here; setAnimator stores whatever the caller supplies and
     * getAnimator returns it unchanged.
     */
    private ObjectAnimator animator;

    // is in page
    private boolean isGameActive = true;
    private boolean isPrivilegeActive = false;
    private boolean isHothitActive = false;
    private boolean isRulesActive = false;
    private boolean isCoinActive = false;
    private boolean isAccountActive = false;
    private boolean isClassificaActive = false;

    public TopBarNavigation(Context context) {
        super(context);
        init();
    }

    public TopBarNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopBarNavigation(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    /**
     * Each lookup casts to the type the layout is expected to hold at that id. A view of another
     * type under one of these ids would throw ClassCastException during construction.
     */
    private void init() {
        inflate(getContext(), R.layout.top_bar_navigation_layout, this);
        gameButton = (TopBarButton) findViewById(R.id.topbar_game);
        privilegeButton = (TopBarButton) findViewById(R.id.topbar_privilege);
        hothitButton = (TopBarButton) findViewById(R.id.topbar_hothit);
        rulesButton = (TopBarButton) findViewById(R.id.topbar_rules);
        rankButton = (TopBarButton) findViewById(R.id.topbar_ranking);
        topBarLogo = (RelativeLayout) findViewById(R.id.topbar_logo);
        coinLayout = (RelativeLayout) findViewById(R.id.coin_layout);
        accountLayout = (RelativeLayout) findViewById(R.id.account_layout);
        logoStar = (ImageView) findViewById(R.id.top_bar_logo_star);
        logoText = (ImageView) findViewById(R.id.top_bar_logo_text);
        coinButton = (ImageView) findViewById(R.id.coin_logo);
        accountButton = (ImageView) findViewById(R.id.account_logo);
        accountArrow = (ImageView) findViewById(R.id.account_arrow);
        coinText = (TextView) findViewById(R.id.coin_text);
        coinStaticText = (TextView) findViewById(R.id.coin_static_text);
        accountText = (TextView) findViewById(R.id.account_text);
        welcomeText = (TextView) findViewById(R.id.welcome_text);

        // The coin amount text and account text are bold, while the static coin caption and the
        // welcome line use the regular default face.
        coinText.setTypeface(Typeface.DEFAULT_BOLD);
        coinStaticText.setTypeface(Typeface.DEFAULT);
        accountText.setTypeface(Typeface.DEFAULT_BOLD);
        welcomeText.setTypeface(Typeface.DEFAULT);
        // A TextView only runs a marquee ellipsis while it is selected, so this is what lets a
        // long welcome line scroll if the layout enables marquee.
        welcomeText.setSelected(true);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and applies it to the coin icon and both coin texts
     * together. coinLayout itself is not changed.
     */
    public void setCoinButtonVisibility(int visibility) {
        coinButton.setVisibility(visibility);
        coinText.setVisibility(visibility);
        coinStaticText.setVisibility(visibility);
    }

    /**
     * The getters return the instances found in init and never look a view up again, so listeners
     * or text set on them persist for the life of this bar.
     */
    public TopBarButton getGameButton() {
        return gameButton;
    }

    public TopBarButton getPrivilegeButton() {
        return privilegeButton;
    }

    public TopBarButton getHothitButton() {
        return hothitButton;
    }

    public TopBarButton getRulesButton() {
        return rulesButton;
    }

    public TopBarButton getRankButton() {
        return rankButton;
    }

    public RelativeLayout getTopBarLogo() {
        return topBarLogo;
    }

    public RelativeLayout getCoinLayout() {
        return coinLayout;
    }

    public RelativeLayout getAccountLayout() {
        return accountLayout;
    }

    public ImageView getLogoStar() {
        return logoStar;
    }

    public ImageView getLogoText() {
        return logoText;
    }

    public ImageView getAccountButton() {
        return accountButton;
    }

    public ImageView getAccountArrow() {
        return accountArrow;
    }

    public ImageView getCoinButton() {
        return coinButton;
    }

    /**
     * The seven flags are plain storage. A setter touches no view and no other flag, so marking
     * one page active leaves the others as they were unless they are cleared explicitly. Only the
     * game flag starts true.
     */
    public boolean isAccountActive() {
        return isAccountActive;
    }

    public void setIsAccountActive(boolean isAccountActive) {
        this.isAccountActive = isAccountActive;
    }

    public boolean isGameActive() {
        return isGameActive;
    }

    public void setIsGameActive(boolean isGameActive) {
        this.isGameActive = isGameActive;
    }

    public boolean isPrivilegeActive() {
        return isPrivilegeActive;
    }

    public void setIsPrivilegeActive(boolean isPrivilegeActive) {
        this.isPrivilegeActive = isPrivilegeActive;
    }

    public boolean isHothitActive() {
        return isHothitActive;
    }

    public void setIsHothitActive(boolean isHothitActive) {
        this.isHothitActive = isHothitActive;
    }

    public boolean isRulesActive() {
        return isRulesActive;
    }

    public void setIsRulesActive(boolean isRulesActive) {
        this.isRulesActive = isRulesActive;
    }

    public boolean isCoinActive() {
        return isCoinActive;
    }

    public void setIsCoinActive(boolean isCoinActive) {
        this.isCoinActive = isCoinActive;
    }

    public boolean isClassificaActive() {
        return isClassificaActive;
    }

    public void setIsClassificaActive(boolean isClassificaActive) {
        this.isClassificaActive = isClassificaActive;
    }

    /**
     * These text views are returned so callers can set their text; init only sets their typefaces
     * and the welcome line's selection.
     */
    public TextView getAccountText() {
        return accountText;
    }

    public TextView getWelcomeText() {
        return welcomeText;
    }

    public TextView getCoinText() {
        return coinText;
    }

    public TextView getCoinStaticText() {
        return coinStaticText;
    }

    public ObjectAnimator getAnimator() {
        return animator;
    }

    public void setAnimator(ObjectAnimator animator) {
        this.animator = animator;
    }
}
