/*
 * Runs one game session inside a full-screen activity: onCreate reads shared HelperClass flags and
 * the launch intent, then either shows a lobby or picks a loader that configures a WebView, resets
 * or accepts cookies, and starts a 10-second keep-alive timer plus, when isNetent is set, a
 * 6-second ping timer. Keep-alive, ping, logout, init and launch messages are JSON strings
 * broadcast under the action customService, while two receivers registered in onResume bring back
 * pongs and launch responses. A 20-minute inactivity timer restarts on every touch-up and every
 * page finish. onBackPressed is the exit used by buttons, timers, page checks and lifecycle
 * callbacks: it cancels timers, sends game_logout then init_app, clears the game-type flags and
 * finishes. Two lobby paths lead into play: a chain of Volley requests that lists, enables and
 * resumes live tables before opening VideoActivity, and blackjack game lists whose item clicks
 * send a get_data request and wait for the response broadcast.
 */
package it.drasator.hitstars.Fragments;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.classic.ijkplayer.VideoActivity;

import it.drasator.hitstars.Adapter.MedialiveBJAdapter;
import it.drasator.hitstars.Adapter.NewMedialiveBJAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.ConstantsFlavor;
import it.drasator.hitstars.Object.AamsView;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.Object.CustomWebView;
import it.drasator.hitstars.Object.MedialiveBJHolder;
import it.drasator.hitstars.Object.NewMedialiveBJHolder;
import it.drasator.hitstars.Object.WirexLobby;
import it.drasator.hitstars.R;
import it.drasator.hitstars.TypeFlavor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registers itself as the touch listener of every view a loader configures and, in
 * loadNetentWebView, as the drasator JavaScript bridge. Its fields are therefore used from the UI
 * thread, from Timer threads (keep-alive, ping, inactivity), from the WebView's JavaScript thread
 * and from Volley callbacks on the main thread. roulette, typeWirex, pingPongCounter and
 * netentSessionId are the fields read on one of these threads and written on another.
 */
public class HTML5GameFragment extends FragmentActivity implements View.OnTouchListener {

    private static final String TAG = HTML5GameFragment.class.getName();

    AamsView aamsView;
    CustomProgressDialog progress;
    RelativeLayout panelButton, headerLayout, layout, webviewLayout;
    GridView medialiveBJLobby, newMedialiveBJLobby;
    ImageButton loadMoneyButton, exitButton, updateGame, arrowPanel;
    LinearLayout panel;
    /**
     * Three overlapping web views in the same layout: webView hosts the game, webViewMoney the
     * transfer page and webViewUpdate the history page. The button handlers keep one of them
     * VISIBLE and the other two INVISIBLE, so each hidden view keeps its loaded page and is not
     * reloaded when it is shown again.
     */
    CustomWebView webView, webViewMoney, webViewUpdate;
    /**
     * timer drives the keep-alive broadcast every 10 s. timerSessione is the one-shot 20-minute
     * inactivity timer that resetTimerSessione replaces on each touch-up or page finish.
     */
    Timer timer, timerSessione;
    Typeface robotoBold, robotoRegular;
    /**
     * Filled once in onCreate. It is read for the header slide offset (width / 3) and for the
     * panel button margin (3/4 of the width), and onBackPressed reuses it to slide the header back
     * out.
     */
    DisplayMetrics metrics;

    AlertDialog dialog;

    /**
     * Sent as callback_id in every keep_alive message that sendKeepAlive builds, in both message
     * formats.
     */
    int kCBKeepAlive = 16;
    /**
     * Stays 0 until the transfer page is first opened and becomes 1 after that first load. Later
     * taps only switch visibility, so the page is not reloaded and keeps its state.
     */
    int webviewCount = 0;
    /**
     * Same role as webviewCount, but for the history page in webViewUpdate.
     */
    int updateGameCount = 0;

    /**
     * Stays null unless a loader or getWirexRedirectPage runs while isNetent is set. onBackPressed
     * and onDestroy cancel it and set pingPongCounter back to 0.
     */
    Timer timerPing = null;
    /**
     * Milliseconds between ping ticks. The first tick fires at once because the schedule delay is
     * 0.
     */
    long kPingPongInterval = 6000;
    /**
     * sendPingPongIntent increments pingPongCounter before comparing, so with this value of 2 a
     * ping goes out only on a tick that brings the counter to 1. Trace: after a reset to 0, tick
     * one makes 1 and sends. If no pong arrives within the next 6000 ms, tick two makes 2 and
     * posts the warning dialog instead. A pong in between sets 0 and the cycle restarts.
     */
    int kPingPongRetryCount = 2;
    int pingPongCounter = 0;

    /**
     * Identifier sent as wirex_game_id in keep-alives once roulette is 1. It is set from the eight
     * characters after &gameID= in a console source URL, or from wirexDeviceName just before
     * VideoActivity starts.
     */
    String typeWirex = null;
    /**
     * Format switch for sendKeepAlive: 0 sends the plain content, and any other value adds
     * wirex_game_id. It is set to 1 in two places and never set back to 0 in this activity.
     */
    int roulette = 0;

    /**
     * Set from page JavaScript through onDataNetentSessionId after each game page finishes.
     * loadWebViewMoney substitutes it for <SESSIONID> only if it is non-null when the transfer or
     * history page is first loaded.
     */
    private String netentSessionId = null;

    private final Object wirexMutex = new Object();
    /**
     * True from the moment getWirexRedirectPage launches VideoActivity. It keeps the ping-failure
     * dialog from being posted while the video is in front, and onResume uses it to close this
     * screen when the user comes back.
     */
    private boolean videoActivityStarted = false;

    /**
     * Builds the screen and picks one start path: the blackjack lobby when the intent carries
     * processNewMedialiveBJLobby, otherwise a game loader chosen from HelperClass flags. The flags
     * are only read here; onBackPressed clears them. The exit button listener is attached on every
     * path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.html5_layout);

        // Keeps the display awake for the whole life of the activity, even when no touches arrive
        // while a game plays.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        metrics = new DisplayMetrics();
        // Must be filled before the dual-pane header animation and the panel margins below, since
        // both divide widthPixels.
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);


        System.out.println("getRouletteWirex= " + HelperClass.getRouletteWirex() + " videoWirex= " + HelperClass.getVideoWirex() + " isNetent= " + HelperClass.isNetent() + " roulette= " + roulette + " medialive= " + HelperClass.isMedialive() + " microgaming= " + HelperClass.isMicrogaming());

        robotoBold = Typeface.createFromAsset(getAssets(), getString(R.string.font_roboto_bold));
        robotoRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_roboto_regular));

        layout = (RelativeLayout)findViewById(R.id.html5_layout);
        webviewLayout = (RelativeLayout)findViewById(R.id.html5_webview_layout);

        webView = (CustomWebView)findViewById(R.id.html5_webview);
        webViewMoney = (CustomWebView) findViewById(R.id.html5_webview_money);
        webViewUpdate = (CustomWebView) findViewById(R.id.html5_update_game);

        loadMoneyButton = (ImageButton)findViewById(R.id.load_money_button);
        updateGame = (ImageButton)findViewById(R.id.update_game_button);
        exitButton = (ImageButton)findViewById(R.id.load_exit_button);


        wirexLobby = (WirexLobby)findViewById(R.id.html5_wirex_lobby);

        medialiveBJLobby = (GridView)findViewById(R.id.html5_medialive_bj_lobby);
        newMedialiveBJLobby = (GridView)findViewById(R.id.html5_new_medialive_bj_lobby);

        progress = new CustomProgressDialog(HTML5GameFragment.this);
        progress.setCanceledOnTouchOutside(false);

        // Dual-pane layouts get an AamsView header. Single-pane layouts get the collapsible panel
        // with arrowPanel instead, and only that branch assigns panel, arrowPanel and panelButton.
        // Code that touches those three later therefore checks isDualPane first.
        if(HelperClass.isDualPane()) {
            headerLayout = (RelativeLayout)findViewById(R.id.html5_header_layout);
            aamsView = new AamsView(HTML5GameFragment.this);
            aamsView.setVisibility(View.VISIBLE);
            headerLayout.addView(aamsView);

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) aamsView.getLayoutParams();
            // A negative left margin of a third of the width, plus a 500 ms translation by the
            // same amount, slides the view in from the left to its natural place. On a 1200-pixel
            // display it starts at -400 and is moved +400. onBackPressed plays the reverse
            // movement.
            mlp.setMargins(-metrics.widthPixels / 3, 0, 0, 0);

            ObjectAnimator animator = ObjectAnimator.ofFloat(aamsView, "TranslationX", new float[] {0, metrics.widthPixels / 3});
            animator.setDuration(500);
            animator.start();
        } else {
            arrowPanel = (ImageButton)findViewById(R.id.arrow_game_button);
            panel = (LinearLayout)findViewById(R.id.html5_panel_up);
            panelButton = (RelativeLayout)findViewById(R.id.html5_button_panel);

            // Skill games lock portrait and push panelButton to three quarters of the width, for
            // example a left margin of 810 on a 1080-pixel display. The three flag checks are
            // separate ifs, so if several flags are set, the last matching orientation request
            // wins.
            if(HelperClass.isSkillGame() && !HelperClass.isDualPane()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins((metrics.widthPixels * 3) / 4, 0, 0, 0);
                panelButton.setLayoutParams(params);
            }

            // Betting pages follow the sensor orientation, with the same three-quarter-width
            // margin for the button panel.
            if(HelperClass.isScommesse() && !HelperClass.isDualPane()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins((metrics.widthPixels * 3) / 4, 0, 0, 0);
                panelButton.setLayoutParams(params);
            }

            // Bingo locks portrait and uses the same button margin as skill games.
            if(HelperClass.isBingo() && !HelperClass.isDualPane()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins((metrics.widthPixels * 3) / 4, 0, 0, 0);
                panelButton.setLayoutParams(params);
            }
        }

        Intent i = getIntent();
        if (i != null) {


            // The lobby path neither loads a game page nor starts timers here. Both begin only
            // after an item is chosen and broadcastReceiver gets a response key.
            if (i.hasExtra("processNewMedialiveBJLobby")) {
                newProcessMedialiveBJLobby(i.getStringExtra("processNewMedialiveBJLobby"), i.getIntExtra("productId", 0), i.getIntExtra("check", 0));
            } else {
                System.out.println("INTENT == NULL");
                // Marks the game as running. onPause reads this to close microgaming sessions when
                // the screen goes to the background.
                HelperClass.setGameIsStarted(true);

                if (HelperClass.isNetent()) {
                    // Loads the game, then sets loadNetent. The console watcher in
                    // loadWebViewMoney may then close the screen once, when its marker script
                    // appears.
                    loadNetentWebView(webView, HelperClass.getUrlGame());
                    HelperClass.setLoadNetent(true);

                    System.out.println("GIOCO NETENT");

                    // The button's selected state records which view is showing: unselected means
                    // the game, selected means the transfer page.
                    loadMoneyButton.setSelected(false);
                    loadMoneyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!loadMoneyButton.isSelected()) {

                                webView.setVisibility(View.INVISIBLE);
                                webViewUpdate.setVisibility(View.INVISIBLE);
                                webViewMoney.setVisibility(View.VISIBLE);
                                loadMoneyButton.setImageResource(R.drawable.add_credit_button_on);

                                if (webviewCount == 0) {
                                    // Loads the transfer URL only on the first open.
                                    // loadWebViewMoney also swaps in netentSessionId if the page
                                    // has already delivered it.
                                    loadWebViewMoney(webViewMoney, HelperClass.getUrlTransfer());
                                    webviewCount++;
                                }

                                loadMoneyButton.setSelected(true);
                            } else {

                                webViewMoney.setVisibility(View.INVISIBLE);
                                webViewUpdate.setVisibility(View.INVISIBLE);
                                webView.setVisibility(View.VISIBLE);
                                loadMoneyButton.setImageResource(R.drawable.add_credit_button_off);

                                loadMoneyButton.setSelected(false);
                            }
                        }
                    });

                    // On phones the panel starts collapsed. The arrow turns 180 degrees while the
                    // panel is expanded and back to 0 when it collapses.
                    if (!HelperClass.isDualPane()) {

                        System.out.println("GIOCO NETENT CELL");

                        expandOrCollapse(panel, "collapse");
                        arrowPanel.setSelected(false);

                        arrowPanel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!arrowPanel.isSelected()) {
                                    expandOrCollapse(panel, "expand");
                                    arrowPanel.setRotation(180f);
                                    arrowPanel.setSelected(true);
                                } else {
                                    arrowPanel.setRotation(0f);
                                    expandOrCollapse(panel, "collapse");
                                    arrowPanel.setSelected(false);
                                }
                            }
                        });
                    }

                    // If no history URL is configured, the history button hides itself and drops
                    // to zero width on its first tap. Otherwise it toggles webViewUpdate against
                    // the game view and leaves loadMoneyButton's selected state untouched.
                    updateGame.setSelected(false);

                    updateGame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (HelperClass.getUrlMGameHistory() == null || HelperClass.getUrlMGameHistory().equals("")) {
                                updateGame.setVisibility(View.INVISIBLE);
                                updateGame.getLayoutParams().width = 0;
                            } else {
                                if (updateGame.isSelected()) {
                                    webViewUpdate.setVisibility(View.INVISIBLE);
                                    webViewMoney.setVisibility(View.INVISIBLE);
                                    webView.setVisibility(View.VISIBLE);
                                    updateGame.setImageResource(R.drawable.update_game_chronology_off);

                                    updateGame.setSelected(false);
                                } else {
                                    webViewUpdate.setVisibility(View.VISIBLE);
                                    webView.setVisibility(View.INVISIBLE);
                                    webViewMoney.setVisibility(View.INVISIBLE);
                                    updateGame.setImageResource(R.drawable.update_game_chronology);

                                    if (updateGameCount == 0) {
                                        // The history page also goes through loadWebViewMoney, so
                                        // a <SESSIONID> placeholder in its URL is replaced the
                                        // same way.
                                        loadWebViewMoney(webViewUpdate, HelperClass.getUrlMGameHistory());
                                        updateGameCount++;
                                    }

                                    updateGame.setSelected(true);
                                }
                            }
                        }
                    });
                } else {
                    // Without isNetent, tablets choose in this order: the live-table lobby when
                    // getVideoWirex is 1, the POST loader when isMicrogame, otherwise
                    // loadNetentWebView. The money and history buttons stay hidden in all three
                    // cases.
                    if (HelperClass.isDualPane()) {
                        if (HelperClass.getVideoWirex() == 1) {
                            createWirexLobby();
                            updateGame.setVisibility(View.INVISIBLE);
                            loadMoneyButton.setVisibility(View.INVISIBLE);
                        } else {
                            if (HelperClass.isMicrogame()) {
                                loadMicrogameWebView(webView, HelperClass.getUrlGame());
                                updateGame.setVisibility(View.INVISIBLE);
                                loadMoneyButton.setVisibility(View.INVISIBLE);
                            } else {

                                System.out.println("sono qui per tablet");

                                loadNetentWebView(webView, HelperClass.getUrlGame());
                                updateGame.setVisibility(View.INVISIBLE);
                                loadMoneyButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {

                        System.out.println("GIOCO GAME INTERACTION - roulette " + HelperClass.getRouletteWirex());

                        // Phones check getVideoWirex, getRouletteWirex, isMedialive and
                        // isMicrogame in that order, and the first match wins. When none matches,
                        // the page is fetched first so loadWebView can choose a zoom from its
                        // body.
                        if (HelperClass.getVideoWirex() == 1) {
                            createWirexLobby();
                        } else {
                            if (HelperClass.getRouletteWirex() == 1) {
                                loadNetentWebView(webView, HelperClass.getUrlGame());
                            } else {
                                if (HelperClass.isMedialive()) {
                                    loadNetentWebView(webView, HelperClass.getUrlGame());
                                } else {
                                    if (HelperClass.isMicrogame()) {
                                        loadMicrogameWebView(webView, HelperClass.getUrlGame());
                                    } else {
                                        new CheckModelAndLoadWebView().execute();
                                    }
                                }
                            }
                        }

                        // Every phone path here ends with the panel holding only the arrow and
                        // exit buttons.
                        createMedialivePanelButton();
                    }
                }
            }
        }

        // Clears the expiry flag before leaving, so a user exit leaves it false, unlike the true
        // that the 20-minute timeout sets.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HelperClass.setSessioneScaduta(false);
                onBackPressed();
            }
        });

    }

    /**
     * Hides the money and history buttons and gives them zero width in LinearLayout params so they
     * take no room in the panel. It then starts the panel collapsed and attaches the arrow toggle.
     * It uses panel and arrowPanel, which exist only in single-pane layouts, so every caller
     * checks isDualPane first.
     */
    private void createMedialivePanelButton() {
        updateGame.setVisibility(View.INVISIBLE);
        loadMoneyButton.setVisibility(View.INVISIBLE);

        updateGame.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT));
        loadMoneyButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT));

        expandOrCollapse(panel, "collapse");
        arrowPanel.setSelected(false);
        arrowPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!arrowPanel.isSelected()) {
                    expandOrCollapse(panel, "expand");
                    arrowPanel.setRotation(180f);
                    arrowPanel.setSelected(true);
                } else {
                    arrowPanel.setRotation(0f);
                    expandOrCollapse(panel, "collapse");
                    arrowPanel.setSelected(false);
                }
            }
        });
    }

    /**
     * Cancels any pending inactivity timer and starts a fresh one of 1,200,000 ms, which is 20
     * minutes. When it fires, on the Timer thread, it marks the session as expired and calls
     * onBackPressed. onTouch calls this on ACTION_UP and every loader calls it from
     * onPageFinished, so any touch or page load pushes the deadline back.
     */
    private void resetTimerSessione() {
        if (timerSessione != null) {
            timerSessione.cancel();
            timerSessione = null;
        }

        timerSessione = new Timer();
        timerSessione.schedule(new TimerTask() {
            @Override
            public void run() {

                HelperClass.setSessioneScaduta(true);

                onBackPressed();
            }
        }, 1200000);
    }

    /**
     * Calls performClick so accessibility services see a click. It restarts the inactivity timer
     * only on ACTION_UP, and returns false so the WebView still receives and handles every touch
     * event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        view.performClick();

        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:

                resetTimerSessione();

                break;
        }

        return false;
    }

    /**
     * Sets up the given view for the main game page: a console watcher that can switch keep-alives
     * to the table format, a navigation watcher that closes the screen on lobby or exit URLs, a
     * JavaScript bridge named drasator, a cookie reset, and then the load itself. It also creates
     * a new keep-alive timer and, when isNetent is set, a new ping timer, assigning them to timer
     * and timerPing.
     */
    private void loadNetentWebView(CustomWebView webView, String url) {
        System.out.println("netent " + url);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                System.out.println("consoleMessage = " + consoleMessage);
                // When a console message comes from a script whose URL carries &gameID=perla, the
                // eight characters after the last &gameID= become typeWirex. For example, a source
                // ending in &gameID=perla012&lang=it gives perla012. If fewer than eight
                // characters follow the marker, substring throws.
                if(consoleMessage.sourceId().contains("&gameID=perla")) {

                    String newString = (consoleMessage.sourceId().substring(consoleMessage.sourceId().lastIndexOf("&gameID="))).substring(8, 16);
                    typeWirex = newString;
                    System.out.println("c'è = " + newString);

                    // From here on, sendKeepAlive adds wirex_game_id to its content.
                    roulette = 1;
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                //Qui tracciamo la redirect verso il lobby
                System.out.println("lobbyUrl " + newUrl);

                // Any navigation first clears the expiry flag, which leaves it false for any exit
                // triggered by the rules below.
                HelperClass.setSessioneScaduta(false);

               // Closing rules are checked in order. A URL on the app's own server domain closes
               // the screen unless it carries lobbyURL, betting-exchange.php, networkexchange or
               // lobbyUrl. Otherwise, one of two fixed mobile game paths on an external host
               // closes it. Otherwise, a URL containing the live agent closes it unless it has
               // both the open and the close match marker.
               if (newUrl.contains(HelperClass.getServerDomain())) {
                   if(!newUrl.contains("lobbyURL") && !newUrl.contains("betting-exchange.php") && !newUrl.contains("networkexchange") && !newUrl.contains("lobbyUrl"))
                   onBackPressed();
               } else {
                   if (newUrl.contains("casinointegrationreg2.installprogram.eu/MobileWebGames/game/mgs/YY") || newUrl.contains("casinointegrationreg2.installprogram.eu/MobileWebGames_ICN/game/mgs/YY")) {
                       onBackPressed();
                   } else {
                       if (newUrl.contains(HelperClass.getLiveAgent())) {
                           if (!newUrl.contains(HelperClass.getOpenWorldMatch()) || !newUrl.contains(HelperClass.getCloseWorldMatch())) {
                               onBackPressed();
                           }
                       }
                   }
               }

                // Returns the default WebViewClient answer, false, so the WebView loads the
                // navigation itself, even when onBackPressed has just been called above.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView webview, String url) {
                System.out.println("onPageFinished URL: " + url);

                // Asks the page for its session id through the drasator bridge. The script calls
                // Resources.readData('sessionID') when that function exists and passes null
                // otherwise. onDataNetentSessionId therefore receives a value after every page
                // load, and the most recent value wins.
                webview.loadUrl("javascript:drasator.onDataNetentSessionId((typeof Resources !== 'undefined' && typeof Resources.readData === 'function' ? Resources.readData('sessionID') : null))");

                // Check l'ambiente MICROGAMING prima di tutto
                if (HelperClass.isMicrogaming() && url.contains("microgamingBankingUrl") && !url.contains("&bankingURL=microgamingBankingUrl")) {
                    // Reached when isMicrogaming is set and the banking placeholder appears
                    // somewhere other than as the bankingURL parameter; the game URL is then
                    // loaded again. Otherwise, with the lobby placeholder present, the lobbyURL
                    // parameter form is left alone and any other form closes the screen.
                    System.out.println("caso 1");
                    url = HelperClass.getUrlGame();

                    System.out.println("replace url microgaming " + url);
                    webView.loadUrl(url);
                } else {
                    if (HelperClass.isMicrogaming() && url.contains("microgamingLobbyUrl")) {
                        if (url.contains("&lobbyURL=microgamingLobbyUrl")) {
                            System.out.println("caso 2");
                        } else {
                            System.out.println("caso 3");
                            HelperClass.setSessioneScaduta(false);
                            onBackPressed();
                        }
                    }
                }

                // On tablets with isMedialive2, assigns the root element to every vendor variant
                // of the fullscreen element property. Page scripts then read the document as
                // already fullscreen.
                if(HelperClass.isDualPane() && HelperClass.isMedialive2()) {
                    Log.d(TAG, "Imposto full screen");
                    webView.loadUrl("javascript:document.fullscreenElement = " +
                            "document.mozFullScreenElement = " +
                            "document.webkitFullscreenElement = " +
                            "document.msFullscreenElement = document.documentElement;");
                }

                resetTimerSessione();

                super.onPageFinished(webview, url);
            }
        });

        // Registers this activity under the name drasator. On API 17 and later, only methods
        // marked @JavascriptInterface are reachable from page scripts; here that is
        // onDataNetentSessionId.
        webView.addJavascriptInterface(this, "drasator");

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);


        //Pulizia dei cookie
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Removes all cookies, session cookies included, before the game loads. API 21+ uses
            // the asynchronous remove calls with no callback; older versions wrap the synchronous
            // calls in CookieSyncManager start and stop.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().removeSessionCookies(null);
        }else{
            //Cleaning cookies on Android < 5.0
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getApplicationContext());
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieManager.removeExpiredCookie();
            cookieSyncMngr.stopSync();
        }

        // On API 21+, HTTP content inside HTTPS pages is blocked, while first-party and
        // third-party cookies are accepted for this view.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Touches on the game view reach onTouch, which restarts the inactivity timer.
        webView.setOnTouchListener(this);
        webView.loadUrl(url);

        //Assegniamo un timer per l'invio del keep alive
        timer = new Timer();
        // The first keep-alive goes out immediately, then every 10000 ms, on the Timer's own
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendKeepAlive();
            }
        }, 0, 10000);

        // The ping timer exists only for isNetent sessions. Without it no ping is sent, and the
        // connectivity dialog, which only sendPingPongIntent can trigger, never shows.
        if(HelperClass.isNetent()) {
            Log.d(TAG, "Imposto timerPing...");
            timerPing = new Timer();
            timerPing.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendPingPongIntent();
                }
            }, 0, kPingPongInterval);
        }
    }


    /**
     * Loader for the POST-launched game. It sends the user's name and a session token as a form
     * body instead of a GET, closes the screen when a page finishes on the configured close URL,
     * and starts the same keep-alive and ping timers as the other loaders. Unlike
     * loadNetentWebView and loadWebView, it leaves existing cookies in place, and it turns off
     * file-URL access.
     */
    private void loadMicrogameWebView(CustomWebView webView, final String url) {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                // Returns the default answer, so every navigation is loaded inside the view.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView webview, String url) {
                // Close detection happens at page finish, so the close page has loaded before the
                // screen exits.
                if (url.contains(HelperClass.getCloseMicrogameUrl())) {

                    HelperClass.setSessioneScaduta(false);

                    onBackPressed();
                }

                resetTimerSessione();

                super.onPageFinished(webview, url);
            }
        });

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.setOnTouchListener(this);

        // If getUser throws JSONException, username stays null, and string concatenation writes
        // the text null into the body.
        JSONObject user = null;
        String username = null;
        try {
            user = HelperClass.getUser();
            username = user.getString("username");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Form body, for example Username=u1&SessionToken=t1&SessionDuration=30. The values are
        // joined as they are, and getBytes encodes them in the platform default charset.
        String postData="Username=" + username + "&SessionToken=" + HelperClass.getTokenMicrogame() + "&SessionDuration=30";
        webView.postUrl(url, postData.getBytes());

        //Assegniamo un timer per l'invio del keep alive
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendKeepAlive();
            }
        }, 0, 10000);


        if(HelperClass.isNetent()) {
            Log.d(TAG, "Imposto timerPing...");
            timerPing = new Timer();
            timerPing.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendPingPongIntent();
                }
            }, 0, kPingPongInterval);
        }
    }


    /**
     * Bridge entry called by the script that loadNetentWebView injects. It runs on the WebView's
     * JavaScript thread, not the UI thread, and only stores the value, which may be null, for
     * loadWebViewMoney to read later.
     */
    @JavascriptInterface
    public void onDataNetentSessionId(String sessionId) {
        System.out.println( "onDataNetentSessionId sessionId received: " + (sessionId != null));
        netentSessionId = sessionId;
    }

    /**
     * Loader used on phones when no other flag matched. page is the game page body fetched by
     * CheckModelAndLoadWebView. If that body mentions this device's model name, the page gets a
     * wide viewport; otherwise it gets a fixed 145 percent initial scale. A null body counts as
     * not mentioning it.
     */
    private void loadWebView(CustomWebView webView, String url, String page) {

        boolean known = page != null ? page.contains(Build.MODEL) : false;

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                //Qui tracciamo la redirect verso il lobby

                HelperClass.setSessioneScaduta(false);

                // Same server-domain rule as in loadNetentWebView, but with three markers instead
                // of four. Only the second of the two external game paths closes the screen here.
                if (newUrl.contains(HelperClass.getServerDomain())) {
                    if(!newUrl.contains("lobbyURL") && !newUrl.contains("betting-exchange.php") && !newUrl.contains("networkexchange"))
                        onBackPressed();
                } else {
                    if (newUrl.contains("casinointegrationreg2.installprogram.eu/MobileWebGames_ICN/game/mgs/YY")) {
                        onBackPressed();
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView webview, String url) {

                // Clears the expiry flag at every page finish, before any of the closing checks
                // below run.
                HelperClass.setSessioneScaduta(false);

                // Check l'ambiente MICROGAMING prima di tutto
                if (HelperClass.isMicrogaming() && url.contains("microgamingBankingUrl") && !url.contains("&bankingURL=microgamingBankingUrl")) {
                    System.out.println("caso 1");

                    url = HelperClass.getUrlGame();
                    System.out.println("replace url microgaming " + url);

                    webView.loadUrl(url);
                } else {
                    if (HelperClass.isMicrogaming() && url.contains("microgamingLobbyUrl")) {
                        if(url.contains("&lobbyURL=microgamingLobbyUrl")) {
                            System.out.println("caso 2");
                        } else {
                            System.out.println("caso 3");
                            onBackPressed();
                        }
                    } else {
                        // Microgaming placeholders are handled as in loadNetentWebView. When
                        // neither placeholder applies, a bingo game whose page reaches the live
                        // agent URL closes the screen.
                        if (HelperClass.isBingo() && url.contains(HelperClass.getLiveAgent())) {
                            onBackPressed();
                        }
                    }
                }

                resetTimerSessione();

                super.onPageFinished(webview, url);
            }
        });

        //Pulizia dei cookie
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().removeSessionCookies(null);
        }else{
            //Cleaning cookies on Android < 5.0
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getApplicationContext());
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieManager.removeExpiredCookie();
            cookieSyncMngr.stopSync();
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Example: if the fetched page contains the model string, known is true and the wide
        // viewport is used. With a null or non-matching page, the view opens at scale 145 and the
        // viewport setting stays at its default.
        if(!known) {
            webView.setInitialScale(145);
        }
        else {
            webView.getSettings().setUseWideViewPort(true);
        }

        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setOnTouchListener(this);
        webView.loadUrl(url);

        //Assegniamo un timer per l'invio del keep alive
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendKeepAlive();
            }
        }, 0, 10000);


        if(HelperClass.isNetent()) {
            Log.d(TAG, "Imposto timerPing...");
            timerPing = new Timer();
            timerPing.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendPingPongIntent();
                }
            }, 0, kPingPongInterval);
        }
    }

    /**
     * Loads a secondary page, either the transfer page or the history page, without starting any
     * timers. The URL's <SESSIONID> placeholder is replaced only when both the URL and
     * netentSessionId are non-null. For example, ...?sid=<SESSIONID> with id abc becomes
     * ...?sid=abc; without an id, the placeholder is sent unchanged.
     */
    private void loadWebViewMoney(WebView webView, String url) {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        String localUrl = url;
        if (localUrl != null && netentSessionId != null && localUrl.contains("<SESSIONID>")) {
            localUrl = localUrl.replace("<SESSIONID>", netentSessionId);
        }
        System.out.println("quiiiiiiiiiiiiiiiiii!: " + url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                System.out.println("consoleMessage in money sourceId " + consoleMessage.sourceId());
                // A console message from one specific script closes the whole screen, but only
                // once per game. The loadNetent flag set at launch is cleared before
                // onBackPressed, so later messages from that script fall through.
                if(consoleMessage.sourceId().contains("https://casino.example/frontend.min.js")) {
                    if (HelperClass.isLoadNetent()) {
                        HelperClass.setLoadNetent(false);

                        HelperClass.setSessioneScaduta(false);

                        onBackPressed();
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Navigation inside the secondary page is only logged and left to default handling, so
        // none of the game's closing rules apply here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                //Qui tracciamo la redirect verso il lobby
                System.out.println("lobbyUrl in cassa " + newUrl);
                return super.shouldOverrideUrlLoading(view, newUrl);
            }
        });

        webView.loadUrl(localUrl);
    }

    //*****************************METODO PRIVATO PER INVIARE IL KEEP ALIVE AL SOCKET*****************************************
    public void sendKeepAlive() {

        // Builds one keep_alive message and broadcasts it, on the Timer thread every 10 s. Shape:
        // action, token, callback_id 16, content {data: current game products}, page fe_user_game,
        // message_id mobile, domain. For example, products [7] give content {"data":[7]}. With
        // roulette at 1 and typeWirex perla012, content becomes
        // {"wirex_game_id":"perla012","data":[7]}. Any exception is printed and that tick sends
        // nothing.
        System.out.println("roulette in keeep alive = " + roulette);

        try {

            JSONObject msgJson = new JSONObject();

            if (roulette == 0) {
                msgJson.put("action", "keep_alive");
                msgJson.put("token", HelperClass.getToken());
                msgJson.put("callback_id", kCBKeepAlive);

                JSONObject jsonObj = new JSONObject();
                // Reads the shared product list on each tick, so products added by startGame2 or
                // startNewGame2 appear in the next message.
                JSONArray jsonData = new JSONArray(HelperClass.getCurrentGameProducts());
                jsonObj.put("data", jsonData);

                msgJson.put("content", jsonObj);

                msgJson.put("page", "fe_user_game");
                msgJson.put("message_id", "mobile");
                msgJson.put("domain", HelperClass.getServerDomain());
            } else {
                msgJson.put("action", "keep_alive");
                msgJson.put("token", HelperClass.getToken());
                msgJson.put("callback_id", kCBKeepAlive);

                JSONObject jsonObj = new JSONObject();
                JSONArray jsonData = new JSONArray(HelperClass.getCurrentGameProducts());
                jsonObj.put("wirex_game_id", typeWirex);
                jsonObj.put("data", jsonData);

                msgJson.put("content", jsonObj);

                msgJson.put("page", "fe_user_game");
                msgJson.put("message_id", "mobile");
                msgJson.put("domain", HelperClass.getServerDomain());
            }

            String msg = msgJson.toString();

            sendKeepAliveIntent(msg);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //********************************METODO PRIVATO PER INVIARE IL MESSAGGIO DI KEEP ALIVE*****************************************
    private void sendKeepAliveIntent(String msg) {
        // Broadcasts under action customService, with the JSON in the extra keepAlive.
        Intent intentCustom = new Intent("customService");
        intentCustom.putExtra("keepAlive", msg);
        sendBroadcast(intentCustom);
        intentCustom.removeExtra("keepAlive");
    }

    //***********************************METODO PRIVATO PER INVIARE IL PING/PONG AL SOCKET*****************************************
    private void sendPingPongIntent() {
        // Called by timerPing every kPingPongInterval ms on the Timer thread. The counter is
        // raised first, then a __ping__ extra is broadcast while the counter is below
        // kPingPongRetryCount, and broadcastReceiverPong resets it to 0 when a pong arrives. Once
        // the counter reaches the limit, every later tick asks for the warning dialog until a pong
        // or onBackPressed resets it.
        pingPongCounter++;
        System.out.println("HTML5GameFragment.sendPingPongIntent pingPongCounter " + pingPongCounter);

        if (pingPongCounter < kPingPongRetryCount) {
            Intent intentCustom = new Intent("customService");
            intentCustom.putExtra("ping", "__ping__");
            sendBroadcast(intentCustom);
            intentCustom.removeExtra("ping");
        } else {
            if (this.layout != null) {
                // The dialog must be built and shown on the UI thread, so the request is posted to
                // the root layout. If there is no layout, nothing is shown.
                this.layout.post(new Runnable() {
                    public void run() {
                        // No dialog is shown while VideoActivity is in front; onResume closes this
                        // screen when the user returns from it.
                        if (!videoActivityStarted) {
                            showDialogPingPong();
                        }
                    }
                });
            }
        }
    }

    //*******************************METODO PRIVATO PER MOSTRARE LA DIALOG DOPO IL FALLIMENTO DEL PING-PONG
    private void showDialogPingPong() {
        // Builds the dialog once and keeps it in the dialog field. Later calls only show it again
        // when it is not already showing, so ticks every 6 s do not stack copies. It cannot be
        // cancelled, and its Ok button clears the expiry flag and exits through onBackPressed.
        System.out.println("HTML5GameFragment.showDialogPingPong");

        if (dialog == null) {
            dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                    .setCancelable(false)
                    .setTitle("Attenzione")
                    .setMessage("È stato riscontrato un problema di connettività, riavvia il gioco")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.out.println("Problema ping pong");

                            dialog.dismiss();
                            HelperClass.setSessioneScaduta(false);
                            onBackPressed();
                        }
                    }).create();
        }

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    //********************************METODO PRIVATO PER LA CHIUSURA DEL GIOCO WIREX**********************************
    private void doCloseWirex(WebView webView, String typeWirex) {
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {

                System.out.println("Fine richiesta chiusura Wirex completata!");

            }
        });

        String postData="isXML=true&operation=sitUp&netentrefId=" + typeWirex;

        webView.postUrl(HelperClass.getUrlWirex(), postData.getBytes(Charset.defaultCharset()));

        onBackPressed();
    }

    /**
     * Exit path for buttons, page checks, timeouts and lifecycle callbacks, some of which run on
     * Timer threads. It cancels and nulls the three timers, so a repeated call skips them. It then
     * tells the server the game ended, slides the header out, clears the shared game-type flags
     * and finishes. It does not call super.onBackPressed; finish does the closing.
     */
    @Override
    public void onBackPressed() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if(timerPing != null) {
            timerPing.cancel();
            timerPing = null;
            pingPongCounter = 0;
        }
        if(timerSessione != null) {
            timerSessione.cancel();
            timerSessione = null;
        }

        System.out.println("roulette: " + roulette);

        if(HelperClass.isMicrogaming()) {
            // Asks the page's own session manager to end its session while the view is still
            // alive, before onDestroy destroys it.
            webView.loadUrl("javascript:window.mgs.mobile.common.Utils.resolveNamespace('mgs.mobile.casino.v').sessionManager.endSessionRequest();");
        }

        // The order is game_logout first, then init_app, each as its own customService broadcast.
        sendGameLogout();

        sendInitAppIntent();

        // The header animation is posted to the UI thread because this method may be running on a
        // Timer thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(aamsView, "TranslationX", new float[]{0, -metrics.widthPixels / 3});
                animator.setDuration(500);
                animator.start();
            }
        });

        // Resets every game-type flag that onCreate reads, so the next launch sees them cleared
        // unless its caller sets them again.
        HelperClass.setNetent(false);
        HelperClass.setMedialive(false);
        HelperClass.setMedialive2(false);
        HelperClass.setMicrogaming(false);
        HelperClass.setSkillGame(false);
        HelperClass.setScommesse(false);
        HelperClass.setBingo(false);
        HelperClass.setVideoWirex(0);

        if(!HelperClass.isDualPane()){
            // Phones return to sensor portrait, replacing the orientation set for skill, betting
            // or bingo games. Tablets keep their current orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        System.gc();

        finish();
    }

    /**
     * Registers both receivers each time the screen comes to the front, and onPause unregisters
     * both, keeping registrations paired. Coming back from VideoActivity closes this screen right
     * away.
     */
    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(broadcastReceiver, new IntentFilter("broadcastGameRequest"));

        registerReceiver(broadcastReceiverPong, new IntentFilter("broadcastReceivePong"));

        if (videoActivityStarted) {
            videoActivityStarted = false;
            HelperClass.setSessioneScaduta(false);
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Microgaming sessions end when the screen is left: once a game has started, pausing exits
        // it.
        if(HelperClass.isGameIsStarted()) {
            if(HelperClass.isMicrogaming()) {
                HelperClass.setSessioneScaduta(false);

                onBackPressed();
            }
        }

        // Must match the registrations made in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);

        unregisterReceiver(broadcastReceiverPong);
    }

    /**
     * Final cleanup. The timers may already be null if onBackPressed ran. The three web views are
     * destroyed and nulled, and CheckModelAndLoadWebView checks for that null before loading.
     */
    @Override
    protected void onDestroy() {
        System.out.println("destroyyyyy");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerPing != null) {
            timerPing.cancel();
            timerPing = null;
            pingPongCounter = 0;
        }

        if (timerSessione != null) {
            timerSessione.cancel();
            timerSessione = null;
        }

        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        if (webViewMoney != null) {
            webViewMoney.destroy();
            webViewMoney = null;
        }

        if (webViewUpdate != null) {
            webViewUpdate.destroy();
            webViewUpdate = null;
        }

        System.gc();

        super.onDestroy();
    }


    //**************************METODO PRIVATO PER COMUNICARE AL SOCKET IL LOGOUT DAL GIOCO******************************
    private void sendGameLogout() {

        // Broadcasts the game_logout JSON under the extra gameLogout, with action customService.
        String gameLogout = gameLogout();

        Intent intentCustom = new Intent("customService");
        intentCustom.putExtra("gameLogout", gameLogout);
        sendBroadcast(intentCustom);
        intentCustom.removeExtra("gameLogout");

    }

    /**
     * Shape: action game_logout, token, page fe_user_player_game, content {data: current game
     * products}, message_id mobile, domain, callback_id gameLogout. The product list is the same
     * one that keep-alives send, so any product added by a launch is included.
     */
    public String gameLogout() {
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try {
            contentJson.put("action", "game_logout");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_player_game");

            JSONObject jsonObj = new JSONObject();
            JSONArray jsonData = new JSONArray(HelperClass.getCurrentGameProducts());
            jsonObj.put("data", jsonData);

            contentJson.put("content", jsonObj);
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "gameLogout");


            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    //*******************************METODO PRIVATO PER INVIARE L'INIT APP AL SOCKET*************************************
    private void sendInitAppIntent() {

        String initApp =initApp();

        Intent intentCustom = new Intent("customService");
        intentCustom.putExtra("initApp", initApp);
        sendBroadcast(intentCustom);
        intentCustom.removeExtra("initApp");

    }

    /**
     * Builds the init_app message. Its content is the device description from getDeviceInfo, and
     * both its page and message_id are mobile.
     */
    public String initApp() {
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try {
            contentJson.put("action", "init_app");
            contentJson.put("token", "");
            contentJson.put("page", "mobile");
            contentJson.put("content", getDeviceInfo());
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "mobile");


            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Reads the device owner's profile display name, the app's versionCode, the secure Android ID
     * and the push token, and packs them into info. It then adds a SHA-1 hash of the serialized
     * {"info":{...}} object, taken before the hash key exists. The name is empty when the profile
     * query returns no row.
     */
    public JSONObject getDeviceInfo() {
        String kAppType = "Android";

        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        ContentResolver cr = getApplication().getContentResolver();
        String[] projection = new String[] {
                ContactsContract.Profile.DISPLAY_NAME
        };

        Cursor c = cr.query(ContactsContract.Profile.CONTENT_URI, projection, null, null, null);

        String versionName = "";
        int verCode = 0;

        boolean moveToFirst = c.moveToFirst();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        System.out.println("token Android " + HelperClass.getPushTokenAndroid());

        try {
            jsonObj.put("pushToken", HelperClass.getPushTokenAndroid());
            // For the SEMPREVIP flavor the ID is prefixed with VIP_, so an ID abc becomes VIP_abc.
            // Other flavors send the ID unchanged.
            jsonObj.put("uuid", ConstantsFlavor.type == TypeFlavor.SEMPREVIP? "VIP_" + uuid : uuid);

            jsonObj.put("appType", kAppType);
            // appVersion is the integer versionCode, and systemVersion is the SDK level as a
            // number.
            jsonObj.put("appVersion", verCode);
            jsonObj.put("systemVersion", Build.VERSION.SDK_INT);
            jsonObj.put("systemName", "Android");
            jsonObj.put("model", Build.MODEL);
            jsonObj.put("name", moveToFirst ? c.getString(c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME)) : "");

            c.close();

            jsonInfo.put("info",jsonObj);
            // The hash input is jsonInfo.toString() at this moment, which is only {"info":{...}}.
            // Adding hash afterwards does not change what was hashed.
            jsonInfo.put("hash", SHA1(jsonInfo.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return jsonInfo;
    }

    //*********************************METODI PER LA CODIFICA SHA-1*****************************************
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Hashes the ISO-8859-1 bytes of text. That charset maps each char to exactly one byte,
        // with unmappable chars becoming '?', so text.length() equals the byte count passed to
        // update. The 20-byte digest becomes a 40-character lowercase hex string.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash = new byte[40];
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }


    /**
     * Writes each byte as two lowercase hex digits, high nibble first, looping twice per byte via
     * two_halfs. The & 0x0F discards sign extension. Example: byte 0xA3 is -93, -93 >>> 4 is
     * 0x0FFFFFFA, which masks to 10 and gives a; the low nibble 3 gives 3, so the pair is a3.
     */
    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    //****************************METODO PRIVATO PER ESPANDERE/COMPRIMERE IL PANNELLO******************************
    public void expandOrCollapse(final View v, String exp_or_colpse) {
        // Any string other than expand collapses. Expand makes the view visible, then slides it
        // down from minus its height to 0. Collapse slides it up to minus its height and sets GONE
        // when the animation ends. Both run 300 ms with AccelerateInterpolator(0.5). Before layout
        // getHeight is 0, so the first collapse called from onCreate moves nothing, and the view
        // becomes GONE when that animation ends.
        TranslateAnimation anim = null;
        if(exp_or_colpse.equals("expand"))
        {
            anim = new TranslateAnimation(0.0f, 0.0f, -v.getHeight(), 0.0f);
            v.setVisibility(View.VISIBLE);
        }
        else{
            anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -v.getHeight());
            Animation.AnimationListener collapselistener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(View.GONE);
                }
            };

            anim.setAnimationListener(collapselistener);
        }

        //Durata dell'animazione
        anim.setDuration(300);

        //Imposta un acceleratore
        anim.setInterpolator(new AccelerateInterpolator(0.5f));

        // Avvia l'animazione
        v.startAnimation(anim);
    }


    //********************************INIZIO GESTIONE GIOCHI WIREX************************************************
    WirexLobby wirexLobby;

    /**
     * Request type codes for serverRequest. Each code selects the parser for the response: 0 the
     * table list, 1 the active tables, 2 the pending session, 4 the close request.
     */
    private int getWirexAvailableTables = 0;
    private int getWirexActiveTables = 1;
    private int getWirexPendingSession = 2;
    private int getWirexRedirectPage = 3;
    private int getWirexCloseLinkV2 = 4;
    /**
     * Indices into the sorted limit arrays for the entry the lobby currently shows. The More and
     * Less buttons move them.
     */
    int counterRawRouletteArray = 0, counterRawPBArray = 0;
    int wirexGameIndex = 0, gameIndex = 0;
    /**
     * wirexUserId is parsed from the game URL and sent both in the pending-session URL and as
     * utente in the close request. tableIndex and tableName only build the resume dialog's text.
     */
    String wirexUserId, tableIndex, tableName;
    private String alertMsg, title;
    boolean pbButton = false, rouletteButton = false, firstStart = false, cashButton = false;
    /**
     * Device name of the table to open. It is set from a pending ticket or a lobby click, then
     * used in the game URL and copied to typeWirex.
     */
    String wirexDeviceName;

    /**
     * Limit entries {max, min, gameId} collected from the table list, perla01 entries here and
     * perla11 entries in rawPBArray, then sorted by min.
     */
    JSONArray rawRouletteArray = new JSONArray();
    JSONArray rawPBArray = new JSONArray();

    //*******************************METODO PRIVATO PER IL LOBBY DI WIREX*******************************************
    private void createWirexLobby() {
        // Shows the table lobby with both tables disabled; they are enabled only if the
        // active-table response later reports them open. It starts the request chain: table list,
        // active tables, pending session, then either the resume dialog or the plain lobby.
        System.out.println("# 0 - createWirexLobby");
        wirexLobby.setVisibility(View.VISIBLE);
        wirexLobby.setPuntobancoEnabled(false);
        wirexLobby.setRouletteEnabled(false);
        openGameWithStaticPageWirex();

    }

    //*******************************METODO PRIVATO PER APRIRE IL GIOCO CON LA PAGINA STATICA*******************************
    private void openGameWithStaticPageWirex() {
        System.out.println("# 1 - openGameWithStaticPageWirex");

        cashButton = false;

        gameIndex = 2;

        // First step of the chain; its response goes to getWirexAvailableTables.
        serverRequest(getWirexAvailableTables, HelperClass.getKWirexGetTableList());

    }

    //*************************METODO PRIVATO PER ESEGUIRE LA REQUEST AL SERVER***********************
    private void serverRequest(int typeRequest, String url) {
        // Sends one Volley request for the given type code and routes the response string to the
        // matching parser. Volley delivers listeners on the main thread, so the parsers may touch
        // views. The error listeners are empty, so a failed request ends the chain at that step
        // with no message. A new RequestQueue is created on every call.
        try {
            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
            StringRequest stringRequest;
            if (typeRequest == getWirexAvailableTables) {
                stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("# 2 - serverRequest getWirexAvailableTables");
                            getWirexAvailableTables(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                queue.add(stringRequest);
            } else if (typeRequest == getWirexActiveTables) {
                stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("# 5 - serverRequest getWirexActiveTables");
                            getWirexActiveTables(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                queue.add(stringRequest);
            } else if (typeRequest == getWirexPendingSession) {
                stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("# 10 - serverRequest getWirexPendingSession");
                            getWirexPendingSession(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                queue.add(stringRequest);
            } else if (typeRequest == getWirexRedirectPage) {
                stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("# 14 - serverRequest getWirexRedirectPage");
                            getWirexRedirectPage(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                queue.add(stringRequest);
            } else if (typeRequest == getWirexCloseLinkV2) {
                // The close request is a POST whose form body comes from getParams; its response
                // is only logged.
                stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("# 16 - serverRequest getWirexCloseLinkV2");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    // Volley reads this when it builds the body: isXML=true, plus utente with the
                    // wirexUserId current at send time.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("isXML", "true");
                        params.put("utente", wirexUserId);
                        return params;
                    }
                };
                queue.add(stringRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //**************************METODO PRIVATO PER LA PRIMA CHIAMATA AL SERVIZIO WS DI WIREX************************
    private void getWirexAvailableTables(String response) {
        // Parser for the first step. A body that is not a JSON object throws here and ends the
        // chain.
        System.out.println("# 3 - getWirexAvailableTables");

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            processWirexTablesListResponse(jsonObject);
        } catch (JSONException e) {

            e.printStackTrace();

        }
    }

    //**************************METODO PRIVATO PER OTTENERE LA LISTA DEI GIOCHI******************************
    private void processWirexTablesListResponse(JSONObject jsonObject) {
        // Expects {"liveCasino":[...]} with one element per table device. Entries named perla01
        // feed rawRouletteArray, entries named perla11 feed rawPBArray, and other names are
        // ignored. An element without deviceName throws, which also skips the sort and the next
        // request.
        System.out.println("# 4 - processWirexTablesListResponse " + jsonObject);
        String data;

        try {
            if (jsonObject.has("liveCasino")) {
                data = jsonObject.getString("liveCasino");
                // Checks the value type first, so a liveCasino that is not an array is skipped
                // rather than throwing.
                Object json = new JSONTokener(data).nextValue();
                if (json instanceof JSONArray) {
                    JSONArray products = jsonObject.getJSONArray("liveCasino");
                    for (int i = 0; i < products.length(); i++) {
                        if (products.getJSONObject(i).getString("deviceName").equals("perla01") == true) {
                            getWirexFormattedObject(products.getJSONObject(i), 0);
                        }
                        if (products.getJSONObject(i).getString("deviceName").equals("perla11") == true) {
                            getWirexFormattedObject(products.getJSONObject(i), 1);
                        }
                    }
                }
            }

            // Sorting and the active-tables request run even when liveCasino is absent; both
            // arrays then stay as they were.
            rawRouletteArray = getSortedList(rawRouletteArray, "min");
            rawPBArray = getSortedList(rawPBArray, "min");

            serverRequest(getWirexActiveTables, HelperClass.getKWirexActiveTables());
        } catch (JSONException e) {
            e.printStackTrace();
            // Errore nel body della risposta.
        }
    }

    /**
     * Reads only the first variant of a table entry. Its metadata field is itself a JSON string,
     * parsed again, whose keys contain literal dots. min and max keep only the text before the
     * first space, so a value 25 X gives 25. Appends {max, min, gameId} to the roulette list for
     * type 0 or the other list for type 1, and returns whether the entry had a variants array.
     */
    private boolean getWirexFormattedObject(JSONObject jsonObject, int type) {
        boolean isFormatted = false;
        JSONObject object = new JSONObject();
        String[] minArray;
        String[] maxArray;

        try {
            if (jsonObject.has("variants")) {
                String data = jsonObject.getString("variants");
                Object json = new JSONTokener(data).nextValue();
                if (json instanceof JSONArray) {
                    JSONArray variants = jsonObject.getJSONArray("variants");
                    JSONObject metadata = new JSONObject(variants.getJSONObject(0).getString("metadata"));

                    maxArray = metadata.getString("limits.EUR.maxValue").split(" ");
                    minArray = metadata.getString("limits.EUR.minValue").split(" ");

                    String gameId = variants.getJSONObject(0).getString("gameId");

                    if (type == 0) {
                        object.put("max", maxArray[0]);
                        object.put("min", minArray[0]);
                        object.put("gameId", gameId);
                        rawRouletteArray.put(object);
                    } else {
                        if (type == 1) {
                            object.put("max", maxArray[0]);
                            object.put("min", minArray[0]);
                            object.put("gameId", gameId);
                            rawPBArray.put(object);
                        }
                    }

                    isFormatted = true;
                } else {
                    // Errore nel body della risposta.

                    isFormatted = false;
                }
            } else {
                // Errore nel body della risposta.

                isFormatted = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isFormatted;
    }

    //**************************METODO PRIVATO PER LA SECONDA CHIAMATA AL SERVIZIO WS DI WIREX************************
    private void getWirexActiveTables(String response) {
        // Parser for the second step. Only a top-level JSON array is processed; anything else ends
        // the chain without a message.
        System.out.println("# 6 - getWirexActiveTables");
        try {
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONArray) {
                JSONArray jsonArray = new JSONArray(response);
                processWirexTablesResponse(jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Errore nel body della risposta.
        }
    }

    private void processWirexTablesResponse2OldProva(JSONArray jsonArray) {
        try {
            wirexLobby.setRouletteEnabled(true);
            wirexLobby.setRouletteMoney(rawRouletteArray.getJSONObject(counterRawRouletteArray).getString("min"), rawRouletteArray.getJSONObject(counterRawRouletteArray).getString("max"));
            wirexLobby.getRouletteLess().setEnabled(false);
            if (rawRouletteArray.length() == 1) {
                wirexLobby.getRouletteMore().setEnabled(false);
            }
            wirexLobby.getRouletteMore().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        counterRawRouletteArray++;
                        if (counterRawRouletteArray == 0) {
                            wirexLobby.getRouletteLess().setEnabled(false);
                            wirexLobby.getRouletteMore().setEnabled(true);
                        } else if (counterRawRouletteArray == rawRouletteArray.length() - 1) {
                            wirexLobby.getRouletteLess().setEnabled(true);
                            wirexLobby.getRouletteMore().setEnabled(false);
                        } else {
                            wirexLobby.getRouletteLess().setEnabled(true);
                            wirexLobby.getRouletteMore().setEnabled(true);
                        }

                        if (counterRawRouletteArray == 0) {
                            wirexLobby.getRouletteLess().setEnabled(false);
                        }

                        if (counterRawRouletteArray == rawRouletteArray.length() - 1) {
                            wirexLobby.getRouletteMore().setEnabled(false);
                        }

                        wirexLobby.setRouletteMoney(rawRouletteArray.getJSONObject(counterRawRouletteArray).getString("min"), rawRouletteArray.getJSONObject(counterRawRouletteArray).getString("max"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            wirexLobby.getRouletteLess().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        counterRawRouletteArray--;
                        if (counterRawRouletteArray < 0) {
                            wirexLobby.getRouletteLess().setEnabled(false);
                            wirexLobby.getRouletteMore().setEnabled(true);
                        } else if (counterRawRouletteArray == rawRouletteArray.length() - 1) {
                            wirexLobby.getRouletteLess().setEnabled(true);
                            wirexLobby.getRouletteMore().setEnabled(false);
                        } else {
                            wirexLobby.getRouletteLess().setEnabled(true);
                            wirexLobby.getRouletteMore().setEnabled(true);
                        }
                        if (counterRawRouletteArray == 0) {
                            wirexLobby.getRouletteLess().setEnabled(false);
                        }

                        if (counterRawRouletteArray == rawRouletteArray.length() - 1) {
                            wirexLobby.getRouletteMore().setEnabled(false);
                        }

                        wirexLobby.setRouletteMoney(rawRouletteArray.getJSONObject(counterRawRouletteArray).getString("min"), rawRouletteArray.getJSONObject(counterRawRouletteArray).getString("max"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //*********************METODO PRIVATO PER CREARE L'ELENCO DEI TAVOLI ATTIVI DI WIREX*************************
    private void processWirexTablesResponse(JSONArray jsonArray) {
        // Enables and wires the lobby for each open table. For perla01 with isOpened true, it
        // shows the limits at counterRawRouletteArray, disables Less, disables More if there is
        // only one entry, and sets the More, Less and play handlers. isOpened false changes
        // nothing, and a missing isOpened disables the table. If rawRouletteArray is empty,
        // getJSONObject throws, and both the loop and the pending-session check are skipped.
        System.out.println("# 7 - processWirexTablesResponse");
        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                if (jsonArray.getJSONObject(i).has("deviceName")) {
                    if (jsonArray.getJSONObject(i).getString("deviceName").equals("perla01") == true) {
                        // È Rouletta Pro

                        if (jsonArray.getJSONObject(i).has("isOpened")) {
                            if (jsonArray.getJSONObject(i).getBoolean("isOpened") == true) {
                                rouletteButton = true;

                                wirexLobby.setRouletteEnabled(true);
                                wirexLobby.setRouletteMoney(rawRouletteArray.getJSONObject(counterRawRouletteArray).getString("min"), rawRouletteArray.getJSONObject(counterRawRouletteArray).getString("max"));
                                wirexLobby.getRouletteLess().setEnabled(false);
                                if (rawRouletteArray.length() == 1) {
                                    wirexLobby.getRouletteMore().setEnabled(false);
                                }
                                wirexLobby.getRouletteMore().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Worked trace with three entries sorted by min 5, 10,
                                            // 25: start at 0 showing 5, with Less off. More gives
                                            // 1, neither end, so both buttons are on and 10 shows.
                                            // More again gives 2, equal to length-1, so More turns
                                            // off and 25 shows. Less gives 1 and both are on
                                            // again. The two trailing ifs re-apply the end rules
                                            // after the three-way branch.
                                            counterRawRouletteArray++;
                                            if (counterRawRouletteArray == 0) {
                                                wirexLobby.getRouletteLess().setEnabled(false);
                                                wirexLobby.getRouletteMore().setEnabled(true);
                                            } else if (counterRawRouletteArray == rawRouletteArray.length() - 1) {
                                                wirexLobby.getRouletteLess().setEnabled(true);
                                                wirexLobby.getRouletteMore().setEnabled(false);
                                            } else {
                                                wirexLobby.getRouletteLess().setEnabled(true);
                                                wirexLobby.getRouletteMore().setEnabled(true);
                                            }

                                            if (counterRawRouletteArray == 0) {
                                                wirexLobby.getRouletteLess().setEnabled(false);
                                            }

                                            if (counterRawRouletteArray == rawRouletteArray.length() - 1) {
                                                wirexLobby.getRouletteMore().setEnabled(false);
                                            }

                                            wirexLobby.setRouletteMoney(rawRouletteArray.getJSONObject(counterRawRouletteArray).getString("min"), rawRouletteArray.getJSONObject(counterRawRouletteArray).getString("max"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                wirexLobby.getRouletteLess().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            counterRawRouletteArray--;
                                            if (counterRawRouletteArray < 0) {
                                                wirexLobby.getRouletteLess().setEnabled(false);
                                                wirexLobby.getRouletteMore().setEnabled(true);
                                            } else if (counterRawRouletteArray == rawRouletteArray.length() - 1) {
                                                wirexLobby.getRouletteLess().setEnabled(true);
                                                wirexLobby.getRouletteMore().setEnabled(false);
                                            } else {
                                                wirexLobby.getRouletteLess().setEnabled(true);
                                                wirexLobby.getRouletteMore().setEnabled(true);
                                            }
                                            if (counterRawRouletteArray == 0) {
                                                wirexLobby.getRouletteLess().setEnabled(false);
                                            }

                                            if (counterRawRouletteArray == rawRouletteArray.length() - 1) {
                                                wirexLobby.getRouletteMore().setEnabled(false);
                                            }

                                            wirexLobby.setRouletteMoney(rawRouletteArray.getJSONObject(counterRawRouletteArray).getString("min"), rawRouletteArray.getJSONObject(counterRawRouletteArray).getString("max"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                wirexLobby.getRouletteLobby().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Opens the table whose gameId sits at the current
                                            // index, so the limit the user stepped to decides
                                            // which game starts.
                                            openWirexGameFromLobby(rawRouletteArray.getJSONObject(counterRawRouletteArray).getString("gameId"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // Tavolo scartato perche' non isOpened
                            }
                        } else {
                            // Tavolo scartato perche' non isOpened

                            rouletteButton = false;
                            wirexLobby.setRouletteEnabled(false);
                        }
                    } else if (jsonArray.getJSONObject(i).getString("deviceName").equals("perla11") == true) {
                        // È Puntobanco

                        if (jsonArray.getJSONObject(i).has("isOpened")) {
                            if (jsonArray.getJSONObject(i).getBoolean("isOpened") == true) {
                                pbButton = true;

                                wirexLobby.setPuntobancoEnabled(true);
                                wirexLobby.setPuntobancoMoney(rawPBArray.getJSONObject(counterRawPBArray).getString("min"), rawPBArray.getJSONObject(counterRawPBArray).getString("max"));
                                wirexLobby.getPuntobancoLess().setEnabled(false);

                                // With a single entry, both arrow buttons are disabled and get no
                                // handlers. Only the play button is wired.
                                if (rawPBArray.length() == 1) {
                                    wirexLobby.getPuntobancoMore().setEnabled(false);
                                } else {
                                    wirexLobby.getPuntobancoMore().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                counterRawPBArray++;
                                                if (counterRawPBArray == 0) {
                                                    wirexLobby.getPuntobancoLess().setEnabled(false);
                                                    wirexLobby.getPuntobancoMore().setEnabled(true);
                                                } else if (counterRawPBArray == rawPBArray.length() - 1) {
                                                    wirexLobby.getPuntobancoLess().setEnabled(true);
                                                    wirexLobby.getPuntobancoMore().setEnabled(false);
                                                } else {
                                                    wirexLobby.getPuntobancoLess().setEnabled(true);
                                                    wirexLobby.getPuntobancoMore().setEnabled(true);
                                                }

                                                if (counterRawPBArray == 0) {
                                                    wirexLobby.getPuntobancoLess().setEnabled(false);
                                                }

                                                if (counterRawPBArray == rawPBArray.length() - 1) {
                                                    wirexLobby.getPuntobancoMore().setEnabled(false);
                                                }

                                                wirexLobby.setPuntobancoMoney(rawPBArray.getJSONObject(counterRawPBArray).getString("min"), rawPBArray.getJSONObject(counterRawPBArray).getString("max"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    wirexLobby.getPuntobancoLess().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                counterRawPBArray--;
                                                if (counterRawPBArray < 0) {
                                                    wirexLobby.getPuntobancoLess().setEnabled(false);
                                                    wirexLobby.getPuntobancoMore().setEnabled(true);
                                                } else if (counterRawPBArray == rawPBArray.length() - 1) {
                                                    wirexLobby.getPuntobancoLess().setEnabled(true);
                                                    wirexLobby.getPuntobancoMore().setEnabled(false);
                                                } else {
                                                    wirexLobby.getPuntobancoLess().setEnabled(true);
                                                    wirexLobby.getPuntobancoMore().setEnabled(true);
                                                }
                                                if (counterRawPBArray == 0) {
                                                    wirexLobby.getPuntobancoLess().setEnabled(false);
                                                }

                                                if (counterRawPBArray == rawPBArray.length() - 1) {
                                                    wirexLobby.getPuntobancoMore().setEnabled(false);
                                                }

                                                wirexLobby.setPuntobancoMoney(rawPBArray.getJSONObject(counterRawPBArray).getString("min"), rawPBArray.getJSONObject(counterRawPBArray).getString("max"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                wirexLobby.getPuntobancoLobby().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            openWirexGameFromLobby(rawPBArray.getJSONObject(counterRawPBArray).getString("gameId"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // Tavolo scartato perche' non isOpened
                            }
                        } else {
                            // Tavolo scartato perche' non isOpened

                            pbButton = false;
                            wirexLobby.setPuntobancoEnabled(false);
                        }
                    }
                }
            }

            // The pending-session check runs only if at least one table is open. The user id comes
            // from the game URL; without it the chain stops, with the lobby already usable.
            if (pbButton || rouletteButton) {
                wirexUserId = getWirexUserId();
                System.out.println("# 9 - wirexUserId " + wirexUserId);

                if (wirexUserId != null) {
                    String kWirexPendingSessionLink = HelperClass.getKWirexPendingSessionLink() + wirexUserId;
                    System.out.println("# 9 - wirexUserId url = " + kWirexPendingSessionLink);
                    serverRequest(getWirexPendingSession, kWirexPendingSessionLink);
                }
            } else {
                // Non ci sono tavoli aperti


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //**************************METODO PRIVATO PER OTTENERE L'ID DELL'UTENTE*************************************
    private String getWirexUserId() {
        // Takes the text after the URL-encoded marker utenteOriginatingUId%3D in the game URL, up
        // to any second occurrence of the marker. For example, ...%26utenteOriginatingUId%3D4711
        // gives 4711. A URL without the marker gives null.
        System.out.println("# 8 - getWirexUserId");
        String wid = null;
        if ((HelperClass.getUrlGame().contains("utenteOriginatingUId%3D")) == true) {
            wid = HelperClass.getUrlGame().split("utenteOriginatingUId%3D")[1];
        }
        return wid;
    }

    //*********************************METODO PRIVATO PER LEGGERE LA RISPOSTA DELLE SESSIONI PENDENTI DI WIREX******************************
    private void getWirexPendingSession(String response) {
        // Parser for the third step; the body must be a JSON object.
        System.out.println("# 11 - getWirexPendingSession");

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            System.out.println("getWirexPendingSession " + response);
            processWirexPendingSessionResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //**************************METODO PRIVATO PER GESTIRE LE SESSIONI PENDENTI DI WIREX******************************************************
    private void processWirexPendingSessionResponse(JSONObject jsonObject) {
        // Looks only at the first ticket of ticketList. A device name starting with perla01 gives
        // wirexGameIndex 0 and the roulette title; anything else gives index 1 and the other
        // title. The characters after the first seven are the table number, so perla0103 gives
        // index 0 and table 03. Names shorter than seven characters, or a ticket without
        // deviceName, throw and no dialog appears. An empty list leaves the lobby as it is.
        System.out.println("# 12 - processWirexPendingSessionResponse urlGame " + HelperClass.getUrlGame());
        String data;
        try {
            if (jsonObject.has("ticketList")) {
                data = jsonObject.getString("ticketList");
                Object json = new JSONTokener(data).nextValue();

                if (json instanceof JSONArray) {

                    JSONArray ticketList = jsonObject.getJSONArray("ticketList");

                    if (ticketList.length() > 0) {

                        if (ticketList.getJSONObject(0).has("deviceName")) {
                            wirexDeviceName = ticketList.getJSONObject(0).getString("deviceName");

                            if (ticketList.getJSONObject(0).getString("deviceName").substring(0, 7).equals("perla01")) {
                                wirexGameIndex = 0;
                            } else {
                                wirexGameIndex = 1;
                            }
                        }

                        if (ticketList.getJSONObject(0).getString("deviceName").substring(0, 7).equals("perla01")) {
                            tableName = "Live Roulette Pro";
                        } else {
                            tableName = "Puntobanco";
                        }

                        tableIndex = ticketList.getJSONObject(0).getString("deviceName").substring(7);
                        alertMsg = "Durante l'ultima sessione hai lasciato dei giochi attivi su " + tableName + " tavolo " + tableIndex + "\nVuoi continuare a giocare?";
                        title = tableName;

                        // A new non-cancellable dialog is built for each response and held in a
                        // local that hides the dialog field used for the ping warning. Continue
                        // opens the pending table's game; Close sends the close-all POST and
                        // leaves the lobby on screen.
                        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(HTML5GameFragment.this, R.style.AppTheme))
                                .setCancelable(false)
                                .setTitle(tableName)
                                .setMessage(alertMsg)
                                .setPositiveButton("Continua a giocare", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        System.out.println("Continua a giocare click");
                                        openGameWithStaticPageWirexFromLobby();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        System.out.println("Chiudi click");
                                        closeAllWirexPendingGame();
                                        dialog.dismiss();
                                    }
                                })
                                .create();

                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    } else {
                        // Errore nel body della risposta.

                    }
                } else {
                    // Errore nel body della risposta.

                }
            } else {
                // Errore nel body della risposta.

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //*****************************METODO PRIVATO PER APRIRE IL GIOCO DAL LOBBY*********************************
    private void openGameWithStaticPageWirexFromLobby() {
        // Turns the stored game URL into the mobile loader URL for wirexDeviceName and hands it to
        // getWirexRedirectPage. For example, lobbyWidgetLoaderJS becomes lobbyMobileLoaderJS, and
        // %26gameId%3Dperla0103, the encoded form of &gameId=perla0103, is appended.
        // wirexDeviceName and wirexGameIndex must already be set, either by the pending ticket or
        // by openWirexGameFromLobby.
        System.out.println("# 13 openGameWithStaticPageWirexFromLobby");
        String baseUrl = HelperClass.getUrlGame();
        System.out.println("URL PRIMA: " + baseUrl);
        baseUrl = baseUrl.replace("lobbyWidgetLoaderJS", "lobbyMobileLoaderJS");
        baseUrl = baseUrl + "%26gameId%3D" + wirexDeviceName;
        getWirexRedirectPage(baseUrl);
        System.out.println("URL DOPO: " + baseUrl);

        gameIndex = 2;
        firstStart = true;
        cashButton = true;
    }

    //*****************************METODO PRIVATO PER OTTENERE IL REDIRECT DELLA PAGINA*************************
    private void getWirexRedirectPage(String response) {
        // The parameter holds the game URL built by openGameWithStaticPageWirexFromLobby, not a
        // server response. Switches keep-alives to the table format with typeWirex set to the
        // device name, and starts the keep-alive timer plus, with isNetent, the ping timer. It
        // then launches VideoActivity with getLinkPlay for index 0 or getLinkFun for index 1, and
        // the URL as the last argument. The flag set just before the launch makes onResume close
        // this screen on return.
        System.out.println("# 15 - getWirexRedirectPage - urlWebView " + response);

        roulette = 1;
        typeWirex = wirexDeviceName;

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendKeepAlive();
            }
        }, 0, 10000);

        if(HelperClass.isNetent()) {
            Log.d(TAG, "Imposto timerPing...");
            timerPing = new Timer();
            timerPing.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendPingPongIntent();
                }
            }, 0, kPingPongInterval);
        }

        if (wirexGameIndex == 0) {
            videoActivityStarted = true;
            VideoActivity.start(this, HelperClass.getLinkPlay(), "", response);
        } else {
            videoActivityStarted = true;
            VideoActivity.start(this, HelperClass.getLinkFun(), "", response);
        }
    }

    //*******************************METODO PRIVATO PER LA CHIUSURA DI TUTTI I GIOCHI APERTI**********************************
    private void closeAllWirexPendingGame() {
        // Sends the close-all POST with the current wirexUserId. The lobby stays on screen
        // whatever the response.
        System.out.println("# 13 bis");
        serverRequest(getWirexCloseLinkV2, HelperClass.getKWirexCloseLinkV2());
    }

    /**
     * Called by a lobby play button with the gameId from the sorted limit list. Its first seven
     * characters choose the link, with perla01 meaning index 0, and the whole id becomes
     * wirexDeviceName.
     */
    private void openWirexGameFromLobby(String gameId) {
        if (gameId.substring(0, 7).equals("perla01") == true) {
            wirexGameIndex = 0;
            wirexDeviceName = gameId;
            System.out.println("wirexDeviceName " + wirexDeviceName + " - wirexGameIndex " + wirexGameIndex);
        } else {
            wirexGameIndex = 1;
            wirexDeviceName = gameId;
            System.out.println("wirexDeviceName " + wirexDeviceName + " - wirexGameIndex " + wirexGameIndex);
        }

        gameIndex = 2;

        System.out.println("# 17 - openWirexGameFromLobby - gameId " + gameId + " - wirexDeviceName " + wirexDeviceName + " - wirexGameIndex " + wirexGameIndex);
        openGameWithStaticPageWirexFromLobby();
    }

    private void resetWirexLobby() {
    }

    //*************************************METODO PRIVATO CHE ORDINA I GIOCHI*******************************
    private static JSONArray getSortedList(JSONArray array, final String keySort) {
        // Returns a new array of the same objects, ordered ascending by the integer value of
        // keySort. getInt also parses numeric strings, so min values 25, 5, 10 stored as text sort
        // numerically to 5, 10, 25 rather than as text. Collections.sort is stable; a value that
        // does not parse makes the comparator print the error and report equal. A failure while
        // copying returns null.
        JSONArray resultArray = null;

        try {
            List<JSONObject> list = new ArrayList<JSONObject>();

            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }

            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    try {
                        if (lhs.getInt(keySort) > rhs.getInt(keySort)) {
                            return 1;
                        } else if (lhs.getInt(keySort) < rhs.getInt(keySort)) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return 0;
                }

                @Override
                public boolean equals(Object object) {
                    return false;
                }
            });
            resultArray = new JSONArray(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultArray;
    }

    //************************METODO PRIVATO PER LA SUDDIVISIONE DEL MESSAGGIO IN PIÙ PACCHETTI**********************
    private void printMessage(String currentMessage) {
        if(currentMessage.length() > 4000) {
            System.out.println("currentMessage.length = " + currentMessage.length());
            int chunkCount = currentMessage.length() / 4000;
            for (int i = 0; i <= chunkCount; i++) {
                int max = 4000 * (i + 1);
                if (max >= currentMessage.length()) {
                    System.out.println("chunk " + i + " of " + chunkCount + ":" + currentMessage.substring(4000 * i));
                } else {
                    System.out.println("chunk " + i + " of " + chunkCount + ":" + currentMessage.substring(4000 * i, max));
                }
            }
        } else
            System.out.println(currentMessage);
    }


    private void requestFinished(int requestType, String responseString) {
        System.out.println("requestFinished requestType= " + requestType);

        if(requestType == getWirexAvailableTables) {

            try {
                JSONObject jsonObject = new JSONObject(responseString);
                processWirexTablesListResponse(jsonObject);
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    //********************FINE GESTIONE GIOCHI WIREX**********************************************************


    //***********************INIZIO GESTIONE GIOCHI MEDIALIVE***********************************************
    public void processMedialiveBJLobby(String response, String amount, int productId, int check) {

        // Parses {"games":[...]} into holders for the first-generation blackjack lobby. gameId 369
        // is left out, active Y marks a table active, and gameId 386 is moved to the front of the
        // list. For example, ids 370, 386, 369 give the list 386, 370. An empty games array shows
        // nothing, and a missing field throws, so the lobby is not built.
        try {
            JSONArray games = (new JSONObject(response)).getJSONArray("games");

            if (games != null) {
                if (games.length() > 0) {
                    ArrayList<MedialiveBJHolder> bjList = new ArrayList<MedialiveBJHolder>();
                    for (int i = 0; i < games.length(); i++) {
                        if (!(games.getJSONObject(i).getString("gameId").equals("369"))) {
                            MedialiveBJHolder holder = new MedialiveBJHolder();
                            holder.setGameId(games.getJSONObject(i).getInt("gameId"));
                            holder.setGameName(games.getJSONObject(i).getString("gameName"));
                            if (games.getJSONObject(i).getString("active").equals("Y")) {
                                holder.setActive(true);
                            } else {
                                holder.setActive(false);
                            }
                            holder.setPlayers(games.getJSONObject(i).getInt("players"));
                            holder.setOpenedFrom(games.getJSONObject(i).getString("openedFrom"));
                            holder.setOpenedTo(games.getJSONObject(i).getString("openedTo"));
                            holder.setLimMax(games.getJSONObject(i).getInt("limMax"));
                            holder.setLimMin(games.getJSONObject(i).getInt("limMin"));

                            if (games.getJSONObject(i).getInt("gameId") == 386) {
                                bjList.add(0, holder);
                            } else
                                bjList.add(holder);
                        }
                    }
                    createMedialiveBJLobby(bjList, amount, productId, check);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the game view with the grid of tables. On phones the panel is reduced to arrow and
     * exit; on tablets the two extra buttons are only hidden. Tapping an active table shows the
     * progress dialog, which broadcastReceiver dismisses when either response key arrives.
     * Inactive tables ignore taps.
     */
    public void createMedialiveBJLobby(ArrayList<MedialiveBJHolder> list, final String amount, final int productId, final int check) {
        webView.setVisibility(View.GONE);

        if(!HelperClass.isDualPane()) {
            createMedialivePanelButton();
        } else {
            updateGame.setVisibility(View.INVISIBLE);
            loadMoneyButton.setVisibility(View.INVISIBLE);
        }

        medialiveBJLobby.setVisibility(View.VISIBLE);
        medialiveBJLobby.setAdapter(new MedialiveBJAdapter(this, list));

        medialiveBJLobby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (list.get(position).isActive()) {
                    progress.show();
                    startGame2(list.get(position).getGameId(), productId, check, amount);
                }
            }
        });

    }

    /**
     * Parses {"response":{"simpleGameList":[...]}} for the newer lobby and keeps only entries with
     * gameGroup Blackjack. seqGame becomes the game id, a missing smartbetActive counts as true,
     * the limits come from the nested limits object, and seqGame 386 goes first. For example,
     * Blackjack entries 12 and 386 plus one Roulette entry give the list 386, 12.
     */
    public void newProcessMedialiveBJLobby(String response, int productId, int check) {
        try {
            JSONObject responseJson = new JSONObject(response);

            if(responseJson.getJSONObject("response").has("simpleGameList")) {
                JSONArray games = responseJson.getJSONObject("response").getJSONArray("simpleGameList");

                if (games != null) {
                    if (games.length() > 0) {
                        ArrayList<NewMedialiveBJHolder> bjList = new ArrayList<NewMedialiveBJHolder>();
                        for (int i = 0; i < games.length(); i++) {
                            if (games.getJSONObject(i).getString("gameGroup").equals("Blackjack")) {
                                NewMedialiveBJHolder holder = new NewMedialiveBJHolder();
                                holder.setGameId(games.getJSONObject(i).getInt("seqGame"));
                                holder.setGameName(games.getJSONObject(i).getString("gameName"));

                                if (!games.getJSONObject(i).has("smartbetActive")) {
                                    holder.setSmartbetActive(true);
                                } else if (games.getJSONObject(i).has("smartbetActive")) {
                                    if (games.getJSONObject(i).getBoolean("smartbetActive") == true) {
                                        holder.setSmartbetActive(true);
                                    } else {
                                        holder.setSmartbetActive(false);
                                    }
                                }

                                holder.setPlayersNum(games.getJSONObject(i).getInt("playersNum"));
                                holder.setOpenedFrom(games.getJSONObject(i).getString("openedFrom"));
                                holder.setOpenedTo(games.getJSONObject(i).getString("openedTo"));
                                holder.setLimMax(games.getJSONObject(i).getJSONObject("limits").getInt("limMax"));
                                holder.setLimMin(games.getJSONObject(i).getJSONObject("limits").getInt("limMin"));

                                if (games.getJSONObject(i).getInt("seqGame") == 386) {
                                    bjList.add(0, holder);
                                } else
                                    bjList.add(holder);
                            }
                        }
                        createNewMedialiveBJLobby(bjList, productId, check);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the same screen change as createMedialiveBJLobby for the newer list. Only tables with
     * smartbetActive true react to taps, and the chosen id goes to startNewGame2 without a buy-in.
     */
    public void createNewMedialiveBJLobby(ArrayList<NewMedialiveBJHolder> list, final int productId, final int check) {
        webView.setVisibility(View.GONE);

        if(!HelperClass.isDualPane())
            createMedialivePanelButton();
        else {
            updateGame.setVisibility(View.INVISIBLE);
            loadMoneyButton.setVisibility(View.INVISIBLE);
        }

        newMedialiveBJLobby.setVisibility(View.VISIBLE);
        newMedialiveBJLobby.setAdapter(new NewMedialiveBJAdapter(this, list));

        newMedialiveBJLobby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (list.get(position).isSmartbetActive() == true) {
                        progress.show();
                        startNewGame2(list.get(position).getGameId(), productId, check);
                    }
                }
            }
        );

    }

    //***********************METODO PUBBLICO PER LANCIARE IL GIOCO**********************************************
    public void startGame2(int gameId, int productId, int check, String buyIn) {

        // Requires getLogged() == 1; otherwise only a toast appears and no request is sent. Adds
        // productId to the shared product list first, so keep-alive and game_logout messages
        // include it, and a repeated launch adds it again. Example: gameId 386, productId 7, check
        // 1, buyIn 10 send content
        // [{"type":"get_game_data","data":{"game_id":386,"product_id":7,"mode":1,"buy_in":"10","is_mobile":1}}]
        // with action get_data and callback_id 3.
        if(HelperClass.getLogged() == 1) {
            HelperClass.getCurrentGameProducts().add(productId);
            try {

                JSONObject jsonData = new JSONObject();
                JSONObject jsonDataTot = new JSONObject();

                JSONArray content = new JSONArray();
                JSONObject msgJson = new JSONObject();

                // Solo per Wirex che ha gameId=230
                if (gameId == 230) {
                    jsonData.put("game_id", "wirex");
                } else {
                    jsonData.put("game_id", gameId);
                }

                jsonData.put("product_id", productId);
                jsonData.put("mode", check);
                jsonData.put("buy_in", buyIn);
                jsonData.put("is_mobile", 1);

                jsonDataTot.put("type", "get_game_data");
                jsonDataTot.put("data", jsonData);

                content.put(jsonDataTot);

                msgJson.put("action", "get_data");
                msgJson.put("token", HelperClass.getToken());
                msgJson.put("page", "fe_user_player_info");
                msgJson.put("content", content);
                msgJson.put("message_id", "mobile");
                msgJson.put("domain", HelperClass.getServerDomain());
                msgJson.put("callback_id", 3);
                String msg = msgJson.toString();

                sendGameIntent(msg);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            Toast.makeText(HTML5GameFragment.this, "Attenzione. Per lanciare il gioco devi prima aver effettuato il login", Toast.LENGTH_LONG).show();
        }

    }

    public void startNewGame2(int gameId, int productId, int check) {

        // Same login check, product bookkeeping and message as startGame2, except that game_id is
        // the id prefixed with N, for example N386, and no buy_in is sent.
        if(HelperClass.getLogged() == 1) {
            HelperClass.getCurrentGameProducts().add(productId);
            try {

                JSONObject jsonData = new JSONObject();
                JSONObject jsonDataTot = new JSONObject();

                JSONArray content = new JSONArray();
                JSONObject msgJson = new JSONObject();

                jsonData.put("game_id", "N" + gameId);

                jsonData.put("product_id", productId);
                jsonData.put("mode", check);
                jsonData.put("is_mobile", 1);

                jsonDataTot.put("type", "get_game_data");
                jsonDataTot.put("data", jsonData);

                content.put(jsonDataTot);

                msgJson.put("action", "get_data");
                msgJson.put("token", HelperClass.getToken());
                msgJson.put("page", "fe_user_player_info");
                msgJson.put("content", content);
                msgJson.put("message_id", "mobile");
                msgJson.put("domain", HelperClass.getServerDomain());
                msgJson.put("callback_id", 3);
                String msg = msgJson.toString();

                sendGameIntent(msg);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            Toast.makeText(HTML5GameFragment.this, "Attenzione. Per lanciare il gioco devi prima aver effettuato il login", Toast.LENGTH_LONG).show();
        }
    }

            //***********************METODO PRIVATO PER CREARE L'INTENT PER LA COMUNICAZIONE AL BROADCASTRECEVER DEL SOCKET**********************************************
            private void sendGameIntent(String msg) {
                // Broadcasts the launch request under the extra gameFragment. broadcastReceiver
                // then waits for a response or a responseProblem key.
                Intent intentCustom = new Intent("customService");
                intentCustom.putExtra("gameFragment", msg);
                sendBroadcast(intentCustom);
                intentCustom.removeExtra("gameIntent");
            }

    /**
     * Registered for broadcastReceivePong. Any intent carrying a pong extra resets pingPongCounter
     * to 0, so the next ping tick sends again instead of showing the warning.
     */
    private BroadcastReceiver broadcastReceiverPong = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (bundle.containsKey("pong")) {
                System.out.println("HTML5GameFragment.onReceive");
                pingPongCounter = 0;
            }
        }
    };

    /**
     * Registered for broadcastGameRequest, and the two keys are checked independently.
     * responseProblem only dismisses the progress dialog and leaves the lobby showing. response
     * dismisses it, marks the game started, hides both lobby grids, shows the game view, and loads
     * HelperClass.getUrlGame() through loadNetentWebView, which also starts new keep-alive and
     * ping timers.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("broadcastReceiver - HTML5GameFragment");
            Bundle bundle = intent.getExtras();

            if (bundle.containsKey("responseProblem")) {
                progress.dismiss();
            }

            if (bundle.containsKey("response")) {

                progress.dismiss();

                HelperClass.setGameIsStarted(true);

                medialiveBJLobby.setVisibility(View.GONE);
                newMedialiveBJLobby.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                loadNetentWebView(webView, HelperClass.getUrlGame());
            }
        }
    };//****************************************FINE GESTIONE GIOCHI NETENT********************************************************

    /**
     * Fetches the game page on a background thread so loadWebView can choose its zoom from the
     * body, then loads the page on the UI thread. onPostExecute skips the load if onDestroy has
     * already nulled webView.
     */
    private class CheckModelAndLoadWebView extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return doHttpUrlConnectionAction(HelperClass.getUrlGame());
        }

        /**
         * Called once the background activity has completed
         *
         * @param s The response
         */
        @Override
        protected void onPostExecute(String s) {
            if (webView != null) {
                loadWebView(webView, HelperClass.getUrlGame(), s);
            }
        }

        /**
         * Open a stream from a URL and return the response body
         *
         * @param desiredUrl The url to fetch
         * @return A string representation of the response
         */
        private String doHttpUrlConnectionAction(String desiredUrl) {
            // Plain GET with a 5 s connect timeout and a 10 s read timeout. The body is read line
            // by line in the platform default charset, with a newline after each line. Any
            // exception, including the IOException getInputStream throws for an HTTP error status,
            // returns an empty string instead.
            URL url = null;
            BufferedReader reader = null;
            StringBuilder stringBuilder;
            String result = "";

            try {
                // Create the urlConnection
                url = new URL(desiredUrl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // setFollowRedirects is a static default shared by every HttpURLConnection in the
                // process, not a setting of this one connection.
                HttpURLConnection.setFollowRedirects(true);

                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(5 * 1000);
                urlConnection.setReadTimeout(10 * 1000);
                urlConnection.connect();

                // Pull content from the urlConnection
                stringBuilder = new StringBuilder();

                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
                result = stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            return result;
        }
    }

    class MyJavaScriptInterface {
        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            System.out.println("Anna " + html);

            if (html.contains("https://casino.example/frontend.min.js") == true) {
                new AlertDialog.Builder(ctx)
                        .setTitle("HTML")
                        .setMessage(html)
                        .setPositiveButton(android.R.string.ok, null)
                        .setCancelable(false)
                        .create()
                        .show();
            }
        }
    }
}
