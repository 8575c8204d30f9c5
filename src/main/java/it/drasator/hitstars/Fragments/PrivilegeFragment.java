/*
 * Shows one WebView with seven tab buttons, each of which loads its own URL from string resources.
 * onViewCreated wires every button through setListener, which uses disableAllButton so that only
 * one button stays selected, and plays a flip animation before each new page loads. In dual-pane
 * mode it disables the matching button on the host activity's top bar. Otherwise a filter icon
 * opens or closes the menu layout by animating its height with filterAnimation. The selected state
 * of the buttons and of the icon is the only record of which tab is shown and whether the menu is
 * open.
 */
package it.drasator.hitstars.Fragments;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.TopBarNavigation;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;

public class PrivilegeFragment extends Fragment {

    private WebView mWebView;
    private Button privilegeButton;
    private Button clubButton;
    private Button contoButton;
    private Button slotButton;
    private Button tavoliButton;
    private Button scontiButton;
    private Button promoButton;

    private ImageView searchFilter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privilege_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //set top bar button
        if (HelperClass.isDualPane()){
            // The cast assumes the host activity is MainActivity; its top-bar privilege button is
            // disabled while this screen is shown.
            TopBarNavigation topbar = ((MainActivity) getActivity()).getTopBarNavigation();
            ((MainActivity) getActivity()).enableTopBarButton(topbar.getPrivilegeButton(), false);
        }

        ConstraintLayout menuLayout = view.findViewById(R.id.menu_layout);

        privilegeButton = view.findViewById(R.id.privilege_button);
        clubButton = view.findViewById(R.id.club_button);
        slotButton = view.findViewById(R.id.privilege_slot_button);
        contoButton = view.findViewById(R.id.conto_button);
        tavoliButton = view.findViewById(R.id.tavoli_button);
        scontiButton = view.findViewById(R.id.sconti_button);
        promoButton = view.findViewById(R.id.privilege_promo_button);

        mWebView = view.findViewById(R.id.privilege_webview);

        TextView title = view.findViewById(R.id.privilege_title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // The gold shader is set on the title's text paint, so it colours the glyphs rather than
        // the background.
        title.getPaint().setShader(FontsOverride.goldShader(getContext()));

        //setting list listeners
        disableAllButton();
        privilegeButton.setSelected(true);
        loadWebView(getString(R.string.privilege_url));

        setListener(privilegeButton, getString(R.string.privilege_url));
        setListener(clubButton, getString(R.string.club_url));
        setListener(slotButton, getString(R.string.slot_url));
        setListener(contoButton, getString(R.string.conto_url));
        setListener(tavoliButton, getString(R.string.tavoli_url));
        setListener(scontiButton, getString(R.string.sconti_url));
        setListener(promoButton, getString(R.string.promo_url));

        if (!HelperClass.isDualPane()) {
            searchFilter = view.findViewById(R.id.privilege_search_filter);

            searchFilter.setSelected(false);
            searchFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Measuring first gives getMeasuredHeight, which becomes the full-height end
                    // point of the expand or collapse animation.
                    menuLayout.measure(ConstraintLayout.LayoutParams.MATCH_PARENT,1);
                    // The icon's selected flag means the menu is open. Clicking an open menu
                    // animates it from its measured height down to 0; clicking a closed one
                    // animates it from 0 up to that height.
                    if (v.isSelected()){
                        filterAnimation(menuLayout,menuLayout.getMeasuredHeight(),0);
                        searchFilter.setImageResource(R.drawable.lente_ricerca_off);
                        v.setSelected(false);
                    }else{
                        filterAnimation(menuLayout,0,menuLayout.getMeasuredHeight());
                        searchFilter.setImageResource(R.drawable.lente_ricerca);
                        v.setSelected(true);
                    }
                }
            });
        }
    }

    /**
     * Each call applies the same settings and fresh chrome and view clients before loading the
     * URL. Setting a WebViewClient keeps followed links inside this WebView instead of handing
     * them to a browser.
     */
    private void loadWebView(String url){
        // Get the web view settings instance
        final WebSettings settings = mWebView.getSettings();

        // Enable DOM storage API
        settings.setDomStorageEnabled(true);

        // Enable JavaScript
        settings.setJavaScriptEnabled(true);

        // Use a wide viewport
        settings.setUseWideViewPort(true);

        // Set web chrome client
        mWebView.setWebChromeClient(new WebChromeClient());

        // Set web view client
        mWebView.setWebViewClient(new WebViewClient());

        // Finally, load the url
        mWebView.loadUrl(url);
    }

    private void setListener(Button button, final String url){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing, so the page is not
                // reloaded and the flip is not replayed.
                if (!button.isSelected()) {
                    playFlipAnimation();
                    // Clearing all buttons before selecting this one keeps exactly one tab
                    // selected.
                    disableAllButton();
                    loadWebView(url);
                    button.setSelected(true);
                }
            }
        });
    }

    private void playFlipAnimation(){
        // The flip animator from resources targets the WebView and starts before the new URL is
        // requested.
        AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.card_flip_left_in);
        anim.setTarget(mWebView);
        anim.start();
    }

    /**
     * Each of the seven tab buttons must be listed here, or a button left out would stay selected
     * next to the new one.
     */
    private void disableAllButton(){
        privilegeButton.setSelected(false);
        clubButton.setSelected(false);
        slotButton.setSelected(false);
        contoButton.setSelected(false);
        tavoliButton.setSelected(false);
        scontiButton.setSelected(false);
        promoButton.setSelected(false);
    }

    /*
        PUBLIC METHODS
     */

    public void disableLeftButton(TopBarNavigation topBarNavigation) {
    }

    public void filterAnimation(final View v, int start, int end){
        // For example, opening a menu measured at 300 px runs from 0 to 300 over 500 ms. Each
        // frame writes the current value as the view's height.
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        int mDuration = 500;
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {

                Integer value = (Integer) animation.getAnimatedValue();

                v.getLayoutParams().height = value.intValue();
                // The layout has to be requested again for each new height to take effect on
                // screen.
                v.requestLayout();
            }
        });
        va.start();
    }

}
