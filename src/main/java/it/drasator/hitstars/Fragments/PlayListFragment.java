/*
 * Shows the user's game-session list in pages of 25 rows, with a filter panel for product, game,
 * date range and two code fields. Requests go out as "customService" broadcasts carrying a JSON
 * message, and replies come back through three receivers registered in onResume. readMessageList
 * turns a reply into PlayListRowView rows; getProductGroup then rebuilds the product filter from
 * the stored user play-list reply, and addItem fills the display text and rebuilds the page
 * buttons. The fields numRows, pageButtonSelected, position, prPos, gPos and the date and code
 * strings are shared by the filter handlers, the page buttons and the request builders. A progress
 * dialog stays up from each request until pageCreation, an empty reply or the dismiss broadcast
 * closes it.
 */
package it.drasator.hitstars.Fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.drasator.hitstars.Adapter.PlayListAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.CustomDatePicker;
import it.drasator.hitstars.Object.CustomNumberPicker;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.Object.PlayListRowView;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener of its own PlayListAdapter, so a tapped row opens an
 * InfoPlaylistFragment built from that row's data.
 */
public class PlayListFragment extends Fragment implements PlayListAdapter.OnPlaylistClickListener {


    /**
     * Root container moved by sideAnimation. It slides in from the right when the view is created
     * and out to the left before the fragment is removed.
     */
    private RelativeLayout mContainer;
    private TextView filtroText;
    private ImageView filtroButton,findButton;
    private ConstraintLayout filterLayout;
    private LinearLayout pagination;
    private CustomProgressDialog progress;
    /**
     * Most recent AnimatorSet made by sideAnimation. The back button attaches its end listener to
     * it, so sideAnimation must run first to replace it.
     */
    private AnimatorSet set;
    private PlayListAdapter adapter;
    /**
     * Total row count from the latest reply's num_rows, not the size of the current page. It sets
     * how many page buttons exist.
     */
    private int numRows=0;

    /**
     * Rows of the current page only. readMessageList clears and refills it, the adapter shares it
     * by reference, and buildFragment indexes it by adapter position.
     */
    private ArrayList<PlayListRowView> playListRowList = new ArrayList<>();

    private Button productButton,gameButton,dateStartButton,dateEndButton;
    private EditText sessionAamsButton,ticketAamsButton;

    /**
     * Game and product names handed to CustomNumberPicker. arrayGioco keeps its earlier contents
     * if building a new one throws.
     */
    private String [] arrayGioco;
    private String [] arrayProdotto;

    /**
     * Parallel lists: index i of a name list and index i of its id list describe the same product
     * or game, so one picker value indexes both.
     */
    private List<String> filterNamePrList = new ArrayList<>();
    private List<String> filterIdPrList = new ArrayList<>();
    private List<String> filterNameGList = new ArrayList<>();
    private List<String> filterIdGList = new ArrayList<>();

    /**
     * Page buttons in global page order, with each button's id equal to its index, plus the rows
     * of ten buttons that pageCreation swaps into the pagination bar.
     */
    private List<Button> pageButtonList = new ArrayList<>();
    private List<LinearLayout> pageButtonLayoutList = new ArrayList<>();
    private Button moreButton;
    private Button lessButton;
    /**
     * Zero-based index of the page last requested, counted across all rows. It picks which button
     * in pageButtonList is highlighted.
     */
    private int pageButtonSelected =0;
    /**
     * Index of the row of ten page buttons now on show, changed by the more and less buttons. It
     * is separate from pageButtonSelected, so browsing rows sends no request.
     */
    private int position = 0;
    /**
     * Rows per page: page p asks for rows from 25 * p to 25 * (p + 1).
     */
    private static int NUM_ROWS = 25;

    /**
     * Indexes into filterIdPrList and filterIdGList of the chosen product and game, where -1 means
     * nothing is chosen. Choosing a product puts gPos back to -1, because the game list is rebuilt
     * for that product.
     */
    private int prPos = -1;
    private int gPos = -1;

    /**
     * Filter values sent with filtered requests. The date picker sets the two dates as
     * year-month-day with a two-digit month and day. The codes are copied from the text fields
     * when the find button is tapped. A null value is left out of the request.
     */
    private String DataFromIntent =null;
    private String DataToIntent =null;
    private String SessionAamsIntent = null;
    private String TicketAamsIntent = null;
    /**
     * Two-digit day and month text from the latest date picker confirm, used for both the button
     * label and the request date.
     */
    private String giorno;
    private String mese;

    /**
     * The products.data object of the stored user play-list reply, keyed by product id.
     * getProductGroup sets it, and createTypePickerArray reads each product's game entries from
     * it.
     */
    private JSONObject data ;
    /**
     * Whether the filter panel is expanded. The flip animation reads it to resize the panel after
     * the panel's content changes.
     */
    private boolean filtroIsOpen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_list, null);
    }

    /**
     * Builds the UI state only. Data is requested in onResume, after the receivers are registered.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog covers the screen until the first page arrives, and touching outside it
        // cannot close it.
        progress = new CustomProgressDialog(getContext());
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // Filter state is reset each time the view is built, so a new view starts with no product,
        // game, dates or codes chosen.
        prPos = -1;
        gPos = -1;
        DataFromIntent = null;
        DataToIntent = null;
        SessionAamsIntent = null;
        TicketAamsIntent = null;

        // INITIALIZATION
        mContainer = (RelativeLayout) view.findViewById(R.id.playlist_container);
        // Measuring first gives a width to start from, so the container enters from just past the
        // right edge while its alpha fades from 0 to 1.
        mContainer.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sideAnimation(mContainer.getMeasuredWidth(), 0, 0, 1);

        pagination = view.findViewById(R.id.playlist_pagination_layout);
        filterLayout = view.findViewById(R.id.playlist_filter_layout);
        final TextView title = (TextView) view.findViewById(R.id.playlist_title);
        final TextView dataText = (TextView) view.findViewById(R.id.data_playlist_text);
        final TextView gameText = (TextView) view.findViewById(R.id.game_playlist_text);
        final TextView amountText = (TextView) view.findViewById(R.id.amount_playlist_text);
        final TextView buttonText = (TextView) view.findViewById(R.id.button_playlist_text);
        filtroText = view.findViewById(R.id.playlist_filter_text);
        filtroButton = view.findViewById(R.id.playlist_filtro_button);
        findButton = view.findViewById(R.id.playlist_find_button);
        moreButton = view.findViewById(R.id.playlist_more_ten_button);
        lessButton = view.findViewById(R.id.playlist_less_ten_button);
        productButton = view.findViewById(R.id.playlist_product_button);
        gameButton = view.findViewById(R.id.playlist_game_button);
        dateStartButton = view.findViewById(R.id.playlist_date_start_button);
        dateEndButton = view.findViewById(R.id.playlist_date_end_button);
        sessionAamsButton = view.findViewById(R.id.playlist_session_aaams_edit);
        ticketAamsButton = view.findViewById(R.id.playlist_ticket_aaams_edit);
        ImageView backButton = (ImageView)  view.findViewById(R.id.playlist_back_button);
        // Back slides the container left by its own width while fading it out. It asks
        // MainActivity to pop this fragment only when that animation ends, so the exit is seen
        // before removal.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContainer.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                sideAnimation(0, -mContainer.getMeasuredWidth(), 1, 0);
                // The listener goes on the set just made by sideAnimation. Adding it right after
                // start is in time because the set runs for 300 ms.
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ((MainActivity)getActivity()).removeFragmentFromStack();

                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        });

        // SET LIST
        adapter = new PlayListAdapter(getContext(), playListRowList);
        // The adapter reports row clicks to onItemClick. It shares playListRowList, which
        // refreshAdapter hands back after each reload.
        adapter.setOnPlaylistClickListener(this);
        RecyclerView playListView = (RecyclerView) view.findViewById(R.id.playlist_list);
        playListView.setHasFixedSize(true);
        playListView.setLayoutManager(new LinearLayoutManager(getContext()));
        playListView.setAdapter(adapter);

        // Column headers get a gold shader from FontsOverride on their text paint.
        dataText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        gameText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        amountText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        buttonText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        filtroText.setText(getString(R.string.filter_disabled));

        title.setTypeface(Typeface.DEFAULT_BOLD);
        dataText.setTypeface(Typeface.DEFAULT_BOLD);
        gameText.setTypeface(Typeface.DEFAULT_BOLD);
        amountText.setTypeface(Typeface.DEFAULT_BOLD);
        buttonText.setTypeface(Typeface.DEFAULT_BOLD);

        // Both date buttons open a date picker, and the last argument routes the picked date to
        // DataFromIntent for the start button and to DataToIntent for the end button. The product
        // button is wired later in getProductGroup, once its names are known, and the game button
        // only after a product is chosen.
        setFilterButtonController(dateStartButton,true, null,0, null,true);
        setFilterButtonController(dateEndButton, true,null,0, null,false);

        // Typing in either code field enables the find button.
        setEditTextListener(sessionAamsButton);
        setEditTextListener(ticketAamsButton);

        //-----------------------------------------------------------------------------------------------------------------------------------------------------------
        //-----------------------------------------------------------------FILTER----------------------------------------------------------------------------
        //-----------------------------------------------------------------------------------------------------------------------------------------------------------
        filtroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel toggles between its measured content height and zero, and the icon
                // follows the state.
                filterLayout.measure(ConstraintLayout.LayoutParams.MATCH_PARENT, 1);
                if(filtroIsOpen) {
                    filtroButton.setImageResource(R.drawable.filtro_off);
                    filterAnimation(filterLayout.getMeasuredHeight(), 0);
                    filtroIsOpen = false;
                }else {
                    filtroButton.setImageResource(R.drawable.filtro_on);
                    filterAnimation(0, filterLayout.getMeasuredHeight());
                    filtroIsOpen = true;
                }
            }
        });
    }

    /**
     * Receivers are registered here and removed in onPause, so replies reach the fragment only
     * while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("broadcastPlayList"));
        getActivity().registerReceiver(broadcastReceiverFiltered, new IntentFilter("broadcastPlayListFiltered"));
        getActivity().registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));
        // Each resume reloads the unfiltered first page. The user play-list request is sent before
        // the page request because readMessageList looks up product names in its stored reply.
        pageButtonSelected = 0;
        position = 0;
        sendUserPlayListIntent();
        sendPlayListIntent(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onDestroy repeats this unregistering after onPause has already done it, so a "Receiver
        // not registered" IllegalArgumentException is expected and swallowed. Any other
        // IllegalArgumentException is rethrown.
        try{
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverFiltered);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e){
            if (e.getMessage().contains("Receiver not registered")) {

                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same as in onPause. When the receivers are already gone, the first call throws and the
        // remaining calls in this try do not run.
        try{
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverFiltered);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e){
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------ADAPTER ITEM--------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    private void refreshAdapter(){
        // Hands the list reference back and redraws every row. readMessageList calls it right
        // after clearing, so the old page disappears before parsing starts.
        adapter.setList(playListRowList);
        adapter.notifyDataSetChanged();
    }
    /**
     * Derives the three display strings of each row from its raw fields, then redraws and rebuilds
     * pagination. filtered is passed on so the page buttons send the same kind of request, plain
     * or filtered, that produced this reply.
     */
    public void addItem(boolean filtered){
        for(int i=0; i<playListRowList.size(); i++)
        {
            // The amount shows money in after a right arrow and money out after a left arrow, each
            // with a euro sign, on two lines.
            playListRowList.get(i).setAmount("\u2192 \u20ac " + playListRowList.get(i).getImportoIngresso() + "\n" + "\u2190 \u20ac " + playListRowList.get(i).getImportoUscita());
            playListRowList.get(i).setPlayListDate(formatDate(playListRowList.get(i).getInizioSessione()));
            playListRowList.get(i).setPlayListType(playListRowList.get(i).getGameName()+"\n"+playListRowList.get(i).getProductName());
        }
        refreshAdapter();
        addPaginationButton(filtered);
    }
    /**
     * The row index comes from the holder's adapter position. It matches playListRowList because
     * the adapter holds that same list.
     */
    @Override
    public void onItemClick(PlayListAdapter.ViewHolder holder, PlayListRowView item) {
        buildFragment(holder.getAdapterPosition());
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------BUILD FRAGMENT-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    private void buildFragment(int currentIndex) {
        // Passes the row's raw fields as string arguments, with both session times reformatted by
        // formatDate.
        Fragment infoFragment = new InfoPlaylistFragment();
        Bundle arguments = new Bundle();
        arguments.putString("idSessione",playListRowList.get(currentIndex).getIdSessione());
        arguments.putString("codiceSessioneAams",playListRowList.get(currentIndex).getCodiceSessioneAams());
        arguments.putString("codiceBigliettoAams",playListRowList.get(currentIndex).getCodiceBigliettoAams());
        arguments.putString("inizioSessione",formatDate(playListRowList.get(currentIndex).getInizioSessione()));
        arguments.putString("fineSessione",formatDate(playListRowList.get(currentIndex).getFineSessione()));
        arguments.putString("importoIngresso",playListRowList.get(currentIndex).getImportoIngresso());
        arguments.putString("importoUscita",playListRowList.get(currentIndex).getImportoUscita());
        arguments.putString("volume",playListRowList.get(currentIndex).getVolume());
        arguments.putString("vinto",playListRowList.get(currentIndex).getVinto());
        arguments.putString("rake",playListRowList.get(currentIndex).getRake());
        arguments.putString("gameId",playListRowList.get(currentIndex).getGameId());
        arguments.putString("barCode",playListRowList.get(currentIndex).getBarCode());
        infoFragment.setArguments(arguments);
        // On a dual-pane layout the detail opens beside the list; otherwise it takes the left side
        // where the list is.
        int layout = R.id.left_side;
        if (HelperClass.isDualPane()) {
            layout = R.id.right_side;
        }

        ((MainActivity)getActivity()).showFragment(infoFragment, layout, false);
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------PAGINAZIONE-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    private void addPaginationButton(final boolean filtered) {

        // Old buttons and rows are dropped first, because both lists are indexed by page number
        // and would otherwise hold stale entries.
        pagination.removeAllViews();
        pageButtonList.clear();
        pageButtonLayoutList.clear();

        // Example: 260 rows give ceil(260 / 25) = 11 buttons in ceil(11 / 10) = 2 rows, with pages
        // 1 to 10 in the first row and page 11 alone in the second.
        final int numButton = (int) Math.ceil((double) numRows / NUM_ROWS);// numero rows corrispondente al numButtons
        int numPages = (int) Math.ceil((double) numButton/10);
        // A page tapped under filter choices not yet applied may lie past the pages of its reply.
        if(pageButtonSelected >= numButton){
            pageButtonSelected = 0;
            position = 0;
        }

        // These listeners are set before pageCreation calls checkNavigationButton, because setting
        // a click listener makes a view clickable again and would undo a disabled state. They move
        // between rows of ten without sending any request.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position++;

                pageCreation(position,numButton);
            }
        });
        lessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position--;

                pageCreation(position,numButton);
            }
        });
        for (int k = 0; k < numPages; k++) {
            LinearLayout linearLayoutButton = new LinearLayout(getContext());
            linearLayoutButton.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            // j runs over global page indexes from k * 10 up to the last page, so the second row
            // holds ids 10 and upward.
            for (int j = k * 10; j < (k + 1) * 10 && j < numButton; j++) {

                final Button btnPage = new Button(getContext());
                btnPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                btnPage.setBackgroundResource(R.drawable.pagination_button_selector);
                btnPage.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                btnPage.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                // The id is the zero-based page index, later sent as the request position and
                // stored in pageButtonSelected. The label is one higher.
                btnPage.setId(j);
                btnPage.setText(String.valueOf(j + 1));

                pageButtonList.add(btnPage);

                final int finalJ=j;
                final int finalK=k;
                btnPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Progress stays up until the reply rebuilds the buttons and pageCreation
                        // dismisses it.
                        progress.show();
                        pageButtonList.get(finalJ).setTextColor(ContextCompat.getColor(getContext(),R.color.Orange));
                        // The request kind follows filtered, which comes from the reply that built
                        // these buttons. It is either a plain list request or a filtered one with
                        // the current dates, codes and chosen product and game ids.
                        if(!filtered){
                            sendPlayListIntent(pageButtonList.get(finalJ).getId());
                        }else if(gPos==-1 && prPos==-1){
                            sendPlayListFilteredIntent(DataFromIntent, DataToIntent,null, null,SessionAamsIntent, TicketAamsIntent,pageButtonList.get(finalJ).getId());
                        }else if(gPos==-1 && prPos!=-1){
                            sendPlayListFilteredIntent(DataFromIntent, DataToIntent,null, filterIdPrList.get(prPos), SessionAamsIntent, TicketAamsIntent,pageButtonList.get(finalJ).getId());
                        }else if(gPos!=-1 && prPos!=-1){
                            sendPlayListFilteredIntent(DataFromIntent, DataToIntent,filterIdGList.get(gPos), filterIdPrList.get(prPos), SessionAamsIntent, TicketAamsIntent,pageButtonList.get(finalJ).getId());
                        }

                        // Recorded so the rebuilt pagination highlights this page. position is
                        // left unchanged, so the same row of ten stays on show.
                        pageButtonSelected = pageButtonList.get(finalJ).getId();

                        checkNavigationButton(finalK,numButton);
                    }
                });

                linearLayoutButton.addView(btnPage);
            }
            pageButtonLayoutList.add(linearLayoutButton);
        }
        // Shows the row in position. This is still the row of the last tapped page, because
        // readMessageList does not reset it.
        pageCreation(position,numButton);
    }
    /**
     * Puts one row of ten buttons in the pagination bar, highlights the selected page, updates
     * more and less, and closes the progress dialog. pageButtonList must not be empty; it is only
     * reached when numRows is above zero, which makes at least one button.
     */
    private void pageCreation(int currentPage, int numButton){
        pagination.removeAllViews();
        pageButtonList.get(pageButtonSelected).setBackground(getResources().getDrawable(R.drawable.pagination_button_orange));
        pageButtonList.get(pageButtonSelected).setTextColor(ContextCompat.getColor(getContext(),R.color.Orange));

        int pad = getResources().getDimensionPixelSize(R.dimen.margin_4dp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(pad, pad, pad, pad);

        // Only one row's LinearLayout sits in the bar at a time. The other rows stay detached in
        // pageButtonLayoutList until they are swapped in.
        pagination.addView(pageButtonLayoutList.get(currentPage), lp);
        checkNavigationButton(currentPage,numButton);
        progress.dismiss();
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------FILTER------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    private void setFilterButtonController(final Button button, final boolean isDate, final String[] list, final int action, final List<String> nameList, final boolean dataFrom){
        // Each tap flips the panel and places a picker in it: a date picker when isDate, otherwise
        // a number picker of list names, where action 1 sets the product and 0 sets the game.
        // Calling this again on the same button replaces its listener, which is how the game
        // button gets the list for a newly chosen product.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playFlipAnimation();
                if(isDate){
                    createDatePicker(button,dataFrom);
                }else {
                    createPicker(nameList,button,list, action);
                }
            }
        });
    }
    private void setEditTextListener(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only non-empty text enables the find button; emptying a field again does not
                // disable it.
                if(s.length()!=0) enableFindButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * The picker is added into the filter panel and removed on confirm, where the chosen index
     * picks the button label from nameList. The flip on confirm shows the filter buttons again,
     * since the flip that opened this picker hid them.
     */
    private CustomNumberPicker createPicker(final List<String> nameList, final Button button, final String[] list, final int action){
        final CustomNumberPicker picker = new CustomNumberPicker(getContext(),list);
        picker.getEditButton().setVisibility(View.GONE);
        picker.setPickerHeight();
        picker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playFlipAnimation();
                filterLayout.removeView(picker);
                button.setText(nameList.get(picker.getPicker().getValue()));
                // A product choice rebuilds the game picker from that product's games, enables and
                // relabels the game button, and clears any earlier game choice, whose index may
                // not fit the new list.
                if(action==1){
                    setFilterButtonController(gameButton,false,createTypePickerArray(filterIdPrList.get(picker.getPicker().getValue())), 0,filterNameGList,false);
                    gameButton.setBackgroundResource(R.drawable.rounded_border_edit_text);
                    gameButton.setEnabled(true);
                    gameButton.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    gameButton.setText("Gioco");
                    gPos = -1;
                    prPos = picker.getPicker().getValue();
                }else {
                    gPos = picker.getPicker().getValue();
                }
                enableFindButton();
            }
        });
        filterLayout.addView(picker);
        return picker;
    }
    /**
     * On confirm, the picked day and month are zero-padded to two digits, shown on the button as
     * day-month-year and stored as year-month-day for the request.
     */
    private CustomDatePicker createDatePicker(final Button button, final boolean dataFrom){
        final CustomDatePicker datePicker = new CustomDatePicker(getContext());
        datePicker.getEditButton().setVisibility(View.GONE);
        datePicker.setPickerButtonHeight();
        datePicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playFlipAnimation();
                filterLayout.removeView(datePicker);

                // getMonth is zero-based, hence the + 1. Example: day 5 and month index 0 give the
                // texts 05 and 01.
                if (String.valueOf(datePicker.getPicker().getDayOfMonth()).length() == 1)
                    giorno = "0" + String.valueOf(datePicker.getPicker().getDayOfMonth());
                else
                    giorno = String.valueOf(datePicker.getPicker().getDayOfMonth());

                if (String.valueOf(datePicker.getPicker().getMonth() + 1).length() == 1)
                    mese = "0" + String.valueOf(datePicker.getPicker().getMonth() + 1);
                else
                    mese = String.valueOf(datePicker.getPicker().getMonth() + 1);

                button.setText(giorno  + "-" + mese + "-" + datePicker.getPicker().getYear());
                // dataFrom picks which end of the range this button sets. getContentJsonFiltered
                // adds the times of day later.
                if(dataFrom)   DataFromIntent = datePicker.getPicker().getYear()+"-"+mese+"-"+giorno;
                else    DataToIntent = datePicker.getPicker().getYear()+"-"+mese+"-"+giorno;
                enableFindButton();
            }
        });
        filterLayout.addView(datePicker);
        return datePicker;
    }
    /**
     * Rebuilds the game id and name lists for one product from data, then returns the names as an
     * array for the picker. Only entries whose value is a JSON object count as games. On any
     * exception, the stack trace is printed and the previous arrayGioco is returned, with the id
     * and name lists left as far as they got.
     */
    private String[] createTypePickerArray(String productId){
        filterIdGList.clear();
        filterNameGList.clear();
        try{
            // The product's game entry is read as text and parsed again into an object keyed by
            // game id, with a name inside each entry.
            JSONObject nameGame = new JSONObject(((JSONObject) data.get(productId)).getString("game"));

            Iterator<?> keysDocGroup = nameGame.keys();
            while (keysDocGroup.hasNext()) {
                String key = (String) keysDocGroup.next();
                if (nameGame.get(key) instanceof JSONObject) {
                    filterNameGList.add(nameGame.getJSONObject(key).getString("name"));
                    System.out.println("nameGame2 "+nameGame.getJSONObject(key).getString("name")+" key "+key);
                    filterIdGList.add(key);
                }
            }
            arrayGioco=new String[filterNameGList.size()];
            filterNameGList.toArray(arrayGioco);
        }catch (Exception e){
            e.printStackTrace();
        }
        return arrayGioco;
    }
    /**
     * Makes the find button usable and sets its action. It is called after each picker confirm and
     * on text entry, and each call replaces the same listener.
     */
    private void enableFindButton(){
        findButton.setClickable(true);
        findButton.setAlpha(1);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.measure(ConstraintLayout.LayoutParams.MATCH_PARENT, 1);
                filterAnimation(filterLayout.getMeasuredHeight(), 0);
                filtroIsOpen=false;
                filtroText.setText(getString(R.string.filter_enabled));
                filtroText.getPaint().setShader(FontsOverride.goldShader(getContext()));
                // A new search starts from the first page and the first row of ten.
                pageButtonSelected = 0;
                position = 0;
                if(!sessionAamsButton.getText().equals("Codice sessione AAMS"))
                    SessionAamsIntent = sessionAamsButton.getText().toString();
                if(!ticketAamsButton.getText().equals("Codice biglietto AAMS"))
                    TicketAamsIntent = ticketAamsButton.getText().toString();

                // The chosen indexes are turned into ids. With no product chosen, no ids are sent;
                // with a product only, its id goes as products; with both chosen, the game id is
                // sent as well.
                if(gPos==-1 && prPos==-1){
                    sendPlayListFilteredIntent(DataFromIntent, DataToIntent,null, null,SessionAamsIntent, TicketAamsIntent,0);
                }else if(gPos==-1 && prPos!=-1){
                    sendPlayListFilteredIntent(DataFromIntent, DataToIntent,null, filterIdPrList.get(prPos), SessionAamsIntent, TicketAamsIntent,0);
                }else if(gPos!=-1 && prPos!=-1){
                    sendPlayListFilteredIntent(DataFromIntent, DataToIntent,filterIdGList.get(gPos), filterIdPrList.get(prPos), SessionAamsIntent, TicketAamsIntent,0);
                } 
            }
        });
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    //-----------------------------------------------------------ANIMATION----------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------

    private void checkNavigationButton(int position, int size){
        // position is the row of ten on show and size is the number of page buttons. Example with
        // 11 buttons, so two rows: row 0 disables less and enables more, since 11 is above 10, and
        // row 1 is the last, so it disables more. With 10 or fewer buttons only row 0 exists and
        // both are disabled.
        if(position==0){
            disablePaginationButton(lessButton);
            if(size<=10){
                disablePaginationButton(moreButton);
            }else{
                enablePaginationButton(moreButton);
            }
        }else if(position==pageButtonLayoutList.size()-1){
            disablePaginationButton(moreButton);
            enablePaginationButton(lessButton);
        }else{
            enablePaginationButton(lessButton);
            enablePaginationButton(moreButton);
        }
    }
    /**
     * Applies the disabled look and setClickable(false). A later setOnClickListener on the same
     * button makes it clickable again.
     */
    private void disablePaginationButton(Button button){
        button.setClickable(false);
        button.setTextColor(ContextCompat.getColor(getContext(),R.color.Gray));
        button.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_grey));
    }
    private void enablePaginationButton(Button button){
        button.setClickable(true);
        button.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        button.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text));
    }

    /**
     * Runs the card flip on the filter panel and, as it starts, toggles the visibility of every
     * filter control. One call hides them for a picker and the next shows them again, so calls
     * must come in pairs, one when a picker opens and one when it is confirmed.
     */
    private void playFlipAnimation(){

        AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.card_flip_left_in);
        anim.setTarget(filterLayout);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                productButton.setVisibility(productButton.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                gameButton.setVisibility(gameButton.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                dateStartButton.setVisibility(dateStartButton.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                dateEndButton.setVisibility(dateEndButton.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                findButton.setVisibility(findButton.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                sessionAamsButton.setVisibility(sessionAamsButton.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                ticketAamsButton.setVisibility(ticketAamsButton.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // If the panel is open, its content has just switched between controls and a
                // picker. The panel is re-measured and its height animated from the current height
                // to the new one.
                if(filtroIsOpen){
                    filterLayout.measure(ConstraintLayout.LayoutParams.MATCH_PARENT, 1);
                    filterAnimation(filterLayout.getHeight(), filterLayout.getMeasuredHeight());
                }
            }
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    // -----------------------------------------------------------------------------------------------------------------------------------------------------------
    // -----------------------------------------------------------------SEND INTENT-----------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------
    private void sendUserPlayListIntent(){
        // Asks for the page data, including the product list. broadcastReceiver stores the reply
        // in HelperClass for later product name lookups.
        String msg = userPlayList();
        Intent intentCustom= new Intent("customService");
        intentCustom.putExtra("userPlayList", msg);
        // setPackage limits the broadcast to this app's own package.
        intentCustom.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("userPlayList");
    }
    /**
     * Builds a goto message for the fe_user_session_game page with empty content. If putting a
     * value throws JSONException, the result is the empty string.
     */
    public String userPlayList(){
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try {
            contentJson.put("action","goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page","fe_user_session_game");
            contentJson.put("content","");
            contentJson.put("message_id","mobile");
            contentJson.put("domain",HelperClass.getServerDomain());
            contentJson.put("callback_id","userPlayList");
            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * position is a zero-based page index passed on to getContentJson.
     */
    private void sendPlayListIntent(int position){
        String msg = playList(position);
        Intent intentCustom= new Intent("customService");
        intentCustom.putExtra("playList", msg);
        intentCustom.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("playList");
    }
    /**
     * Uses the same envelope as userPlayList, but with a get_data action whose content names the
     * row range of one page.
     */
    public String playList(int position){
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try {
            contentJson.put("action","get_data");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page","fe_user_session_game");
            contentJson.put("content",getContentJson(position));
            contentJson.put("message_id","mobile");
            contentJson.put("domain",HelperClass.getServerDomain());
            contentJson.put("callback_id","playList");
            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }
    public JSONArray getContentJson(int position){
        JSONArray  jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject JsonInfo = new JSONObject();

        try {
            jsonObj.put("type", "session_game");
            // Example: position 2 gives start 50 and end 75 with 25 rows per page.
            JsonInfo.put("start", NUM_ROWS * position);
            JsonInfo.put("end", NUM_ROWS * (position + 1));
            jsonObj.put("data", JsonInfo);
            jsonContent.put(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonContent;
    }

    //session_game : data
    private void sendPlayListFilteredIntent(String dataFrom,String dataTo,String idGioco, String idProdotti, String sessioneAams,String ticketAams,int position){
        // position is the page index. Any filter value may be null, in which case it is left out
        // of the content.
        String msg = playListFiltered(dataFrom,dataTo,idGioco,idProdotti,sessioneAams,ticketAams, position);

        Intent intentCustom= new Intent("customService");
        intentCustom.putExtra("playListFiltered", msg);
        intentCustom.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intentCustom);

        intentCustom.removeExtra("playListFiltered");
    }
    public String playListFiltered(String dataFrom,String dataTo,String idGioco, String idProdotti,String codiceSessioneAaams, String codiceBigliettoAaams, int position){
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try {
            contentJson.put("action","get_data");
            contentJson.put("token", HelperClass.getToken());
            // Unlike the plain list request, this one names the session_game page and its own
            // callback_id.
            contentJson.put("page","session_game");
            contentJson.put("content",getContentJsonFiltered(dataFrom,dataTo,idGioco,idProdotti,codiceSessioneAaams,codiceBigliettoAaams,position));
            contentJson.put("message_id","mobile");
            contentJson.put("domain",HelperClass.getServerDomain());
            contentJson.put("callback_id","playListFiltered");
            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }
    /**
     * Adds only the filters that have a value, on top of the same start and end range as the plain
     * request.
     */
    public JSONArray getContentJsonFiltered(String dateStart,String dateEnd,String idGioco, String idProdotti,String codiceSessioneAams, String codiceBigliettoAams, int position){
        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();

        try {
            jsonObj.put("type", "session_game");
            jsonInfo.put("start", NUM_ROWS * position);
            jsonInfo.put("end", NUM_ROWS * (position + 1));

            // Dates are widened to whole days, with the start at 00:00:00 and the end at 23:59:59.
            // The texts da and a are skipped as placeholders, as is empty text.
            if(dateStart!=null && !dateStart.equals("") && !dateStart.equals("da"))   {
                jsonInfo.put("date_from", dateStart + " 00:00:00");
            }
            if(dateEnd!=null && !dateEnd.equals("") && !dateEnd.equals("a"))   {
                jsonInfo.put("date_to",   dateEnd + " 23:59:59");
            }
            if(idGioco!=null && !idGioco.equals(""))    jsonInfo.put("game_id",  idGioco);
            if(idProdotti!=null && !idProdotti.equals(""))  jsonInfo.put("products", idProdotti);
            if(codiceSessioneAams!=null && !codiceSessioneAams.equals(""))    jsonInfo.put("code_session",  codiceSessioneAams);
            if(codiceBigliettoAams!=null && !codiceBigliettoAams.equals(""))    jsonInfo.put("code_ticket", codiceBigliettoAams);

            jsonObj.put("data", jsonInfo);


            jsonContent.put(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonContent;
    }
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------RECEIVE INTENT----------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------------------------------------------------------------------------

    public void readMessageList(String currentMessage, boolean filtered){
        // Clears the shown page and disables navigation before parsing, so a failed or empty reply
        // leaves an empty list. Each reply carries content.session_game with num_rows, the total
        // for the query, and response, the rows of this page.
        playListRowList.clear();
        refreshAdapter();
        pagination.removeAllViews();
        disablePaginationButton(moreButton);
        disablePaginationButton(lessButton);
        try {
            JSONObject messageObject = new JSONObject(currentMessage).getJSONObject("content");
            JSONObject sessionGame = new JSONObject(messageObject.toString()).getJSONObject("session_game");
            // numRows is set before any rows are read, so pagination sizes itself from the total.
            numRows = sessionGame.getInt("num_rows");

            if(numRows!=0){
                JSONArray playList = new JSONObject(sessionGame.toString()).getJSONArray("response");
                        for (int i=0; i< playList.length(); i++){
                            PlayListRowView row = new PlayListRowView();
                            row.setIdSessione(playList.getJSONObject(i).getString("id"));
                            row.setCodiceSessioneAams(playList.getJSONObject(i).getString("code_session"));
                            row.setCodiceBigliettoAams(playList.getJSONObject(i).getString("code_ticket"));
                            row.setInizioSessione(playList.getJSONObject(i).getString("ticket_date"));
                            row.setFineSessione((playList.getJSONObject(i).getString("end_session")));
                            row.setImportoIngresso(playList.getJSONObject(i).getString("amount_in"));
                            row.setImportoUscita(playList.getJSONObject(i).getString("amount_out"));
                            row.setGameName(playList.getJSONObject(i).getString("ref_game"));
                            row.setGameId(playList.getJSONObject(i).getString("game_id"));
                            row.setBarCode(playList.getJSONObject(i).getString("bar_code"));
                            // A bet or win of 0.0 is shown as 0. A rake that JSON gives as null is
                            // also shown as 0, because getString returns the text null for it.
                            if(playList.getJSONObject(i).getString("bet").equals("0.0")){
                                row.setVolume("0");
                            }else{
                                row.setVolume(playList.getJSONObject(i).getString("bet"));
                            }
                            if(playList.getJSONObject(i).getString("win").equals("0.0")){
                                row.setVinto("0");
                            }else{
                                row.setVinto(playList.getJSONObject(i).getString("win"));
                            }
                            if(playList.getJSONObject(i).getString("rake").equals("null")){
                                row.setRake("0");
                            }else{
                                row.setRake(playList.getJSONObject(i).getString("rake"));
                            }

                            // Product names come from the stored user play-list reply, keyed by
                            // the row's e_products value. A failed lookup gives an empty name.
                            row.setProductName(getProductName(HelperClass.getUserPlayList(),playList.getJSONObject(i).getString("e_products")));
                            playListRowList.add(row);
                        }
                        // The rows are complete here. getProductGroup refreshes the product filter
                        // and then calls addItem, which ends in pageCreation dismissing the
                        // progress.
                        getProductGroup(filtered);

            }else{
                // An empty result needs its own dismiss because no page buttons are built.
                progress.dismiss();
                Toast.makeText(getContext(),getString(R.string.play_list_empty),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the product map from the stored user play-list reply, keeps it in data for game
     * lookups, and fills the parallel product id and name lists. It runs on every page reply, so
     * the product button is rewired each time with fresh names.
     */
    public void getProductGroup(boolean filtered){
        filterIdPrList.clear();
        filterNamePrList.clear();

        String currentMessage = HelperClass.getUserPlayList();

        try {

            JSONObject messageObject = new JSONObject(currentMessage).getJSONObject("content");
            JSONObject page = new JSONObject(messageObject.toString()).getJSONObject("page");
            JSONObject sessionGamePage = new JSONObject(page.toString()).getJSONObject("fe_user_session_game");
            JSONObject pageData = new JSONObject(sessionGamePage.toString()).getJSONObject("page_data");
            JSONObject products = new JSONObject(pageData.toString()).getJSONObject("products");
            // The path is content.page.fe_user_session_game.page_data.products.data. Each step
            // wraps the previous object's text in a new JSONObject before going down a level, so
            // every level is a separate parse.
            data = new JSONObject(products.toString()).getJSONObject("data");

            Iterator<?> keysDocGroup = data.keys();
            while( keysDocGroup.hasNext() ) {
                String key = (String) keysDocGroup.next();
                if ( data.get(key) instanceof JSONObject ) {
                    filterNamePrList.add(data.getJSONObject(key).getString("name"));

                    filterIdPrList.add(key);

                }
            }
            arrayProdotto=new String[filterNamePrList.size()];
            filterNamePrList.toArray(arrayProdotto);

            setFilterButtonController(productButton,false,arrayProdotto, 1, filterNamePrList,false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // addItem runs even when reading products threw, so the rows still appear.
        addItem(filtered);
    }

    /**
     * Walks the same path as getProductGroup and returns the name under key eProducts, parsing the
     * whole stored reply again on each call, once per row. On JSONException, including a missing
     * key, the result is the empty string.
     */
    public String getProductName(String currentMessage, String eProducts){
        String nameProducts="";

        try {
            JSONObject messageObject = new JSONObject(currentMessage).getJSONObject("content");
            JSONObject page = new JSONObject(messageObject.toString()).getJSONObject("page");
            JSONObject sessionGamePage = new JSONObject(page.toString()).getJSONObject("fe_user_session_game");
            JSONObject pageData = new JSONObject(sessionGamePage.toString()).getJSONObject("page_data");
            JSONObject products = new JSONObject(pageData.toString()).getJSONObject("products");
            JSONObject data = new JSONObject(products.toString()).getJSONObject("data");
            nameProducts= new JSONObject(data.toString()).getJSONObject(eProducts).getString("name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nameProducts;
    }

    /**
     * Lets code outside this fragment close the dialog, which matters when a reply never reaches
     * pageCreation or the empty-list branch.
     */
    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
    };

    /**
     * One receiver serves both plain replies: a userPlayList extra is stored in HelperClass for
     * product lookups, and a playList extra is parsed as an unfiltered page. Both can be handled
     * from the same intent.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("userPlayList")) {
                HelperClass.setUserPlayList(bundle.getString("userPlayList"));
            }
            if (bundle.containsKey("playList")) {
                readMessageList(bundle.getString("playList"),false);
            }
        }
    };
    /**
     * Filtered replies are parsed with filtered set to true, so their page buttons send filtered
     * requests.
     */
    private BroadcastReceiver broadcastReceiverFiltered = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("playListFiltered")) {
                readMessageList(bundle.getString("playListFiltered"),true);
            }
        }
    };

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------OTHER------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    public void filterAnimation(int min,int max){
        // Animates the panel height between min and max pixels over 700 ms by writing the layout
        // height on each frame.
        ValueAnimator va = ValueAnimator.ofInt(min,max);
        va.setDuration(700);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Integer value = (Integer) animation.getAnimatedValue();
                // Writing the existing params and requesting layout applies the height on the next
                // pass. The panel keeps the last value, which is zero once closed.
                filterLayout.getLayoutParams().height = value;
                filterLayout.requestLayout();
            }
        });
        va.start();
    }
    /**
     * Turns server time text in yyyy-MM-dd HH:mm:ss form into dd/MM/yyyy followed by the original
     * time part. The time is the text after the first space and is not reformatted. On
     * ParseException the result is null.
     */
    private String formatDate(String inData){
        String playListData = null;
        String[] dateAndTime = inData.split(" ");
        try {
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(inData);
            SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy");
            String finalString = newFormat.format(date);
            playListData = finalString +" "+dateAndTime[1];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return playListData;
    }
    /**
     * Slides mContainer along x from from to to pixels while fading alpha from alphaFrom to
     * alphaTo, both over 300 ms at constant speed. The new set replaces the field, so callers can
     * attach listeners to the running animation.
     */
    private void sideAnimation(int from, int to, int alphaFrom, int alphaTo){

        ObjectAnimator animation  = ObjectAnimator.ofFloat(mContainer, "translationX", from, to);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", alphaFrom, alphaTo);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());
        set = new AnimatorSet();
        set.playTogether(animation,animationAlpha);
        set.start();
    }

}
