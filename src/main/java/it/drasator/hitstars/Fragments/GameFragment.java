/*
 * Shows a grid of games built from the JSON array held in HelperClass and launches the game the
 * user taps. The grid is narrowed by four category buttons, latest and promo sort toggles, a title
 * search, a fun/real switch and a horizontal pager of providers, and every change goes through
 * changeScrollGame. changeScrollGame sorts gameViewList in place, copies the matches into
 * gameViewListTemp and hands that list to the adapter. A tap stores the game's data in HelperClass
 * and is routed by product id and game id either to a JSON "get_game_data" broadcast to
 * "customService" or to a Volley GET that opens HTML5GameFragment. The "broadcastGameRequest"
 * reply then dismisses the progress dialog and either asks for a nickname or opens
 * HTML5GameFragment.
 */
package it.drasator.hitstars.Fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.classic.ijkplayer.VideoActivity;

import it.drasator.hitstars.Adapter.GameViewAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.AamsView;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.Object.GameFilter;
import it.drasator.hitstars.Object.GameView;
import it.drasator.hitstars.Object.HorizontalPager;
import it.drasator.hitstars.Object.MedialivePanel;
import it.drasator.hitstars.Object.NicknamePanel;
import it.drasator.hitstars.Object.TopBarNavigation;
import it.drasator.hitstars.Object.TopBarNavigationCell;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;
import it.drasator.hitstars.Util.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GameFragment extends Fragment implements GameViewAdapter.OnGameClickListener {

    /**
     * Grid of game tiles: 3 columns on dual pane and 2 otherwise, fed by the adapter from
     * whichever list it was last given.
     */
    private RecyclerView gridView;
    private RelativeLayout homeLayout;
    private GameViewAdapter adapter;
    /**
     * Every game parsed from HelperClass, rebuilt on each onResume and sorted in place by
     * changeScrollGame, so its order follows the last sort key used.
     */
    private List<GameView> gameViewList = new ArrayList<>();
    /**
     * Games that passed the current filters. changeScrollGame clears and refills it, and
     * refreshAdapter makes it the adapter's list.
     */
    private List<GameView> gameViewListTemp = new ArrayList<>();
    /**
     * The slot, table, card and live buttons, filled by setButton and selected or deselected
     * together by enableFilterButtons.
     */
    private ArrayList<RelativeLayout> filterButtons = new ArrayList<>();
    /**
     * The latest and promo toggles; their click listeners keep at most one of them selected.
     */
    private ArrayList<RelativeLayout> latestPromoButtons = new ArrayList<>();
    /**
     * Last search text, kept so that a switch, button or page change filters again with the same
     * text.
     */
    private String searchGameTitle = "";
    /**
     * Sent as callback_id in the launch messages built by startGameWithNameWirex,
     * startGameWithName and startGame2.
     */
    private String kCBGameStart = "3";
    private GameFilter gameFilter;
    /**
     * Play mode: 1 while the no-credit switch is off, 2 while it is on. It is sent as "mode" in
     * every launch message, and the start methods refuse mode 2 for some products.
     */
    private int check = 1;
    /**
     * Maps a pager page to an ext_third_part value: page p above 0 keeps games whose extThirdPart
     * equals extThirdPartArray[p-1], so page 3 keeps value 7. Page 0 puts no provider limit on the
     * grid, and the five entries cover pages 1 to 5.
     */
    private int[] extThirdPartArray = {4, 2, 7, 3, 6};
    /**
     * Sort key for changeScrollGame's comparator: 0 default, 1 latest, 2 promo. It is passed to
     * GameView.getSort.
     */
    private int sortParameter = 0;
    /**
     * Reset to gameViewList.size() right after the list is cleared, so it always holds 0 in the
     * shown code.
     */
    private int staticGames = 0;
    private CustomProgressDialog progress;
    private MedialivePanel mediaLivePanel;
    private NicknamePanel nickNamePanel;
    /**
     * Screen size, filled in onViewCreated. Its width sets how far the dual-pane launch animation
     * slides.
     */
    private DisplayMetrics metrics;
    /**
     * Links of the last tapped game. startGame's first branch needs both of them to be non-empty.
     */
    private String linkFun = "";
    private String linkPlay = "";
    /**
     * Game id of the last tapped game. The reply receiver reads it to choose the isWirex extra,
     * and it is set right after startGame returns, before the broadcast reply can arrive.
     */
    private int gameId;
    /**
     * Request-type code that serverRequest and serverRequestNewMedialive compare against. It is
     * the only type either one handles.
     */
    private final int getMedialiveBJLobby = 0;

    public GameFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the root of fragment_game are
        // not applied from the container.
        View v =inflater.inflate(R.layout.fragment_game,null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is shown before any data loads and cannot be dismissed by touching outside.
        // onResume dismisses it once the grid list is rebuilt.
        progress = new CustomProgressDialog(getContext());
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        metrics = new DisplayMetrics();
        // The default display's size goes into metrics for the half-width slide in the reply
        // receiver.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Both receivers are registered in onResume and unregistered in onPause and onDestroy.

        if(HelperClass.isDualPane()) {
            // On dual pane the top bar's game button is disabled while this screen is shown.
            TopBarNavigation topBarNavigation = ((MainActivity)getActivity()).getTopBarNavigation();
            ((MainActivity)getActivity()).enableTopBarButton(topBarNavigation.getGameButton(),false);
        } else {
            TopBarNavigationCell topBarNavigationCell = (TopBarNavigationCell)getActivity().findViewById(R.id.top_bar_navigation);
        }

        homeLayout = (RelativeLayout)view.findViewById(R.id.game_frame);
        gameFilter = (GameFilter)view.findViewById(R.id.filter_game);
        nickNamePanel = (NicknamePanel)view.findViewById(R.id.nickname);
        mediaLivePanel = (MedialivePanel)view.findViewById(R.id.game_medialive);

        // Column count depends only on dual pane, which also hides the AAMS cell further down.
        int numeroColonne = HelperClass.isDualPane() ? 3 : 2;
        gridView = (RecyclerView) view.findViewById(R.id.game_grid_view);
        // The list is replaced as a whole, not item by item, so the grid's size does not depend on
        // the adapter contents.
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(new GridLayoutManager(getContext(), numeroColonne));
        gridView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.margin_4dp)));

        AamsView aamsView = (AamsView)view.findViewById(R.id.aams_layout_cell);
        aamsView.setVisibility(HelperClass.isDualPane() ? View.GONE : View.VISIBLE);

        // createView wires listeners that call changeScrollGame, which uses gameFilter and
        // adapter. gameFilter is set above, and adapter is set before any listener can fire.
        createView(view);

        // The adapter starts on gameViewList itself. refreshAdapter later switches it to the
        // filtered gameViewListTemp.
        adapter = new GameViewAdapter(getContext(),gameViewList);
        adapter.setOnGameClickListener(this);
        gridView.setAdapter(adapter);
    }

    /**
     * Handles "broadcastDismissProgress" by hiding the progress dialog if it is showing.
     */
    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            if(progress.isShowing()) progress.dismiss();
        }
    };

    /**
     * Handles the "broadcastGameRequest" reply to a launch message. The "responseProblem" extra
     * only hides the dialog, while "response" hides it and then either opens the nickname panel or
     * starts HTML5GameFragment.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            System.out.println("");
            Bundle b = intent.getExtras();
            if (b.containsKey("responseProblem")) {
                progress.dismiss();
            }
            if (b.containsKey("response")) {
                progress.dismiss();
                // While HelperClass says a nickname is needed, the game is not started; the
                // nickname panel's confirm sends the nickname request instead.
                if(HelperClass.isShowNickNamePanel()) {
                    showPanelChangeNickname();
                } else {
                    if(HelperClass.isDualPane()) {
                        // Slides aams_tab_layout left by half the screen width over 500 ms. On a
                        // 1200 px wide screen it moves from 0 to -600.
                        ObjectAnimator animation = ObjectAnimator.ofFloat(getActivity().findViewById(R.id.aams_tab_layout), "TranslationX", 0, -(metrics.widthPixels/2));
                        animation.setDuration(500);
                        animation.start();
                        AnimatorSet set = new AnimatorSet();
                        set.play(animation);
                        set.start();
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {}
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                Intent intent = new Intent(getContext(), HTML5GameFragment.class);
                                // Game id 230 gets isWirex "1" both as an intent extra and in
                                // HelperClass; any other game gets "0".
                                if(gameId == 230) {
                                    intent.putExtra("isWirex", "1");
                                    HelperClass.setRouletteWirex(1);
                                } else {
                                    intent.putExtra("isWirex", "0");
                                    HelperClass.setRouletteWirex(0);
                                }
                                startActivity(intent);
                            }
                            @Override
                            public void onAnimationCancel(Animator animator) {}
                            @Override
                            public void onAnimationRepeat(Animator animator) {}
                        });
                    } else {
                        // Single pane has no panel to slide, so the game opens at once with the
                        // same isWirex rule.
                        Intent intentRequest = new Intent(getContext(), HTML5GameFragment.class);
                        if(gameId == 230) {
                            intentRequest.putExtra("isWirex", "1");
                            HelperClass.setRouletteWirex(1);
                        } else {
                            intentRequest.putExtra("isWirex", "0");
                            HelperClass.setRouletteWirex(0);
                        }
                        startActivity(intentRequest);
                    }
                }
            }
        }
    };

    private void refreshAdapter() {
        // Fades the grid in, points the adapter at the filtered list and redraws all items.
        Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        gridView.startAnimation(an);
        adapter.setList(gameViewListTemp);
        adapter.setOnGameClickListener(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(GameView item, GameViewAdapter.ViewHolder holder) {
        // The dialog appears only when logged in. Logged-out launches end in a toast and
        // LoginFragment, so nothing would dismiss it.
        if(HelperClass.getLogged() == 1) progress.show();

        // The tapped game's own links, empty when it has none, so startGame checks only them.
        linkFun = item.getLinkFun();
        linkPlay = item.getLinkPlay();
        // The live lobby (HTML5GameFragment) plays the tapped game's streams from HelperClass.
        HelperClass.setLinkFun(linkFun);
        HelperClass.setLinkPlay(linkPlay);

        // Stored before startGame runs, so its log line and the later game screen read this game's
        // product and name.
        HelperClass.setProductId(item.getProductId());
        HelperClass.setGameName(item.getExtGameId());
        HelperClass.setCheck(check);

        // check is passed as it stands now, so the switch position at tap time picks fun or real
        // mode.
        startGame(item.getProductId(),item.getExtGameId(),item.getGameId(),check);
        gameId = item.getGameId();
    }

    /////////////////////////
    ///// FILTER LAYOUT /////
    /////////////////////////

    private void createView(View view){
        // Both labels are bold and painted with the gold shader from FontsOverride.
        TextView titleGame = (TextView)view.findViewById(R.id.title_game);
        TextView noCredit = (TextView)view.findViewById(R.id.no_credit_switch_text);
        titleGame.setTypeface(Typeface.DEFAULT_BOLD);
        noCredit.setTypeface(Typeface.DEFAULT_BOLD);
        titleGame.getPaint().setShader(FontsOverride.goldShader(getContext()));
        noCredit.getPaint().setShader(FontsOverride.goldShader(getContext()));
        Switch noCreditSwitch = (Switch)view.findViewById(R.id.no_credit_switch);
        // The switch starts off, matching check's initial value of 1.
        noCreditSwitch.setChecked(false);
        noCreditSwitch.setTextOn("");
        noCreditSwitch.setTextOff("");

        noCreditSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switch on sets mode 2, off sets mode 1.
                check = isChecked ? 2 : 1;

                // Every game gets the new visibility flag, then the grid is filtered again with the
                // current filters (gameViewListTemp is still empty if nothing was filtered yet).
                for(GameView g: gameViewList)
                    g.setVisible(isChecked);

                changeScrollGame(searchGameTitle);
            }
        });

        // Fills the button lists and sets their initial selection before any filter listener can
        // run.
        setButton(view);

        gameFilter.getEditSearch().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                searchGameTitle = s.toString();
                changeScrollGame(searchGameTitle);
            }
        });

        // The page indicator gets one page for each child of the pager.
        gameFilter.getControl().setNumPages(gameFilter.getPager().getChildCount());
        gameFilter.getPager().addOnScrollListener(new HorizontalPager.OnScrollListener() {
            @Override
            public void onScroll(int scrollX) {
                // Maps pager scroll to indicator position. For example, pageWidth 1000 with 3
                // pages gives length 3000; with a control 300 wide the ratio is 10, so scrollX
                // 1500 moves the indicator to 150. A control of width 0 yields a ratio of Infinity
                // or NaN, and the cast then gives 0.
                double pageWidth = gameFilter.getPager().getPageWidth();
                double pageCount = gameFilter.getPager().getChildCount();
                float length = (float) (pageWidth * pageCount);
                int controlWidth = gameFilter.getControl().getWidth();
                float ratioXToCont = length / controlWidth;
                int controlScrollX = (int) (scrollX / ratioXToCont);
                gameFilter.getControl().setPosition(controlScrollX);
            }

            @Override
            public void onViewScrollFinished(int currentPage) {
                gameFilter.getControl().setCurrentPage(currentPage);
                gameFilter.manageFilterButton();
                enableFilterButtons(true);
                disableLatestPromoFilterButtons(true);
                changeScrollGame(searchGameTitle);
            }
        });

    }

    private void createNewGridGameView(){
        // Rebuilds the full list from HelperClass. Each array item that passes controlRatio is
        // parsed into a new GameView, and an item whose parsing throws is skipped, leaving the
        // rest intact.
        gameViewList.clear();
        // Always 0 here, because the list was just cleared.
        staticGames = gameViewList.size();

        if(HelperClass.getArrayImageGame() != null) {
            for (int i = 0; i < HelperClass.getArrayImageGame().length(); i++) {
                try {
                    GameView gameView = new GameView();
                    // The same array index is read again for parsing, so the check and the
                    // attributes come from the same object.
                    if (controlRatio(HelperClass.getArrayImageGame().getJSONObject(i))) {
                        setGameAttribute(HelperClass.getArrayImageGame().getJSONObject(i), gameView);
                        gameViewList.add(gameView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Hides the dialog once the list is built, including when HelperClass holds no array.
        if(progress.isShowing()) progress.dismiss();
    }

    /**
     * Only empties the list and resets staticGames to 0, without reading HelperClass.
     */
    private void createGridGameView(){
        gameViewList.clear();
        staticGames = gameViewList.size();
    }

    /**
     * Sets every category button to the given selection state.
     */
    private void enableFilterButtons(boolean enable){
        for(RelativeLayout i : filterButtons)
            i.setSelected(enable);
    }

    /**
     * A true argument deselects latest and promo, and false selects them.
     */
    private void disableLatestPromoFilterButtons(boolean disable){
        for(RelativeLayout i : latestPromoButtons)
            i.setSelected(!disable);
    }

    private void setButton(View view){
        // Registration order matters only to the two lists; filtering reads each button directly
        // from gameFilter.
        filterButtons.add(gameFilter.getSlotButton());
        filterButtons.add(gameFilter.getTableButton());
        filterButtons.add(gameFilter.getCardButton());
        filterButtons.add(gameFilter.getLiveButton());
        latestPromoButtons.add(gameFilter.getLatestButton());
        latestPromoButtons.add(gameFilter.getPromoButton());
        // Initial state: all four categories selected, latest and promo off, which on page 0 shows
        // every category.
        enableFilterButtons(true);
        disableLatestPromoFilterButtons(true);

        setFilterListener(gameFilter.getSlotButton());
        setFilterListener(gameFilter.getTableButton());
        setFilterListener(gameFilter.getCardButton());
        setFilterListener(gameFilter.getLiveButton());

        // Selecting latest clears promo first and then toggles latest itself, so clicking a
        // selected latest leaves both off.
        gameFilter.getLatestButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameFilter.getPromoButton().setSelected(false);
                view.setSelected(!view.isSelected());
                changeScrollGame(searchGameTitle);
            }
        });

        // Mirrors the latest listener: clears latest, then toggles promo.
        gameFilter.getPromoButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameFilter.getLatestButton().setSelected(false);
                view.setSelected(!view.isSelected());
                changeScrollGame(searchGameTitle);
            }
        });

        // Dual pane shows the filter at its content height with no collapse control.
        if(HelperClass.isDualPane()){
            gameFilter.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Measured first so that getMeasuredHeight gives the height to animate to when the
            // filter opens from 0.
            gameFilter.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            gameFilter.filterAnimation(0, gameFilter.getMeasuredHeight());

            final ImageView searchFilter = (ImageView)view.findViewById(R.id.search_filter);
            searchFilter.setVisibility(View.VISIBLE);
            searchFilter.setImageResource(R.drawable.lente_ricerca);
            searchFilter.setSelected(true);
            // The magnifier's selected state tracks whether the filter is open: a click on an open
            // filter animates it to 0 with the off icon, and a click on a closed one animates it
            // back open.
            searchFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameFilter.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if(searchFilter.isSelected()) {
                        gameFilter.filterAnimation(gameFilter.getMeasuredHeight(),0);
                        searchFilter.setImageResource(R.drawable.lente_ricerca_off);
                        searchFilter.setSelected(false);
                    } else {
                        gameFilter.filterAnimation(0, gameFilter.getMeasuredHeight());
                        searchFilter.setImageResource(R.drawable.lente_ricerca);
                        searchFilter.setSelected(true);
                    }
                }
            });
        }
    }

    /**
     * Each category button toggles only itself and then filters again. Several categories can be
     * on at once.
     */
    private void setFilterListener(final RelativeLayout button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button.setSelected(!button.isSelected());
                changeScrollGame(searchGameTitle);
            }
        });
    }

    /////////////////
    ///// UTILS /////
    /////////////////

    public void setGameAttribute(JSONObject jsonObject, GameView gameGridView){
        try {
            if(jsonObject.has("category") && jsonObject.getJSONObject("category").has("id"))
                gameGridView.setCategoryId(jsonObject.getJSONObject("category").getInt("id"));

            if(jsonObject.has("id"))
                gameGridView.setGameId(jsonObject.getInt("id"));

            if(jsonObject.has("family") && jsonObject.getJSONObject("family").has("id"))
                gameGridView.setFamilyId(jsonObject.getJSONObject("family").getInt("id"));

            if(jsonObject.has("ext_product_id")) gameGridView.setProductId(jsonObject.getInt("ext_product_id"));

            if(jsonObject.has("family") && jsonObject.getJSONObject("family").has("name"))
                gameGridView.setFamilyName(jsonObject.getJSONObject("family").getString("name"));

            if(jsonObject.has("name")) gameGridView.setTitleGame(jsonObject.getString("name"));

            if(jsonObject.has("thumbnail")) gameGridView.setGameImg(jsonObject.getString("thumbnail"));

            if(jsonObject.has("ext_game_id")) gameGridView.setExtGameId(jsonObject.getString("ext_game_id"));

            // Links are kept only for ext_product_id 8; other products get empty links, so
            // startGame's first branch can match only product 8. If link_fan is present but
            // ext_product_id is missing, getInt throws and the remaining fields are left unset.
            if(jsonObject.has("link_fan") && jsonObject.getInt("ext_product_id") == 8) {
                gameGridView.setLinkFun(jsonObject.getString("link_fan"));
            } else {
                gameGridView.setLinkFun("");
            }

            if(jsonObject.has("link_play") && jsonObject.getInt("ext_product_id") == 8) {
                gameGridView.setLinkPlay(jsonObject.getString("link_play"));
            } else {
                gameGridView.setLinkPlay("");
            }

            // The sort, promo_sort and latest_sort values feed changeScrollGame's three sort keys,
            // and promo_sort and latest_sort above 0 mark a game for isSortActive.
            if(jsonObject.has("sort")) gameGridView.setSort(jsonObject.getInt("sort"));

            if(jsonObject.has("promo_sort")) gameGridView.setPromoSort(jsonObject.getInt("promo_sort"));

            if(jsonObject.has("latest_sort")) gameGridView.setLatestSort(jsonObject.getInt("latest_sort"));

            if(jsonObject.has("ext_third_part")) gameGridView.setExtThirdPart(jsonObject.getInt("ext_third_part"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether a game appears on this device. The text of "ratio" is parsed; if it is an
     * object it needs enabled 1, os not "ios", and device not "phone" on dual pane or not "tablet"
     * on single pane. Otherwise the text must contain "16:9" or "4:3". For example,
     * {"enabled":1,"os":"android","device":"tablet"} passes only on dual pane.
     */
    public boolean controlRatio(JSONObject jsonObject){
        try {
            if (jsonObject.has("ratio")) {
                Object json = new JSONTokener(jsonObject.getString("ratio")).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject jsonRatio = new JSONObject(jsonObject.getString("ratio"));
                    if (jsonRatio.has("enabled")) {
                        // A missing os or device key throws here, and the catch then makes the
                        // result false.
                        if (jsonRatio.getInt("enabled") == 1 && !jsonRatio.getString("os").equals("ios")) {
                            if (HelperClass.isDualPane() && !jsonRatio.getString("device").equals("phone"))
                                return true;
                            else if (!HelperClass.isDualPane() && !jsonRatio.getString("device").equals("tablet"))
                                return true;
                        }
                    }
                } else {
                    if (jsonObject.getString("ratio").contains("16:9") || jsonObject.getString("ratio").contains("4:3"))
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when ratio is absent, fails a test or cannot be read.
        return false;
    }

    /**
     * Routes a tap to a start method. The branch order matters: product 8 with both links takes
     * the first branch, and product 8 without them falls into the second, because 8 is also listed
     * there. The game-id branch is reached only by products not in that list, and everything else
     * goes to startGame2 with buy-in "0".
     */
    public void startGame(final int productId, final String extGameId, final int gameId, int check) {
        System.out.println("GameFragment.startGame" + " productId " + HelperClass.getProductId() + " - gameName " + HelperClass.getGameName() + " - extGameId " + extGameId + " - gameId " + gameId);

        // The only branch that sets the video flag to 1; every other branch that starts a game
        // resets it to 0.
        if((productId == 8) && !linkFun.isEmpty() && !linkPlay.isEmpty()) {
            startGameWithNameWirex(extGameId,productId,check);
            HelperClass.setVideoWirex(1);
        }
        else if(productId == 6 || productId == 4 || productId == 9 || productId == 8 || productId == 5 || productId == 10 || productId == 12 || productId == 13 || productId == 15) {
            startGameWithName(extGameId,productId,check);
            HelperClass.setVideoWirex(0);
        }
        else if(extGameId.equals("N368") || extGameId.equals("N369") || gameId == 369 || gameId == 132 || gameId == 300 || gameId == 392) {
            // For these games mode 2 is refused with a toast after the dialog is hidden.
            if(check == 2) {
                progress.dismiss();
                Toast.makeText(getContext(), "Attenzione. Al momento non è disponibile la versione fun di questo gioco", Toast.LENGTH_LONG).show();
            } else {
                // External id "301" is fetched from the new lobby URL through Volley; other ids
                // send a launch message right away.
                if(extGameId.equals("301")) {
                    serverRequestNewMedialive(getMedialiveBJLobby, HelperClass.getNewMedialiveBJLobbyUrl(),productId,check);
                } else {
                    if(progress.isShowing()) progress.dismiss();
                    startNewGame2(extGameId,productId,check);
                }
                HelperClass.setVideoWirex(0);
            }
        } else {
            startGame2(gameId, productId, check, "0");
            HelperClass.setVideoWirex(0);
        }
    }

    /**
     * Sends the launch message for the product 8 path. It is reached from startGame only for
     * product 8, so mode 2 is always refused here with a toast.
     */
    public void startGameWithNameWirex(String gameName, int productId, int check) {
        if(HelperClass.getLogged() == 1) {
            if(check == 2 && productId == 8) {
                progress.dismiss();
                Toast.makeText(getContext(), "Attenzione. Al momento non è disponibile la versione fun di questo gioco", Toast.LENGTH_LONG).show();
            } else {
                // The product is recorded in HelperClass's current products before the message is
                // sent.
                HelperClass.getCurrentGameProducts().add(productId);
                try {
                    // Builds {action:get_data, token, page:fe_user_player_info,
                    // content:[{type:get_game_data, data:{game_id, product_id, mode, buy_in:0,
                    // is_mobile:1}}], message_id:mobile, domain, callback_id}. A JSON error is
                    // printed and nothing is sent.
                    JSONObject jsonData = new JSONObject();
                    JSONObject jsonDataTot = new JSONObject();
                    JSONArray content = new JSONArray();
                    JSONObject msgJson = new JSONObject();
                    jsonData.put("game_id", gameName);
                    jsonData.put("product_id", productId);
                    jsonData.put("mode", check);
                    jsonData.put("buy_in", 0);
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
                    msgJson.put("callback_id", kCBGameStart);
                    String msg = msgJson.toString();
                    sendGameIntent(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Logged out: toast, then LoginFragment goes into right_side on dual pane or left_side
            // otherwise.
            Toast.makeText(getContext(), "Attenzione. Per lanciare il gioco devi prima aver effettuato il login", Toast.LENGTH_LONG).show();
            int resId = (HelperClass.isDualPane()) ? R.id.right_side : R.id.left_side;
            ((MainActivity)getActivity()).showFragment(new LoginFragment(),resId,false);
        }
    }

    /**
     * Same message as startGameWithNameWirex, with game_id as the external name string. In mode 2,
     * product 9 is refused outright, and product 10 gets a toast pointing to the in-game trial
     * instead.
     */
    public void startGameWithName(String gameName, int productId, int check) {
        if(HelperClass.getLogged() == 1) {
            if(check == 2 && productId == 9) {
                progress.dismiss();
                Toast.makeText(getContext(), "Attenzione. Al momento non è disponibile la versione fun di questo gioco", Toast.LENGTH_LONG).show();
            } else if(check == 2 && productId == 10) {
                progress.dismiss();
                Toast.makeText(getContext(), "Attenzione. La modalità fun è presente all'interno del gioco premendo il tasto Prova", Toast.LENGTH_LONG).show();
            } else {
                HelperClass.getCurrentGameProducts().add(productId);
                try {
                    JSONObject jsonData = new JSONObject();
                    JSONObject jsonDataTot = new JSONObject();
                    JSONArray content = new JSONArray();
                    JSONObject msgJson = new JSONObject();
                    jsonData.put("game_id", gameName);
                    jsonData.put("product_id", productId);
                    jsonData.put("mode", check);
                    jsonData.put("buy_in", 0);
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
                    msgJson.put("callback_id", kCBGameStart);
                    String msg = msgJson.toString();
                    sendGameIntent(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(getContext(), "Attenzione. Per lanciare il gioco devi prima aver effettuato il login", Toast.LENGTH_LONG).show();
            int resId = (HelperClass.isDualPane()) ? R.id.right_side : R.id.left_side;
            ((MainActivity)getActivity()).showFragment(new LoginFragment(),resId,false);
        }
    }

    /**
     * Same message shape, except game_id is numeric and buy_in is the given string. startGame
     * passes "0", and the live buy-in panel passes the entered amount.
     */
    public void startGame2(int gameId, int productId, int check, String buyIn) {
        if(HelperClass.getLogged() == 1) {
            HelperClass.getCurrentGameProducts().add(productId);
            try {
                JSONObject jsonData = new JSONObject();
                JSONObject jsonDataTot = new JSONObject();
                JSONArray content = new JSONArray();
                JSONObject msgJson = new JSONObject();
                // Game id 230 is sent as the string "wirex" instead of its number.
                if(gameId == 230) {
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
                msgJson.put("callback_id", kCBGameStart);
                String msg = msgJson.toString();
                sendGameIntent(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "Attenzione. Per lanciare il gioco devi prima aver effettuato il login", Toast.LENGTH_LONG).show();
            int resId = (HelperClass.isDualPane()) ? R.id.right_side : R.id.left_side;
            ((MainActivity)getActivity()).showFragment(new LoginFragment(),resId,false);
        }
    }

    /**
     * Message for the game-id branch of startGame. It has no buy_in key, and its callback_id is
     * the number 3, not the string "3" used elsewhere.
     */
    public void startNewGame2(String gameId, int productId, int check) {
        if(HelperClass.getLogged() == 1) {
            HelperClass.getCurrentGameProducts().add(productId);
            try {
                JSONObject jsonData = new JSONObject();
                JSONObject jsonDataTot = new JSONObject();
                JSONArray content = new JSONArray();
                JSONObject msgJson = new JSONObject();

                jsonData.put("game_id", gameId);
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "Attenzione. Per lanciare il gioco devi prima aver effettuato il login", Toast.LENGTH_LONG).show();
            int resId = (HelperClass.isDualPane()) ? R.id.right_side : R.id.left_side;
            ((MainActivity)getActivity()).showFragment(new LoginFragment(),resId,false);
        }
    }

    /**
     * Broadcasts the message under the "gameFragment" extra to the "customService" action.
     * setPackage limits delivery to receivers in this app's package.
     */
    private void sendGameIntent(String msg) {
        Intent intentCustom = new Intent("customService");
        intentCustom.putExtra("gameFragment", msg);
        intentCustom.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("gameIntent");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers are active only between onResume and onPause, so replies that arrive while the
        // fragment is paused are not handled here.
        getActivity().registerReceiver(broadcastReceiver,new IntentFilter("broadcastGameRequest"));
        getActivity().registerReceiver(broadcastReceiverDismissProgress,new IntentFilter("broadcastDismissProgress"));
        // The list is rebuilt from HelperClass on every resume, which picks up a newer game array.
        createNewGridGameView();
        if(progress!=null && progress.isShowing()) progress.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();

        // An IllegalArgumentException saying the receiver is not registered is absorbed; any other
        // one is rethrown.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e) {
            if(!e.getMessage().contains("Receiver not registered")) {
                throw e;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onPause has usually unregistered both receivers already, so these calls throw "Receiver
        // not registered", which the catch absorbs.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e) {
            if(!e.getMessage().contains("Receiver not registered")) {
                throw e;
            }
        }
    }

    /**
     * Recomputes the grid: picks the sort key, sorts the full list in place, keeps the games that
     * pass every test and refreshes the adapter. For example, on page 0 with latest on and "roul"
     * typed, it keeps games with latestSort above 0 whose title contains "roul", in latest order,
     * whatever their category.
     */
    private void changeScrollGame(String keyText){
        gameViewListTemp.clear();

        // Latest and promo count only on page 0; provider pages always use the default sort.
        if(gameFilter.getControl().getCurrentPage() == 0){
            if(gameFilter.getLatestButton().isSelected()){
                sortParameter = 1;
            } else if(gameFilter.getPromoButton().isSelected()){
                sortParameter = 2;
            } else {
                sortParameter = 0;
            }
        } else {
            sortParameter = 0;
        }

        // Ascending order by the chosen key, compared by subtraction.
        Collections.sort(gameViewList, new Comparator<GameView>() {
            @Override
            public int compare(GameView first, GameView second) {
                return first.getSort(sortParameter) - second.getSort(sortParameter);
            }
        });

        for(int k=0; k<gameViewList.size(); k++) {
            // A game is kept when it passes isSortActive or filterButtonGame, its lowercased title
            // contains the lowercased text, and either the page is 0 or its extThirdPart matches
            // the page's entry in extThirdPartArray.
            if((isSortActive(gameViewList.get(k)) || filterButtonGame(gameViewList.get(k))) && gameViewList.get(k).getTitleGame().toLowerCase().contains(keyText.toLowerCase()) && (gameFilter.getControl().getCurrentPage() == 0 || extThirdPartArray[gameFilter.getControl().getCurrentPage()-1] == gameViewList.get(k).getExtThirdPart()))
                gameViewListTemp.add(gameViewList.get(k));
        }

        refreshAdapter();
    }

    /**
     * Category test, used only on provider pages or on page 0 when neither latest nor promo is on.
     * A category id outside 1 to 4 never passes it.
     */
    private boolean filterButtonGame(GameView game){
        int kGCSlot = 1;
        int kGCTable = 2;
        int kGCCard = 3;
        int kGCLive = 4;

        if(gameFilter.getControl().getCurrentPage() > 0 || (!gameFilter.getLatestButton().isSelected() && !gameFilter.getPromoButton().isSelected())) {
            if(gameFilter.getLiveButton().isSelected() && game.getCategoryId() == kGCLive)
                return true;
            else if(gameFilter.getTableButton().isSelected() && game.getCategoryId() == kGCTable)
                return true;
            else if(gameFilter.getSlotButton().isSelected() && game.getCategoryId() == kGCSlot)
                return true;
            else if(gameFilter.getCardButton().isSelected() && game.getCategoryId() == kGCCard)
                return true;
        }

        return false;
    }

    /**
     * True only on page 0 when latest is on and the game's latestSort is above 0, or when promo is
     * on and its promoSort is above 0. && binds tighter than ||, which pairs each toggle with its
     * own sort field.
     */
    private boolean isSortActive(GameView game){
        if(gameFilter.getControl().getCurrentPage() == 0 && (gameFilter.getLatestButton().isSelected() && game.getLatestSort()>0 || gameFilter.getPromoButton().isSelected() && game.getPromoSort()>0))
            return true;

        return false;
    }

    public int getGameViewListSize(){
        return gameViewList.size();
    }

    /**
     * Returns the count recorded when the list was last cleared.
     */
    public int getStaticGames(){
        return staticGames;
    }

    /**
     * Shows the buy-in panel for a live game and disables the home layout while it is open.
     * Confirm stays disabled until the amount field has text; closing re-enables the layout,
     * resets the fields and hides the dialog.
     */
    private void showCassaCasinoLive(final int gameId, final int productId, final int check, final String extGameId) {
        System.out.println("gameId " + gameId + " productId " + productId + " extGameId " + extGameId);

        progress.dismiss();
        if(HelperClass.getLogged() == 1) {
            ((MainActivity)getActivity()).enableDisableView(homeLayout,false);
            mediaLivePanel.setVisibility(View.VISIBLE);
            mediaLivePanel.getConferma().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).enableDisableView(homeLayout, true);
                    mediaLivePanel.setVisibility(View.GONE);
                    progress.show();

                    // Joins the amount and cents fields with a dot, so "10" and "50" give "10.50".
                    // Both fields are then reset to "" and "00".
                    String buyIn = mediaLivePanel.getAmount().getImporto().getText().toString() + "." + mediaLivePanel.getAmount().getCentesimi().getText().toString();
                    mediaLivePanel.getAmount().setImporto("");
                    mediaLivePanel.getAmount().setCentesimi("00");
                    // External id "301" goes to the lobby request with the amount; any other id
                    // must parse as an int for startGame2.
                    if(extGameId.equals("301")) serverRequest(getMedialiveBJLobby, HelperClass.getMedialiveBJLobbyUrl(), buyIn, productId, check);
                    else startGame2(Integer.parseInt(extGameId),productId,check, buyIn);
                }
            });
            mediaLivePanel.getChiudi().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)getActivity()).enableDisableView(homeLayout,true);
                    mediaLivePanel.setVisibility(View.GONE);
                    mediaLivePanel.getAmount().setImporto("");
                    mediaLivePanel.getAmount().setCentesimi("00");
                    if(progress.isShowing()) progress.dismiss();
                }
            });

            mediaLivePanel.getConferma().setEnabled(false);
            mediaLivePanel.getAmount().getImporto().addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void afterTextChanged(Editable s) {
                    mediaLivePanel.getConferma().setEnabled(!(TextUtils.isEmpty(s)));
                }
            });
        } else {
            Toast.makeText(getContext(), "Attenzione. Per lanciare il gioco devi prima aver effettuato il login", Toast.LENGTH_LONG).show();
            int resId = (HelperClass.isDualPane()) ? R.id.right_side : R.id.left_side;
            ((MainActivity)getActivity()).showFragment(new LoginFragment(),resId,false);
        }
    }

    /**
     * Fetches the lobby page with a new request queue on each call. On success the raw response,
     * amount, product and mode go to HTML5GameFragment; on error the dialog is hidden and a toast
     * is shown.
     */
    private void serverRequest(final int typeRequest, final String url, final String amount, final int productId, final int check) {
        try {
            RequestQueue queue = Volley.newRequestQueue(getContext());
            if(typeRequest == getMedialiveBJLobby) {
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Intent intent = new Intent(getContext(), HTML5GameFragment.class);
                            intent.putExtra("processMedialiveBJLobby", response);
                            intent.putExtra("processMedialiveBJLobbyAmount", amount);
                            intent.putExtra("productId", productId);
                            intent.putExtra("check", check);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(progress.isShowing()) progress.dismiss();
                        Toast.makeText(getContext(), "Attenzione. Al momento il gioco non è disponibile!", Toast.LENGTH_LONG).show();
                    }
                });

                queue.add(stringRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Logged-in only. Fetches the new lobby page and hides the dialog as soon as the response
     * arrives, and opens HTML5GameFragment only when the response's "done" reads "true".
     * Otherwise, or on a network error, a toast is shown; a response that does not parse is only
     * printed.
     */
    private void serverRequestNewMedialive(final int typeRequest, final String url, final int productId, final int check) {
        if(HelperClass.getLogged() == 1) {
            try {
                RequestQueue queue = Volley.newRequestQueue(getContext());
                if (typeRequest == getMedialiveBJLobby) {
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (progress.isShowing())
                                    progress.dismiss();

                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("done").equals("true")) {
                                    Intent intent = new Intent(getContext(), HTML5GameFragment.class);
                                    intent.putExtra("processNewMedialiveBJLobby", response);
                                    intent.putExtra("productId", productId);
                                    intent.putExtra("check", check);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getContext(), "Attenzione. Al momento il gioco non è disponibile!", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progress.isShowing())
                                progress.dismiss();
                            Toast.makeText(getContext(), "Attenzione. Al momento il gioco non è disponibile!", Toast.LENGTH_LONG).show();
                        }
                    });

                    queue.add(stringRequest);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "Attenzione. Per lanciare il gioco devi prima aver effettuato il login", Toast.LENGTH_LONG).show();
            int resId = (HelperClass.isDualPane()) ? R.id.right_side : R.id.left_side;
            ((MainActivity)getActivity()).showFragment(new LoginFragment(),resId,false);
        }
    }

    /**
     * Shows the nickname panel over a disabled home layout. Confirm stays enabled only while
     * checkInputText accepts the text; on confirm the nickname is stored in HelperClass, the field
     * is cleared and the nickname request is broadcast with the dialog showing.
     */
    private void showPanelChangeNickname() {
        progress.dismiss();
        if(HelperClass.getLogged() == 1) {
            ((MainActivity)getActivity()).enableDisableView(homeLayout,false);
            nickNamePanel.setVisibility(View.VISIBLE);
            nickNamePanel.getConferma().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)getActivity()).enableDisableView(homeLayout,true);
                    nickNamePanel.setVisibility(View.GONE);
                    progress.show();

                    String nickName = nickNamePanel.getNickname().getNicknameEditText().getText().toString();
                    nickNamePanel.getNickname().setNicknameEditText("");
                    HelperClass.setNickName(nickName);
                    getConfermaNickname();
                }
            });
            nickNamePanel.getChiudi().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)getActivity()).enableDisableView(homeLayout,true);
                    nickNamePanel.setVisibility(View.GONE);
                    nickNamePanel.getNickname().setNicknameEditText("");
                    if(progress.isShowing()) progress.dismiss();
                }
            });

            nickNamePanel.getConferma().setEnabled(false);
            nickNamePanel.getNickname().getNicknameEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void afterTextChanged(Editable s) {
                    if(TextUtils.isEmpty(s)) {
                        nickNamePanel.getConferma().setEnabled(false);
                    } else if(checkInputText(s.toString())) {
                        nickNamePanel.getConferma().setEnabled(true);
                    } else {
                        nickNamePanel.getConferma().setEnabled(false);
                    }
                }
            });
        } else {
            Toast.makeText(getContext(), "Attenzione. Per lanciare il gioco devi prima aver effettuato il login", Toast.LENGTH_LONG).show();
            int resId = (HelperClass.isDualPane()) ? R.id.right_side : R.id.left_side;
            ((MainActivity)getActivity()).showFragment(new LoginFragment(),resId,false);
        }
    }

    /**
     * Accepts 6 to 25 ASCII letters or digits: "abc12" fails on length, "mario_1" fails on the
     * underscore, and "player2024" passes. As a side effect it sets or clears the field's error
     * text.
     */
    private boolean checkInputText(String nickname) {
        int minValue = 6;
        int maxValue = 25;
        String regex = "^[a-zA-Z0-9]*$";
        boolean flag = (nickname.length() >= minValue && nickname.length() <= maxValue && nickname.matches(regex));

        if(!flag) {
            nickNamePanel.getNickname().setNicknameError("Il tuo nickname deve contenere da 6 a 25 caratteri (lettere e/o numeri)");
        } else {
            nickNamePanel.getNickname().clearNicknameError();
        }

        return flag;
    }

    /**
     * Broadcasts a "goto" message for page fe_index under the "confermaNickname" extra, with
     * callback_id "confermaNickname", to the app's own "customService" receivers.
     */
    public void getConfermaNickname() {
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try {
            contentJson.put("action", "goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_index");
            contentJson.put("content", "");
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "confermaNickname");
            msg = contentJson.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Intent intentCustom = new Intent("customService");
        intentCustom.putExtra("confermaNickname", msg);
        intentCustom.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("confermaNickname");
    }

    /**
     * Opens VideoActivity with a fixed stream address, an empty second argument and the given url
     * as the last argument.
     */
    private void startWirexPlayer(String url) {
        // Start Wirex Player
        VideoActivity.start(getContext(), "rtmp://cdn.stream.example/live/puntobanco1_stream","",url);
    }

}
