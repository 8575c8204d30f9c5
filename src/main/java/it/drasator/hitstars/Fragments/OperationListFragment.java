/*
 * Shows one page at a time of a server-side operation list, with page buttons and a slide-down
 * filter panel. When the entry slide-in ends, the fragment opens a progress dialog and broadcasts
 * two JSON requests to "customService": one for the operation-type catalogue and one for page 0.
 * Replies come back through receivers that are registered only between onResume and onPause.
 * readMessageList then rebuilds the rows, getTypeGroup rebuilds the type lists, and addItem
 * refreshes the adapter and the page buttons. Page clicks, arrow clicks and the filter pickers
 * share the fields position, pageButtonSelected, typeOperationId, dataFromIntent and dataToIntent,
 * and each new request reads them.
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

import it.drasator.hitstars.Adapter.OperationListAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.CustomDatePicker;
import it.drasator.hitstars.Object.CustomNumberPicker;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.Object.OperationListRowView;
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
 * Holds only the current page's rows, the type catalogue split into parallel name and id lists,
 * and the pagination and filter state that the click listeners read back later.
 */
public class OperationListFragment extends Fragment {

    /**
     * Built in onViewCreated over operationListRowList itself, so clearing or filling that list
     * followed by notifyDataSetChanged is enough to redraw.
     */
    private OperationListAdapter adapter;
    /**
     * Holds only the rows of the page currently shown; readMessageList clears it on every reply
     * before parsing.
     */
    private ArrayList<OperationListRowView> operationListRowList = new ArrayList<OperationListRowView>();
    /**
     * Parallel to filterTypeIdList: the name at index i belongs to the server key at index i,
     * because getTypeGroup adds both in the same loop step.
     */
    private List<String> filterTypeNameList = new ArrayList<String>();
    /**
     * Server keys of operation types, kept as strings; they are parsed to int only when a filtered
     * request is built.
     */
    private List<String> filterTypeIdList = new ArrayList<String>();

    /**
     * Container that shows exactly one group layout of page buttons at a time; pageCreation
     * empties it before adding the group at position.
     */
    private LinearLayout pagination;
    /**
     * Every page button across all groups, added in page order, so index j is the button for
     * zero-based page j and also its view id.
     */
    private List<Button> pageButtonList = new ArrayList<Button>();
    /**
     * One horizontal layout per group of up to ten page buttons; position indexes this list.
     */
    private List <LinearLayout> pageButtonLayoutList = new ArrayList<LinearLayout>();
    /**
     * Rows per page. A page index p asks for rows p*25 to (p+1)*25, and the number of page buttons
     * is num_rows divided by 25, rounded up.
     */
    private static int NUM_ROWS = 25;
    /**
     * Total row count reported by the last reply; zero never reaches the pagination code.
     */
    private int numRows = 0;
    /**
     * Zero-based page index to highlight when the buttons are rebuilt; a page click sets it and
     * the find button resets it to 0.
     */
    private int  pageButtonSelected = 0;
    /**
     * Index of the ten-button group on screen; the arrows move it by one and the find button
     * resets it to 0.
     */
    private int  position = 0;

    /**
     * Index into the type lists chosen in the picker, or -1 when no type is chosen; it is not the
     * server id itself.
     */
    private int  typeOperationId = -1;
    private Button moreButton, lessButton, dateStartButton, dateEndButton, typeButton;
    /**
     * Names handed to the type picker; assigned only in getTypeGroup, so it stays null until a
     * reply with rows has been parsed.
     */
    private String [] arrayType;
    private TextView filtroText;

    /**
     * Start date as yyyy-MM-dd from the date picker; null until one is picked, and then left out
     * of the filtered request.
     */
    private String dataFromIntent = null ;
    /**
     * End date as yyyy-MM-dd; null means the filtered request carries no upper bound.
     */
    private String dataToIntent = null ;
    /**
     * Zero-padded day and month strings last read from a date picker, shared by the display text
     * and the request value.
     */
    private String giorno, mese;

    private ImageView findButton;
    private ConstraintLayout filterLayout;
    /**
     * True while the filter panel is expanded. The filter icon toggles it, the find button clears
     * it, and the flip animation reads it to resize the panel.
     */
    private boolean filtroIsOpen = false;
    /**
     * Created only when the slide-in ends; the receivers, page clicks and pageCreation all call
     * it, so they rely on that animation having finished.
     */
    private CustomProgressDialog progress;

    private RelativeLayout mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout_* attributes are not resolved
        // against container.
        return inflater.inflate(R.layout.fragment_operation_list, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContainer = (RelativeLayout) view.findViewById(R.id.operation_list_layout);
        // Starts the slide-in before the other views are looked up; its end callback, not this
        // method, sends the first requests.
        sideAnimation();

        findButton = (ImageView) view.findViewById(R.id.operation_list_find_button);
        pagination = (LinearLayout) view.findViewById(R.id.pagination_layout);

        filterLayout = (ConstraintLayout) view.findViewById(R.id.operation_list_filtri_layout);

        TextView title = (TextView) view.findViewById(R.id.operation_list_title);
        TextView dateText = (TextView) view.findViewById(R.id.data_operation_list_text);
        TextView ipText = (TextView) view.findViewById(R.id.ip_operation_list_text);
        TextView typeText = (TextView) view.findViewById(R.id.type_operation_list_text);
        filtroText = (TextView) view.findViewById(R.id.operation_list_filter_text);
        moreButton = (Button) view.findViewById(R.id.more_ten_button);
        lessButton = (Button) view.findViewById(R.id.less_ten_button);
        typeButton = (Button)  view.findViewById(R.id.operation_list_type_button);
        dateStartButton = (Button) view.findViewById(R.id.operation_list_date_start_button);
        dateEndButton = (Button) view.findViewById(R.id.operation_list_date_end_button);

        final ImageView backButton = (ImageView) view.findViewById(R.id.operation_list_back_button);
        // Back leaves through MainActivity's own fragment stack handling instead of the system
        // back stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).removeFragmentFromStack();
            }
        });

        title.setTypeface(Typeface.DEFAULT_BOLD);
        dateText.setTypeface(Typeface.DEFAULT_BOLD);
        ipText.setTypeface(Typeface.DEFAULT_BOLD);
        typeText.setTypeface(Typeface.DEFAULT_BOLD);
        filtroText.setTypeface(Typeface.DEFAULT);

        // All four headings share the gold gradient shader; the filter label gets it only after a
        // search is run.
        title.getPaint().setShader(FontsOverride.goldShader(getContext()));
        dateText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        ipText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        typeText.getPaint().setShader(FontsOverride.goldShader(getContext()));

        // The label starts in the disabled state and changes only when the find button runs a
        // filtered search.
        filtroText.setText(getString(R.string.filter_disabled));

        final ImageView filtroButton = (ImageView) view.findViewById(R.id.operation_list_filtro_button);
        filtroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The measured height is used as the expanded size: opening animates from 0 up to
                // it, closing animates from it down to 0.
                filterLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                if (filtroIsOpen){
                    filtroButton.setImageResource(R.drawable.filtro_off);
                    filterAnimation(filterLayout.getMeasuredHeight(),0);
                    filtroIsOpen = false;
                }else{
                    filtroButton.setImageResource(R.drawable.filtro_on);
                    filterAnimation(0,filterLayout.getMeasuredHeight());
                    filtroIsOpen = true;
                }
            }
        });

        // The adapter gets the same list object that readMessageList fills, so no copy has to be
        // kept in sync.
        adapter = new OperationListAdapter(getContext(), operationListRowList);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.operation_list);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);

    }

    @Override
    public void onResume(){
        super.onResume();
        // Registered on resume and removed on pause, so replies that arrive while the fragment is
        // paused are not handled here.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("broadcastOperationList"));
        getActivity().registerReceiver(broadcastReceiverFiltered, new IntentFilter("broadcastOperationListFiltered"));
        getActivity().registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));
    }

    @Override
    public void onPause(){
        super.onPause();
        // If an unregister throws, any later unregister calls in this block are skipped. Only the
        // "Receiver not registered" case is swallowed; every other IllegalArgumentException is
        // rethrown.
        try{
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverFiltered);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {

            } else {
                throw e;
            }
        }
    }

    /**
     * Closes the dialog when the service reports it is done without a list; progress must already
     * have been created by the slide-in.
     */
    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

            if(progress.isShowing()){
                progress.dismiss();
            }
        }
    };

    /**
     * Handles unfiltered replies. The catalogue key is checked first, so if one intent carries
     * both keys, the catalogue is stored before the rows look up their type names.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extras = intent.getExtras();
            if (extras.containsKey("userOperationList")) {
                HelperClass.setUserOperationList(extras.getString("userOperationList"));

            }
            if (extras.containsKey("operationList")) {
                readMessageList(extras.getString("operationList"),false);

            }
        }
    };

    /**
     * Handles filtered replies; passing true makes the rebuilt page buttons keep sending filtered
     * requests.
     */
    private BroadcastReceiver broadcastReceiverFiltered = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extras = intent.getExtras();
            if (extras.containsKey("operationListFiltered")) {
                readMessageList(extras.getString("operationListFiltered"),true);
            }
        }
    };

    /**
     * Hands the list to the adapter again, redraws it, then rebuilds the page buttons. The filter
     * flag is captured by each button's click listener.
     */
    public void addItem(boolean filter) {
        adapter.setList(operationListRowList);
        adapter.notifyDataSetChanged();
        addPaginationButton(filter);

    }

    /**
     * Opens the detail fragment for one row. websiteId and session go through formatDate, and the
     * result can be null if they do not match yyyy-MM-dd HH:mm:ss. The fragment goes into the
     * right pane in dual-pane mode and the left pane otherwise.
     */
    private void buildFragment(int position) {
        Fragment infoFragment = new InfoPlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("username", operationListRowList.get(position).getUsername());
        bundle.putString("oType", operationListRowList.get(position).getOType());
        bundle.putString("ipAddress", operationListRowList.get(position).getIpAddress());
        bundle.putString("websiteId", formatDate(operationListRowList.get(position).getWebsiteId()));
        bundle.putString("session", formatDate(operationListRowList.get(position).getSession()));
        bundle.putString("date", operationListRowList.get(position).getDate());
        bundle.putString("userId", operationListRowList.get(position).getUserId());
        infoFragment.setArguments(bundle);

        int resId;

        if(HelperClass.isDualPane()){
            resId = R.id.right_side;
        }else{
            resId = R.id.left_side;
        }


        ((MainActivity) getActivity()).showFragment(infoFragment, resId,false );


    }

    /**
     * Rebuilds every page button from numRows and groups them ten per layout, then shows the group
     * at position.
     */
    private void addPaginationButton(final boolean filter){

        pagination.removeAllViews();
        pageButtonList.clear();
        pageButtonLayoutList.clear();

        // Example: numRows 260 gives numButton = ceil(10.4) = 11 and numPages = ceil(1.1) = 2.
        // Group 0 holds pages 1 to 10 and group 1 holds page 11.
        final int numButton = (int) Math.ceil(numRows / (double)NUM_ROWS);
        final int numPages  = (int) Math.ceil(numButton / 10.0);


        // The listeners are replaced on every rebuild so the arrows use the current numButton.
        // They change position first and then redraw.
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

        for(int k=0; k<numPages; k++) {
            final LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // j is the global page index: group k covers j from k*10 up to the smaller of k*10+10
            // and numButton.
            for (int j = k * 10; j < (k + 1) * 10 && j < numButton; j++) {
                final Button btnPage = new Button(getContext());
                btnPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                btnPage.setBackgroundResource(R.drawable.pagination_button_selector);
                btnPage.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                btnPage.setTextSize(14);
                // The id is the zero-based page index that the click handler reads back as the
                // page to request; the label shows it plus one.
                btnPage.setId(j);
                btnPage.setText(String.valueOf(j + 1));
                pageButtonList.add(btnPage);
                final int finalJ = j;
                final int finalK = k;
                btnPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog stays up until the reply reaches pageCreation or the dismiss
                        // broadcast arrives.
                        progress.show();

                        pageButtonList.get(finalJ).setTextColor(ContextCompat.getColor(getContext(), R.color.Orange));
                        if(!filter) {
                            sendOperationListIntent(pageButtonList.get(finalJ).getId());
                        }else{

                            // With no type chosen, -1 is passed through so the request omits
                            // o_type. Otherwise the picker index is mapped to the server key
                            // through filterTypeIdList.
                            if(typeOperationId ==-1) {
                                sendOperationListFilteredIntent(dataFromIntent,dataToIntent,typeOperationId,pageButtonList.get(finalJ).getId());
                            }else{
                                sendOperationListFilteredIntent(dataFromIntent,dataToIntent,Integer.parseInt(filterTypeIdList.get(typeOperationId)),pageButtonList.get(finalJ).getId());
                            }
                        }
                        // Remembered so that the rebuild that follows the reply highlights this
                        // page.
                        pageButtonSelected = pageButtonList.get(finalJ).getId();
                        // finalK is this button's group, and it equals position while the group is
                        // on screen.
                        checkNavigationButton(finalK,numButton);
                    }
                });

                layout.addView(btnPage);
            }

            pageButtonLayoutList.add(layout);
        }
        // position is not reset here, so after a reply the same group stays visible; only the find
        // button sets it back to 0.
        pageCreation(position,numButton);
    }

    /**
     * pageButtonSelected must index pageButtonList and position must index pageButtonLayoutList.
     * The selected button gets the orange style, the group is added with 2 px margins, then the
     * arrows are updated and the dialog is closed.
     */
    private void pageCreation(int position,int numButton){

        pagination.removeAllViews();
        pageButtonList.get(pageButtonSelected).setBackground(getResources().getDrawable(R.drawable.pagination_button_orange));
        pageButtonList.get(pageButtonSelected).setTextColor(ContextCompat.getColor(getContext(), R.color.Orange));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(2,2,2,2);
        pagination.addView(pageButtonLayoutList.get(position),lp);

        checkNavigationButton(position,numButton);
        progress.dismiss();
    }


    /**
     * Re-bound on every reply so the type picker gets the current arrayType. Each click flips the
     * panel and then opens either a date picker or the list picker. dataFrom chooses which date
     * field the date picker fills.
     */
    private void setFilterButtonController(final Button button,final boolean isDatePicker, final String[] array, final List<String> filterList, final boolean  dataFrom ) {


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playFlipAnimation();

                if(isDatePicker){
                    createDatePicker(button,dataFrom);
                }else{
                    createPicker(filterList,button,array);
                }
            }
        });

    }
    /**
     * Adds a list picker into the panel. On confirm, the picker is removed, the panel flips back,
     * the chosen name goes onto the button, and the chosen index is stored in typeOperationId. The
     * index matches filterTypeIdList because the names came from the parallel name list.
     */
    private CustomNumberPicker createPicker(final List<String> list, final Button button, final String [] array){

        final CustomNumberPicker picker = new CustomNumberPicker(getContext(),array);
        picker.getEditButton().setVisibility(View.GONE);
        picker.setPickerHeight();
        picker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.removeView(picker);
                playFlipAnimation();
                button.setText(list.get(picker.getPicker().getValue()));
                // Also restyles typeButton directly, whichever button was passed in; the only call
                // site passes typeButton itself.
                typeButton.setBackgroundResource(R.drawable.rounded_border_edit_text);
                typeButton.setEnabled(true);
                typeButton.setTextColor(ContextCompat.getColor(getContext(),R.color.white));


                typeOperationId = picker.getPicker().getValue();

                enableFindButton();

            }
        });

        filterLayout.addView(picker);
        return  picker;
    }

    /**
     * Adds a date picker into the panel. On confirm, the picker is removed, the panel flips back,
     * the button text is set, and the yyyy-MM-dd value is stored in the start or end field. The
     * find button is then enabled.
     */
    private CustomDatePicker createDatePicker(final Button button, final boolean dataFrom){
        final CustomDatePicker datePicker =  new CustomDatePicker(getContext());
        datePicker.getEditButton().setVisibility(View.GONE);
        datePicker.setPickerButtonHeight();
        datePicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.removeView(datePicker);
                playFlipAnimation();
                    // Pads single digits: day 7 becomes "07". The month is padded after adding one
                    // to getMonth, so a getMonth of 2 gives "03".
                    if (String.valueOf(datePicker.getPicker().getDayOfMonth()).length() == 1) {
                        giorno = "0" + String.valueOf(datePicker.getPicker().getDayOfMonth());
                    } else {
                        giorno = String.valueOf(datePicker.getPicker().getDayOfMonth());
                    }
                    if (String.valueOf(datePicker.getPicker().getMonth()+1).length() == 1) {
                        mese = "0" + String.valueOf(datePicker.getPicker().getMonth() + 1) ;
                    } else {
                        mese = String.valueOf(datePicker.getPicker().getMonth() + 1);
                    }
                    // The button shows dd-MM-yyyy while the stored request value is yyyy-MM-dd,
                    // built from the same day and month strings.
                    button.setText(giorno + "-" + mese + "-" + datePicker.getPicker().getYear());
                    if(dataFrom) {
                        dataFromIntent = datePicker.getPicker().getYear() + "-" + mese + "-" + giorno;
                    }else{
                        dataToIntent = datePicker.getPicker().getYear() + "-" + mese + "-" + giorno;
                    }

                enableFindButton();

            }
        });
        filterLayout.addView(datePicker);
        return datePicker;
    }

    /**
     * Runs once any filter has been confirmed. The click collapses the panel, switches the label
     * to enabled, resets the page and group to 0, and requests page 0 with the current filters.
     */
    private void enableFindButton(){
        findButton.setClickable(true);
        findButton.setAlpha(1f);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses from the panel's actual current height, which may have been changed by
                // the flip resize.
                filterAnimation(filterLayout.getHeight(), 0);
                filtroIsOpen = false;
                filtroText.setText(getString(R.string.filter_enabled));
                filtroText.getPaint().setShader(FontsOverride.goldShader(getContext()));
                pageButtonSelected = 0;
                position = 0;
                if(typeOperationId ==-1) {
                    sendOperationListFilteredIntent(dataFromIntent,dataToIntent,typeOperationId,0);
                }else{
                    sendOperationListFilteredIntent(dataFromIntent,dataToIntent,Integer.parseInt(filterTypeIdList.get(typeOperationId)),0);
                }
            }
        });

    }

    /**
     * Example with 11 buttons: at position 0 less is off and more is on; at position 1, the last
     * group, more is off and less is on. With ten or fewer buttons there is one group, and both
     * arrows are off at position 0.
     */
    private void checkNavigationButton(int position, int numButton){

        if(position==0) {
            disablePaginationButton(lessButton);
           if(numButton<=10) {

               disablePaginationButton(moreButton);

           }else{
               enablePaginationButton(moreButton);
           }
        }else if(position == pageButtonLayoutList.size()-1){
            disablePaginationButton(moreButton);
            enablePaginationButton(lessButton);
        }else{
            enablePaginationButton(lessButton);
            enablePaginationButton(moreButton);
        }
    }

    /**
     * Disabling is done with setClickable(false) and a grey style; the listener set in
     * addPaginationButton stays attached.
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
     * Called once when a picker opens and once when it is confirmed. Each start flips the
     * visibility of the four filter controls, so the second call brings them back. At the end, if
     * the panel is open, it animates from its current height to the newly measured height so it
     * fits the picker or the controls.
     */
    private void playFlipAnimation(){
        final AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.card_flip_left_in);
        anim.setTarget(filterLayout);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                dateStartButton.setVisibility(dateStartButton.getVisibility()==View.VISIBLE ?  View.GONE : View.VISIBLE);
                dateEndButton.setVisibility(dateEndButton.getVisibility()==View.VISIBLE?  View.GONE : View.VISIBLE);
                typeButton.setVisibility(typeButton.getVisibility()==View.VISIBLE?  View.GONE : View.VISIBLE);
                findButton.setVisibility(findButton.getVisibility()==View.VISIBLE?  View.GONE : View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (filtroIsOpen) {
                    filterLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    filterAnimation(filterLayout.getHeight(), filterLayout.getMeasuredHeight());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();

    }

    /**
     * Sends the catalogue request as a broadcast limited to this app's package by setPackage.
     */
    private void sendUserOperationListIntent(){
        String userOperationList = userOperationList();
        Intent intentCustom = new Intent("customService");
        intentCustom.putExtra("userOperationList",userOperationList);
        intentCustom.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("userOperationList");
    }

    /**
     * Returns the request as a JSON string, or an empty string if building it throws
     * JSONException.
     */
    public String userOperationList() {

        JSONObject contentJson = new JSONObject();
        String msg = "";

        try {

            contentJson.put("action","goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page","fe_user_operation_list");
            contentJson.put("content","");
            contentJson.put("message_id","mobile");
            contentJson.put("domain",HelperClass.getServerDomain());
            contentJson.put("callback_id","userOperationList");
            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }


    /**
     * Sends the request for zero-based page id without filters.
     */
    private void sendOperationListIntent(int id){
        String operationList = operationList(id);
        Intent intentCustom = new Intent("customService");
        intentCustom.putExtra("operationList",operationList);
        intentCustom.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("operationList");
    }

    /**
     * Same envelope as the catalogue request, but with action get_data and a content array that
     * holds the page row range.
     */
    public String operationList(int id) {

        JSONObject contentJson = new JSONObject();
        String msg = "";

        try {

            contentJson.put("action","get_data");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page","fe_user_operation_list");
            contentJson.put("content",getContentJson(id));
            contentJson.put("message_id","mobile");
            contentJson.put("domain",HelperClass.getServerDomain());
            contentJson.put("callback_id","operationList");
            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Example: id 3 asks for start 75 and end 100.
     */
    public JSONArray getContentJson(int id){

        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonObj.put("type","user_player_operation");
            jsonInfo.put("start",NUM_ROWS*id);
            jsonInfo.put("end",(id+1)*NUM_ROWS);
            jsonObj.put("data",jsonInfo);
            jsonContent.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonContent;
    }

    /**
     * Sends a filtered page request, where idType is the server type id or -1.
     */
    private void sendOperationListFilteredIntent(String dateFrom,String dateTo, int idType, int id){
        String operationListFiltered = operationListFiltered( dateFrom, dateTo,  idType,  id);
        Intent intentCustom = new Intent("customService");
        intentCustom.putExtra("operationListFiltered",operationListFiltered);
        intentCustom.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("operationListFiltered");
    }

    /**
     * Uses page "user_player_operation" and callback "operationListFiltered", where the unfiltered
     * request uses "fe_user_operation_list" and "operationList".
     */
    public String operationListFiltered(String dateFrom, String dateTo, int idType, int id) {

        JSONObject contentJson = new JSONObject();
        String msg = "";

        try {

            contentJson.put("action","get_data");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page","user_player_operation");
            contentJson.put("content",getContentJsonFiltered(dateFrom, dateTo, idType, id));
            contentJson.put("message_id","mobile");
            contentJson.put("domain",HelperClass.getServerDomain());
            contentJson.put("callback_id","operationListFiltered");
            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Dates that are null, empty, or the literal values "da" and "a" are left out. A start date
     * gets " 00:00:00" and an end date gets " 23:59:59", so both days are included in full. idType
     * -1 leaves out o_type. The row range is computed as in getContentJson.
     */
    public JSONArray getContentJsonFiltered(String dateFrom, String dateTo, int idType, int id){

        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonObj.put("type","user_player_operation");
            jsonInfo.put("start",NUM_ROWS*id);
            jsonInfo.put("end",(id+1)*NUM_ROWS);
            if(dateFrom != null && !dateFrom.equals("") && !dateFrom.equals("da"))jsonInfo.put("date_from",dateFrom+ " 00:00:00");
            if(dateTo != null && !dateTo.equals("") &&!dateTo.equals("a")) jsonInfo.put("date_to",dateTo+" 23:59:59");
            if(idType !=-1) jsonInfo.put("o_type",idType);
            jsonObj.put("data",jsonInfo);
            jsonContent.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonContent;
    }


    /**
     * Clears the rows and the page buttons and disables both arrows before parsing, so a failed or
     * empty reply leaves no stale navigation. The filter buttons are re-bound at the end whatever
     * the parse outcome.
     */
    public void  readMessageList(String currentMessage,boolean filter){

        operationListRowList.clear();
        adapter.notifyDataSetChanged();
        pagination.removeAllViews();
        disablePaginationButton(moreButton);
        disablePaginationButton(lessButton);

        try {

            // Expects the shape content.user_player_operation with num_rows and a response array.
            // A missing key throws JSONException, which is only printed, leaving the list empty.
            JSONObject content = new JSONObject(currentMessage).getJSONObject("content");
            JSONObject userPlayerOperation = new JSONObject(content.toString()).getJSONObject("user_player_operation");

            numRows = userPlayerOperation.getInt("num_rows");
            // Only a non-zero num_rows reaches getTypeGroup, and through it the adapter refresh
            // and the pagination rebuild. Zero clears the row list, closes the progress and shows
            // a toast.
            if (numRows != 0) {

                JSONArray response = new JSONObject(userPlayerOperation.toString()).getJSONArray("response");
                
                for (int i = 0; i < response.length(); i++) {

                    OperationListRowView row = new OperationListRowView();
                    row.setUsername(response.getJSONObject(i).getString("username"));
                    row.setOType(response.getJSONObject(i).getString("o_type"));
                    row.setIpAddress(response.getJSONObject(i).getString("ip_address"));
                    row.setWebsiteId(response.getJSONObject(i).getString("website_id"));
                    row.setSession(response.getJSONObject(i).getString("session"));
                    row.setDate(response.getJSONObject(i).getString("date"));
                    row.setUserId(response.getJSONObject(i).getString("user_id"));
                    // Looks up each row's type name in the stored catalogue; an unknown o_type
                    // yields an empty name.
                    row.setTypeName(getTypeName(HelperClass.getUserOperationList(),response.getJSONObject(i).getString("o_type")));
                    operationListRowList.add(row);
               }
              getTypeGroup(filter);
            } else {

                progress.dismiss();
                Toast.makeText(getContext(), getString(R.string.operation_list_empty), Toast.LENGTH_SHORT).show();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Binds the type picker to the arrayType current at this moment, so it is null if no reply
        // with rows has been parsed yet.
        setFilterButtonController(typeButton,false,arrayType,filterTypeNameList,false);
        setFilterButtonController(dateStartButton,true,null,null,true);
        setFilterButtonController(dateEndButton,true,null,null,false);

    }

    /**
     * Walks content.page.fe_user_operation_list.page_data.o_type.data. Every key whose value is an
     * object adds its name and its key at the same index; other values are skipped. addItem runs
     * even if parsing failed, using whatever lists were filled.
     */
    public void getTypeGroup(boolean filter) {

        filterTypeIdList.clear();
        filterTypeNameList.clear();

        String currentMessage = HelperClass.getUserOperationList();
        try {

            JSONObject content = new JSONObject(currentMessage).getJSONObject("content");
            JSONObject page = new JSONObject(content.toString()).getJSONObject("page");
            JSONObject feUserOperationList = new JSONObject(page.toString()).getJSONObject("fe_user_operation_list");
            JSONObject pageData = new JSONObject(feUserOperationList.toString()).getJSONObject("page_data");
            JSONObject oType = new JSONObject(pageData.toString()).getJSONObject("o_type");
            JSONObject data = new JSONObject(oType.toString()).getJSONObject("data");
            Iterator<?> keysDoc = data.keys();

            while( keysDoc.hasNext() ) {
                String key = (String)keysDoc.next();
                if ( data.get(key) instanceof JSONObject ) {
                    filterTypeNameList.add(data.getJSONObject(key).getString("name"));
                    filterTypeIdList.add(key);
                }
            }
            // Copies the names into the array that the list picker takes.
            arrayType = new String[filterTypeNameList.size()];
            filterTypeNameList.toArray(arrayType);

        }catch (JSONException e) {
            e.printStackTrace();
        }
        addItem(filter);

    }



    /**
     * Walks the same path as getTypeGroup down to the entry keyed by oTypeInt. Returns its name,
     * or an empty string if any step throws JSONException.
     */
    public String getTypeName(String currentMessage, String oTypeInt) {

        String nameType = "";
        try {

            JSONObject content = new JSONObject(currentMessage).getJSONObject("content");
            JSONObject page = new JSONObject(content.toString()).getJSONObject("page");
            JSONObject feUserOperationList = new JSONObject(page.toString()).getJSONObject("fe_user_operation_list");
            JSONObject pageData = new JSONObject(feUserOperationList.toString()).getJSONObject("page_data");
            JSONObject oType = new JSONObject(pageData.toString()).getJSONObject("o_type");
            JSONObject data = new JSONObject(oType.toString()).getJSONObject("data");
            JSONObject dataType = new JSONObject(data.toString()).getJSONObject(oTypeInt);
            nameType = dataType.getString("name");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nameType;
    }

    /**
     * Animates the panel height from start to end over 700 ms, setting layout height on every
     * frame and requesting layout. Ending at 0 leaves the panel collapsed.
     */
    public void filterAnimation(int start,int end) {

        ValueAnimator va = ValueAnimator.ofInt(start, end);
        va.setDuration(700);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                filterLayout.getLayoutParams().height = value;
                filterLayout.requestLayout();

            }
        });
        va.start();

    }

    /**
     * Turns yyyy-MM-dd HH:mm:ss into dd/MM/yyyy followed by the original text after the first
     * space, which is the time part. A ParseException leaves the result null.
     */
    private String formatDate(String date){
        String newDate = null;


        String [] parts = date.split(" ");

    try {
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
        Date data = sdf.parse(date);
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        String dataStringa = sdf.format(data);
        newDate = dataStringa+" "+parts[1];
    } catch (ParseException e) {
        e.printStackTrace();
    }
        return newDate;
    }

    /**
     * Slides the container in from its measured width to 0 while fading it in, both over 300 ms
     * and linear. The listener is attached just after start, and since the run ends on a later
     * frame, onAnimationEnd still fires.
     */
    private void sideAnimation() {

        mContainer.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, "translationX", mContainer.getMeasuredWidth(), 0);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", 0,1);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animation,animationAlpha);
        set.start();

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A screen left during its entry shows and asks nothing.
                if (!isAdded()) return;
                // Created here, before the first requests go out, so the receivers and
                // pageCreation always have a dialog to dismiss.
                progress = new CustomProgressDialog(getContext());
                progress.setCanceledOnTouchOutside(false);
                progress.show();
                // The catalogue request goes before the page 0 request; rows need the catalogue
                // stored to get their type names.
                sendUserOperationListIntent();
                sendOperationListIntent(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }



}
