/*
 * Shows the signed-in user's login history (start date, IP, end date and session length) as a
 * paged list, with an optional date-range filter. Each request is a JSON string broadcast to the
 * app's own "customService" action. Replies come back through three receivers that are registered
 * in onResume and removed in onPause. readMessageList parses a reply into accessListRowList,
 * refreshes the adapter and rebuilds the page buttons. Page buttons are grouped ten to a row, only
 * one row is shown at a time, and the more/less buttons move between rows. Paging state (position,
 * pageButtonSelected, numRows) and the chosen dates live in fields that the click handlers and the
 * rebuild read in turn.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.drasator.hitstars.Adapter.AccessListAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.AccessListRowView;
import it.drasator.hitstars.Object.CustomDatePicker;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessListFragment extends Fragment {

    private RelativeLayout mContainer;
    private TextView filtroText;
    /**
     * Zero-padded day and month text produced by the date picker's confirm handler; only that
     * handler writes and reads them.
     */
    private String mese, giorno;
    private Button dateStartButton, dateEndButton;
    private ConstraintLayout filterLayout;
    private Button moreButton, lessButton;
    private AccessListAdapter adapter;
    private CustomProgressDialog progress;
    private ImageView findButton;
    private LinearLayout pagination;
    /**
     * Total row count reported by the last reply, across all pages, not just the rows received; it
     * decides how many page buttons are built.
     */
    private int numRows = 0;
    /**
     * Rows per page; the start/end window of every request and the page-button count are both
     * derived from it.
     */
    private static int NUM_ROWS = 25;
    /**
     * Backing list handed to the adapter; readMessageList clears and refills this same instance
     * for every reply.
     */
    private ArrayList<AccessListRowView> accessListRowList = new ArrayList<>();
    /**
     * Every page button across all rows, indexed by zero-based page number, so pageButtonSelected
     * indexes it directly.
     */
    private List<Button> pageButtonList = new ArrayList<>();
    /**
     * One horizontal layout per group of ten page buttons; position indexes this list.
     */
    private List<LinearLayout> pageButtonLayoutList = new ArrayList<>();
    /**
     * Zero-based page number of the last page button clicked; pageCreation reads it to highlight
     * that button after each rebuild.
     */
    private int pageButtonSelected = 0;
    /**
     * Zero-based index of the page-button row currently shown; the more/less handlers change it.
     */
    private int position = 0;
    /**
     * Dates chosen in the picker as year-month-day text, or null until a date is confirmed; the
     * find button and filtered page clicks send them.
     */
    private String dataFromIntent = null;
    private String dataToIntent = null;


    /**
     * Tracks whether the filter panel is expanded; the toggle button, the find button and the flip
     * animation end all read or set it.
     */
    private boolean filtroIsOpen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // With a null root the attributes of the layout's root that depend on a parent are not
        // applied; the fragment container supplies the sizing.
        return inflater.inflate(R.layout.fragment_access_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Init progress dialog
        progress = new CustomProgressDialog(getContext());
        progress.setCanceledOnTouchOutside(false);
        // The dialog stays up until the first reply builds the pagination, reports no rows, or a
        // dismiss broadcast arrives.
        progress.show();

        //Animazione pagina
        mContainer = view.findViewById(R.id.access_list_layout);
        // Must run after mContainer is found, since it measures and animates that view.
        sideAnimation();

        findButton = view.findViewById(R.id.access_list_find_button);
        pagination = view.findViewById(R.id.pagination_layout);
        filterLayout = view.findViewById(R.id.access_list_filtri_layout);

        //ID
        TextView title = view.findViewById(R.id.access_list_title);
        TextView dateStartText = view.findViewById(R.id.data_start_access_list_text);
        TextView ipText = view.findViewById(R.id.ip_access_list_text);
        TextView dateEndText = view.findViewById(R.id.data_end_access_list_text);
        TextView sessionText = view.findViewById(R.id.session_access_list_text);
        filtroText = view.findViewById(R.id.access_list_filter_text);
        moreButton = view.findViewById(R.id.more_ten_button);
        lessButton = view.findViewById(R.id.less_ten_button);
        dateStartButton = view.findViewById(R.id.access_list_date_start_button);
        dateEndButton = view.findViewById(R.id.access_list_date_end_button);
        ImageView backButton = view.findViewById(R.id.access_list_back_button);

        //Back Button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).removeFragmentFromStack();
            }
        });

        //Font e stili
        title.setTypeface(Typeface.DEFAULT_BOLD);
        dateStartText.setTypeface(Typeface.DEFAULT_BOLD);
        ipText.setTypeface(Typeface.DEFAULT_BOLD);
        dateEndText.setTypeface(Typeface.DEFAULT_BOLD);
        sessionText.setTypeface(Typeface.DEFAULT_BOLD);
        filtroText.setTypeface(Typeface.DEFAULT);

        //Applico lo shader dorato ai testi
        title.getPaint().setShader(FontsOverride.goldShader(getContext()));
        dateStartText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        ipText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        dateEndText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        sessionText.getPaint().setShader(FontsOverride.goldShader(getContext()));

        //Imposto testo nel caso in cui il filtro non sia stato abilitato
        filtroText.setText(getString(R.string.filter_disabled));

        //Settaggio del choose da fare quando si clicca sui bottoni
        setFilterButtonController(dateStartButton, true);
        // The boolean tells the picker's confirm handler whether the chosen date goes into
        // dataFromIntent (true) or dataToIntent (false).
        setFilterButtonController(dateEndButton, false);

        //Interagendo con il filtro si apre/chiude
        final ImageView filtroButton = view.findViewById(R.id.access_list_filtro_button);
        filtroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Measures the panel to get its full content height, which becomes the target
                // height when opening and the start height when closing.
                filterLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, 1);

                // The icon, the height animation direction and the flag are switched together so
                // the next tap does the opposite.
                if (filtroIsOpen){
                    filtroButton.setImageResource(R.drawable.filtro_off);
                    filterAnimation(filterLayout.getMeasuredHeight(), 0);
                    filtroIsOpen = false;
                } else {
                    filtroButton.setImageResource(R.drawable.filtro_on);
                    filterAnimation(0, filterLayout.getMeasuredHeight());
                    filtroIsOpen = true;
                }
            }
        });

        // The adapter keeps the same list instance that readMessageList later fills, so replies
        // only need a setList and a notify.
        adapter = new AccessListAdapter(getContext(), accessListRowList);

        RecyclerView mRecyclerView = view.findViewById(R.id.access_list);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // dopo aver creato il layout manager, assegno l'adapter alla recycle view
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each reply type has its own action: plain list, filtered list, and a bare signal that
        // only closes the progress dialog.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("broadcastAccessList"));
        getActivity().registerReceiver(broadcastReceiverFiltered, new IntentFilter("broadcastAccessListFiltered"));
        getActivity().registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));
        // Each resume requests the first unfiltered page; position and pageButtonSelected are not
        // reset here, so the rebuild uses their current values.
        sendAccessListIntent(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // All three receivers are unregistered in one block; an IllegalArgumentException for a
        // receiver that was not registered is swallowed, and any other one is rethrown.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverFiltered);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch(IllegalArgumentException e)
        {
            //Ignoro solo l'errore di receiver non registrato
            if(!e.getMessage().contains("Receiver not registered"))
            {
                throw e;
            }
        }
    }

    //Funzione che serve per passare alla recyclerView il modello per il caricamento dei dati
    public void addItem(boolean filter) {
        // The list passed is the one the adapter already holds, so this plus notify simply redraws
        // the freshly filled rows.
        adapter.setList(accessListRowList);
        adapter.notifyDataSetChanged();
        // The filter flag is passed on so each rebuilt page button knows whether to request the
        // plain or the filtered list.
        addPaginationButton(filter);
    }

    private void addPaginationButton(final boolean filter) {
        //Pulisco eventuali liste e view
        pagination.removeAllViews();
        // Both lists are rebuilt from scratch on every reply, so stale buttons from an earlier row
        // count are not kept.
        pageButtonList.clear();
        pageButtonLayoutList.clear();

        // Example: numRows 260 gives ceil(260/25) = 11 page buttons, and ceil(11/10) = 2 rows of
        // buttons, the second holding only page 11.
        final int numButton = (int)Math.ceil((double)numRows/NUM_ROWS);
        int numPages = (int)Math.ceil((double)numButton/10);

        //Implementazione cambio pagina
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners are replaced on every rebuild, so they always use the latest
                // numButton; pageCreation then swaps in the row at the new index.
                position++;
                pageCreation(position, numButton);
            }
        });

        lessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position--;
                pageCreation(position, numButton);
            }
        });

        //Creo l'esatto numero di linearlayout
        for (int k = 0; k < numPages; k++){
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            // Row k holds pages k*10 up to k*10+9, cut short at numButton; for row 1 with 11 pages
            // only j = 10 is created.
            for (int j = k*10; j < (k+1)*10 && j < numButton; j++){
                Button btnPage = new Button(getContext());
                btnPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                btnPage.setBackgroundResource(R.drawable.pagination_button_selector);
                btnPage.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                btnPage.setTextSize(14);
                // The view id is the zero-based page number; the click handler reads it back as
                // the page index sent in the request.
                btnPage.setId(j);
                btnPage.setText(String.valueOf(j+1));
                pageButtonList.add(btnPage);

                // Copies are needed because the anonymous listener can only capture effectively
                // final locals.
                final int finalJ = j;
                final int finalK = k;
                btnPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progress.show();
                        // The orange text marks the click at once; the selection is redrawn again
                        // when the reply rebuilds the buttons.
                        pageButtonList.get(finalJ).setTextColor(ContextCompat.getColor(getContext(), R.color.Orange));
                        if (!filter){
                            // Page id 2, for example, requests rows 50 to 75. The filtered request
                            // reuses the last confirmed dates.
                            sendAccessListIntent(pageButtonList.get(finalJ).getId());
                        } else {
                            sendAccessListFilteredIntent(dataFromIntent, dataToIntent, pageButtonList.get(finalJ).getId());
                        }

                        // Stored so the rebuild that follows the reply highlights this page.
                        pageButtonSelected = pageButtonList.get(finalJ).getId();
                        // The row index of the clicked button is passed, so the more/less state
                        // matches the row it sits in.
                        checkNavigationButton(finalK, numButton);
                    }
                });

                layout.addView(btnPage);
            }

            pageButtonLayoutList.add(layout);
        }

        //Creo la pagina col bottone selezionato
        pageCreation(position, numButton);
    }

    /**
     * Replaces whatever is in the pagination area with just the row at the given index, after
     * marking the selected page button orange.
     */
    private void pageCreation(int position, int numButton){
        pagination.removeAllViews();
        // pageButtonSelected is an absolute page number, so it can point to a button in a row
        // other than the one being shown.
        pageButtonList.get(pageButtonSelected).setBackground(getResources().getDrawable(R.drawable.pagination_button_orange));
        pageButtonList.get(pageButtonSelected).setTextColor(ContextCompat.getColor(getContext(), R.color.Orange));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(2, 2, 2, 2); //Serve per mettere degli spazi tra i bottoni

        // The margins set just above space this row from the pagination container's edges.
        pagination.addView(pageButtonLayoutList.get(position), lp);
        checkNavigationButton(position, numButton);
        // This dismisses the dialog shown at start or on a page click; when num_rows is 0 no
        // pagination is built, so readMessageList closes it.
        progress.dismiss();
    }

    //Creazione DatePicker
    private void setFilterButtonController(final Button button, final boolean dataFrom){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flip hides the date and find buttons; the picker added next takes their
                // place inside filterLayout.
                playFlipAnimation();
                createDatePicker(button, dataFrom);
            }
        });
    }

    //Funzione che serve per poter creare il datePicker
    private CustomDatePicker createDatePicker(final Button button, final boolean dataFrom){
        // A new picker is made on each tap and added to filterLayout; the confirm handler removes
        // it again.
        final CustomDatePicker datePicker = new CustomDatePicker(getContext());
        // Only the confirm button is used here, so the edit button is hidden.
        datePicker.getEditButton().setVisibility(View.GONE);

        datePicker.setPickerButtonHeight();

        //Conferma della data scelta
        datePicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removing the picker before flipping back makes the animation start hide it and
                // show the date and find buttons again.
                filterLayout.removeView(datePicker);
                playFlipAnimation();

                // Single-digit days get a leading zero: day 5 becomes "05". Adding the int 0 to a
                // String concatenates "0" in front.
                if (String.valueOf(datePicker.getPicker().getDayOfMonth()).length() == 1){
                    giorno = 0 + String.valueOf(datePicker.getPicker().getDayOfMonth());
                } else {
                    giorno = String.valueOf(datePicker.getPicker().getDayOfMonth());
                }

                // DatePicker months are zero-based, so index 2 becomes 3 and then "03".
                if (String.valueOf(datePicker.getPicker().getMonth()+1).length() == 1){
                    mese = 0 + String.valueOf(datePicker.getPicker().getMonth()+1);//getMothn() parte da zero per cui faccio +1
                } else {
                    mese = String.valueOf(datePicker.getPicker().getMonth()+1);
                }
                // The button shows day-month-year, while the value sent to the server below is
                // year-month-day, for example "<year>-03-05".
                button.setText(giorno +"-"+ mese +"-"+datePicker.getPicker().getYear());

                if (dataFrom){
                    dataFromIntent = datePicker.getPicker().getYear()+"-"+mese+"-"+giorno;
                } else {
                    dataToIntent = datePicker.getPicker().getYear()+"-"+mese+"-"+giorno;
                }

                // Confirming either date is enough to turn on the find button; the other date may
                // still be null.
                enableFindButton();
            }
        });
        filterLayout.addView(datePicker);
        return datePicker;
    }

    private void enableFindButton(){
        // The find button becomes usable and fully opaque only after a date is chosen.
        findButton.setClickable(true);
        findButton.setAlpha(1.0f);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current laid-out height is the start point, so the panel collapses from
                // whatever height it has now.
                filterAnimation(filterLayout.getHeight(), 0);
                filtroIsOpen = false;
                filtroText.setText(getString(R.string.filter_enabled));
                filtroText.getPaint().setShader(FontsOverride.goldShader(getContext()));
                // A new filter starts from the first page and the first row of page buttons, and
                // the filtered request asks for page 0.
                pageButtonSelected = 0;
                position = 0;
                sendAccessListFilteredIntent(dataFromIntent, dataToIntent, 0);
            }
        });
    }

    private void checkNavigationButton(int position, int numButton) {
        // Row 0 never has a previous row; with ten or fewer pages there is only one row, so both
        // arrows are disabled.
        if (position == 0){
            disablePaginationButton(lessButton);

            if (numButton <= 10){
                disablePaginationButton(moreButton);
            } else {
                enablePaginationButton(moreButton);
            }

        } else {
            // The last row of page buttons has no next row, so only "less" stays active there.
            if (position == pageButtonLayoutList.size()-1){
                disablePaginationButton(moreButton);
                enablePaginationButton(lessButton);
            } else {
                enablePaginationButton(lessButton);
                enablePaginationButton(moreButton);
            }
        }
    }

    private void disablePaginationButton(Button button){
        button.setClickable(false);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.Gray));
        button.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_grey));
    }

    private void enablePaginationButton(Button button){
        button.setClickable(true);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        button.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text));
    }

    private void playFlipAnimation(){
        // The same animator resource runs for both directions; the listener below toggles the
        // visibility of the three controls, so each run flips between picker and buttons.
        final AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.card_flip_left_in);
        anim.setTarget(filterLayout);
        anim.addListener(new Animator.AnimatorListener() {

            // Each visibility is inverted rather than set, so two successive flips return the
            // controls to their previous state.
            @Override
            public void onAnimationStart(Animator animation) {
                //Animation start
                dateStartButton.setVisibility(dateStartButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                dateEndButton.setVisibility(dateEndButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                findButton.setVisibility(findButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the panel is open, its content changed during the flip, so its height is
                // animated from the current value to the newly measured one.
                if (filtroIsOpen) {
                    filterLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    filterAnimation(filterLayout.getHeight(), filterLayout.getMeasuredHeight());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        anim.start();
    }

    ////////////////////////////////////INTENT PER ACCESS LIST////////////////////////////////////

    private void sendAccessListIntent(int id){

        // The payload is built before the intent so the broadcast carries a finished JSON string.
        String accessList = accessList(id);

        Intent intentCustom = new Intent("customService");
        // Setting the package limits delivery to receivers inside this app.
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("accessList", accessList);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("accessList");
    }

    /**
     * Used when the other side signals without sending a list, so a pending dialog does not stay
     * up.
     */
    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progress.isShowing()){
                progress.dismiss();
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Only replies that carry the "accessList" extra are parsed, with filter false so page
            // clicks keep asking for the plain list.
            if (bundle.containsKey("accessList")) {
                String accessList = bundle.getString("accessList");
                readMessageList(accessList, false);
            }
        }
    };

    /**
     * Builds the get_data request for one page of the unfiltered login list. The callback_id
     * "accessList" tags the request. On a JSONException the stack trace is printed and an empty
     * string is returned.
     */
    public String accessList(int id){
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try {
            contentJson.put("action", "get_data");

            // The token and domain come from HelperClass at call time, so each request uses the
            // current values.
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_player_last_login");

            // The content array carries the row window for page id; see getContentJson.
            contentJson.put("content", getContentJson(id));

            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "accessList");

            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    return msg;
    }

    //Json content start
    //Primo pulsante start = 0 --> prime 25 righe
    //Secondo pulsante start = 25 --> successive 25
    //Terzo pulsante start = 50 --> successive 25
    public JSONArray getContentJson(int id){
        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();

        try {
            jsonObj.put("type", "user_last_login");
            // Start and end are row offsets: id 0 gives 0 to 25, id 1 gives 25 to 50.
            jsonInfo.put("start", NUM_ROWS*id);
            jsonInfo.put("end", (id+1)*NUM_ROWS);
            jsonObj.put("data", jsonInfo);
            jsonContent.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonContent;
    }

    ////////////////////////////////////INTENT PER ACCESS LIST FILTRATA////////////////////////////////////

    private void sendAccessListFilteredIntent(String dateFrom, String dateTo, int id){

        // Same flow as sendAccessListIntent, but under the "accessListFiltered" extra key.
        String accessListFiltered = accessListFiltered(dateFrom, dateTo, id);

        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("accessListFiltered", accessListFiltered);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("accessListFiltered");
    }

    /**
     * Parses with filter true, so the rebuilt page buttons request the filtered list with the
     * stored dates.
     */
    private BroadcastReceiver broadcastReceiverFiltered = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("accessListFiltered")) {
                String accessListFiltered = bundle.getString("accessListFiltered");
                readMessageList(accessListFiltered, true);
            }
        }
    };

    /**
     * Builds the same request shape as accessList, but its page value is "user_last_login" rather
     * than the unfiltered one, its callback_id is "accessListFiltered", and the content comes from
     * getContentJsonFiltered.
     */
    public String accessListFiltered(String dateFrom, String dateTo, int id){
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try {
            contentJson.put("action", "get_data");

            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "user_last_login");

            contentJson.put("content", getContentJsonFiltered(dateFrom, dateTo, id));

            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "accessListFiltered");

            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    //Json content start
    //Primo pulsante start = 0 --> prime 25 righe
    //Secondo pulsante start = 25 --> successive 25
    //Terzo pulsante start = 50 --> successive 25
    public JSONArray getContentJsonFiltered(String dateFrom, String dateTo, int id){
        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();

        try {
            jsonObj.put("type", "user_last_login");
            // The paging window is the same as the unfiltered one; only the optional date bounds
            // differ.
            jsonInfo.put("start", NUM_ROWS*id);
            jsonInfo.put("end", (id+1)*NUM_ROWS);

            // A start date is sent only when it is non-null, non-empty and not "da"; it gets "
            // 00:00:00" appended so the range begins at the start of that day.
            if (dateFrom != null && !dateFrom.equals("") && !dateFrom.equals("da")){
                jsonInfo.put("date_from", dateFrom+" 00:00:00");
            }
            // An end date gets " 23:59:59" appended so rows from the whole chosen day are
            // included; null, empty or "a" omits the bound.
            if (dateTo != null && !dateTo.equals("") && !dateTo.equals("a")){
                jsonInfo.put("date_to", dateTo+" 23:59:59");
            }

            jsonObj.put("data", jsonInfo);
            jsonContent.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonContent;
    }

    /**
     * Parses a reply, fills the row list and triggers the pagination rebuild, or shows an
     * empty-list toast and closes the dialog when num_rows is 0. A JSONException at any step only
     * prints the stack trace, leaving the list and paging cleared.
     */
    public void readMessageList(String currentMessage, boolean filter){
        // The list and its pages are cleared first, so a reply that fails to parse or has no rows
        // leaves no old rows or page buttons behind.
        accessListRowList.clear();
        adapter.notifyDataSetChanged();
        pagination.removeAllViews();
        disablePaginationButton(moreButton);
        disablePaginationButton(lessButton);
        try {
            // Expected shape: content.user_last_login with a num_rows count and a response array
            // of row objects.
            JSONObject content = new JSONObject(currentMessage).getJSONObject("content");
            JSONObject userLastLogin = new JSONObject(content.toString()).getJSONObject("user_last_login");

            // num_rows is the total across all pages; the response array holds only the rows of
            // the requested window.
            numRows = userLastLogin.getInt("num_rows");

            if (numRows != 0){
                JSONArray response = new JSONObject(userLastLogin.toString()).getJSONArray("response");

                for (int i = 0; i < response.length(); i++){

                    AccessListRowView row = new AccessListRowView();

                    row.setInitDate(response.getJSONObject(i).getString("init_date"));
                    row.setIp(response.getJSONObject(i).getString("ip"));

                    // t_session arrives as a string count of seconds and is shown as hh:mm:ss; for
                    // example "3725" becomes "01:02:05".
                    int time = Integer.parseInt(response.getJSONObject(i).getString("t_session"));
                    row.setTSession(formatHHMMSS(time));

                    // A missing end date arrives as the text "null" and is shown as "---".
                    if (response.getJSONObject(i).getString("end_date").equals("null")){
                        row.setEndDate("---");
                    } else {
                        row.setEndDate(response.getJSONObject(i).getString("end_date"));
                    }

                    accessListRowList.add(row);
                }

                // Reached only when rows exist; addItem ends in pageCreation, which closes the
                // progress dialog.
                addItem(filter);

            } else {
                progress.dismiss();
                Toast.makeText(getContext(), getString(R.string.access_list_empty), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates filterLayout's height from start to end pixels over 700 ms, setting the height on
     * every frame and requesting layout.
     */
    public void filterAnimation(int start, int end) {
        final ValueAnimator valueAnimator  = ValueAnimator.ofInt(start, end);
        valueAnimator .setDuration(700);
        valueAnimator .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // Writing the height into the existing layout params and calling requestLayout
                // makes each frame take effect.
                filterLayout.getLayoutParams().height = value;
                filterLayout.requestLayout();
            }
        });

        valueAnimator .start();
    }

    /**
     * Rewrites a "yyyy-MM-dd HH:mm:ss" string as "dd/MM/yyyy" followed by the original time part.
     * Returns null when parsing fails.
     */
    private String formatDate(String date) {
        String newDate = null;
        String[] parts = date.split(" ");

        try{
            // Create a DateFormat that fits the format your string.
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
            // Now you can use parse.
            Date data = sdf.parse(date);
            // The time part is taken from the original string's split on a space, so only the date
            // portion is reformatted.
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            String dataStringa = sdf.format(data);
            newDate = dataStringa+" "+parts[1];

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * Splits a seconds count into hours, minutes and seconds, each padded to two digits. Hours are
     * not wrapped at 24, so 90000 seconds gives "25:00:00", and hours of 100 or more stay at three
     * digits.
     */
    public String formatHHMMSS(int secondsCount){
        int seconds = secondsCount % 60;
        long minutesCount = (secondsCount-seconds)/60;
        long minutes = minutesCount % 60;
        // Subtracting the remainder before dividing gives the same result as plain integer
        // division for non-negative counts.
        long hoursCount = (minutesCount-minutes)/60;

        String sec = addZero(String.valueOf(seconds));
        String min = addZero(String.valueOf(minutes));
        String hour = addZero(String.valueOf(hoursCount));

        return hour+":"+min+":"+sec;
    }

    /**
     * Pads only one-character values, so "7" becomes "07" while "12" and "123" are returned
     * unchanged.
     */
    public String addZero(String time) {
        if (time.length() == 1) {
            time = "0" + time;
        }
        return time;
    }

    ////////////////////////////////////SCROLL ANIMATION///////////////////////////////////

    private void sideAnimation() {
        // The measured width is the distance the container slides in from the right.
        mContainer.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Both animators run for 300 ms with a linear interpolator, so the slide and the fade
        // finish together.
        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, "translationX", mContainer.getMeasuredWidth(), 0);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());

        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", 0, 1);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        AnimatorSet set = new AnimatorSet();
        // playTogether starts the translation and the alpha fade at the same moment.
        set.playTogether(animation, animationAlpha);
        set.start();
    }
}
