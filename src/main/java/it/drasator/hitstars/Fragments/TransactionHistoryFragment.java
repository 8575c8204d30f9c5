/*
 * Shows the user's transaction history as a paged table with a collapsible filter panel, and talks
 * to the server only through "customService" broadcasts and the broadcast replies it listens for.
 * onResume registers four receivers and asks for the user's transaction metadata and for the first
 * page of rows. Each list reply passes through readMessageList, which fills transactionRowList,
 * then getTransactionGroup, which rebuilds the group filter from the stored metadata, then
 * addItem, which redraws the table and the page buttons. The filter pickers only change fields:
 * the find button, and later page taps, turn them into filtered requests. Tapping a row opens
 * InfoTransactionFragment, first fetching extra detail for rows whose type is in
 * kTransactionDetailType.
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

import it.drasator.hitstars.Adapter.TransactionHistoryAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.CustomDatePicker;
import it.drasator.hitstars.Object.CustomNumberPicker;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.Object.TransactionHistoryRowView;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row taps from TransactionHistoryAdapter through onItemClick, which the adapter calls
 * once setOnTransactionClickListener(this) has run in initView.
 */
public class TransactionHistoryFragment extends Fragment implements TransactionHistoryAdapter.OnTransactionClickListener{

    private RelativeLayout mContainer;
    private LinearLayout pagination;
    private Button moreButton;
    private Button lessButton;
    private Button transactionButton;
    private Button typeButton;
    private Button dateStartButton;
    private Button dateEndButton;
    /**
     * Toggles the filter panel open and closed; its icon follows filtroIsOpen.
     */
    private ImageView filtroButton;
    /**
     * Stays without a click action until a picker is confirmed, because only enableFindButton
     * gives it one.
     */
    private ImageView findButton;
    private TextView filtroText;
    private String[] arrayTransaction;
    private String[] arrayType;

    /**
     * Map of transaction groups keyed by group id, kept by getTransactionGroup so
     * createTypePickerArray can later read the types of the chosen group.
     */
    private JSONObject data;

    //TABELLA--------------------------------------
    private TransactionHistoryAdapter adapter;
    /**
     * Rows whose type value is one of these strings need a transaction_detail request before their
     * info screen opens; every other row opens at once.
     */
    private final String[] kTransactionDetailType = new String[] {"4", "10", "22", "24", "33", "34", "41", "44", "45", "48", "49", "58", "59"};

    /**
     * Shared with the adapter; readMessageList clears and refills it for each reply, and row
     * indexes from taps point into it.
     */
    private ArrayList<TransactionHistoryRowView> transactionRowList = new ArrayList<>();

    //CUSTOM PICKER DATA---------------------------
    private List<String> filterNameList = new ArrayList<>();
    /**
     * Group keys, at the same index as their names in filterNameList, so a picker index picks the
     * key to send.
     */
    private List<String> filterIdList = new ArrayList<>();
    /**
     * Type names of the chosen group, parallel to filterTypeIdList and rebuilt whenever a group is
     * confirmed.
     */
    private List<String> filterTypeList = new ArrayList<>();
    private List<String> filterTypeIdList = new ArrayList<>();

    //CUSTOM DATA PICKER CONTROL-------------------
    private String giorno;
    /**
     * Two-digit day (giorno) and month (mese) of the last confirmed date, e.g. day 7 becomes "07".
     */
    private String mese;

    //CUSTOM PICKER SELECTED-----------------------
    private int transactionGroupId = -1;
    /**
     * Both ids are picker indexes into filterIdList and filterTypeIdList, with -1 meaning nothing
     * chosen; a type can only be set after a group, since only the group picker wires up the type
     * button, and a new group resets the type to -1.
     */
    private int transactionTypeId = -1;
    //TRANSACTION FILTER---------------------------
    private int numRows = 0;
    /**
     * Zero-based number of the page on screen, which is also the id and list index of its page
     * button.
     */
    private int pageButtonSelected = 0;
    /**
     * Page size: page n asks for rows 25·n up to 25·(n+1).
     */
    private static int NUM_ROWS = 25;
    /**
     * Index of the group of ten page buttons now shown; moreButton and lessButton step it by one.
     */
    private int position = 0;
    /**
     * Row index kept between the extra-detail request and its reply, which reads it back in
     * broadcastReceiverExtraDetail.
     */
    private int positionDetail;
    /**
     * Date bounds as "yyyy-MM-dd" strings from the date pickers, or null when unset.
     */
    private String dataFromIntent = null;
    private String dataToIntent = null;
    /**
     * Every page button across all groups, in page order, so index j is page j.
     */
    private List<Button> pageButtonList = new ArrayList<>();
    /**
     * One horizontal layout per group of ten page buttons; only the one at position is attached to
     * the pagination bar.
     */
    private List<LinearLayout> pageButtonLayoutList = new ArrayList<>();

    private boolean filtroIsOpen = false;
    private ConstraintLayout filterLayout;

    private CustomProgressDialog progress;

    /**
     * Extras of the last broadcast received, shared by the three list receivers.
     */
    private Bundle extras;

    /**
     * Inflates with a null parent, so the layout's root layout params are not resolved against the
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_history, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be looked up before the progress dialog and the state resets below, as
        // the animation reads mContainer.
        initView(view);
        progress = new CustomProgressDialog(getContext());
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // Clears paging and filter choices left from an earlier view of this fragment before the
        // first request goes out in onResume.
        pageButtonSelected = 0;
        transactionGroupId = -1;
        transactionTypeId = -1;
        dataFromIntent = null;
        dataToIntent = null;
        // Measures the container to get its width, then slides it in from that offset to 0 while
        // fading from 0 to 1.
        mContainer.measure(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        sideAnimation(mContainer.getMeasuredWidth(), 0,0,1);
    }

    /**
     * Looks up the views, wires the back, filter and date buttons, and attaches the adapter; the
     * group and type buttons are wired later, once group data arrives.
     */
    private void initView(View view){
        //SET CONTENT
        mContainer = (RelativeLayout) view.findViewById(R.id.transaction_container);
        pagination = (LinearLayout) view.findViewById(R.id.pagination_layout);
        filterLayout = (ConstraintLayout) view.findViewById(R.id.transaction_filter_layout);

        //TITLES
        TextView title = (TextView)view.findViewById(R.id.transaction_title);
        TextView dateText = (TextView)view.findViewById(R.id.data_trans_text);
        TextView typeText = (TextView)view.findViewById(R.id.type_trans_text);
        TextView amountText = (TextView)view.findViewById(R.id.amount_trans_text);
        TextView buttonText = (TextView)view.findViewById(R.id.button_trans_text);
        filtroText = (TextView)view.findViewById(R.id.transaction_filter_text);

        //BUTTONS
        filtroButton = (ImageView) view.findViewById(R.id.filtro_button);
        findButton = (ImageView) view.findViewById(R.id.trans_history_find_button);
        moreButton = (Button) view.findViewById(R.id.more_ten_button);
        lessButton = (Button) view.findViewById(R.id.less_ten_button);
        transactionButton = (Button) view.findViewById(R.id.transaction_button);
        typeButton = (Button) view.findViewById(R.id.type_button);
        dateStartButton = (Button) view.findViewById(R.id.date_start_button);
        dateEndButton = (Button) view.findViewById(R.id.date_end_button);
        ImageView backButton = (ImageView)view.findViewById(R.id.transaction_history_back_button);

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mContainer.measure(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                // Slides the container out to the left while fading it, then pops this fragment
                // from the activity's stack.
                sideAnimation(0, -mContainer.getMeasuredWidth(),1,0);
                ((MainActivity) getActivity()).removeFragmentFromStack();
            }
        });

        //TABELLA
        adapter = new TransactionHistoryAdapter(getContext(), transactionRowList);
        // The list shares transactionRowList with the adapter, and refreshList passes it again
        // before notifying.
        adapter.setOnTransactionClickListener(this);
        RecyclerView transactionListView = (RecyclerView)view.findViewById(R.id.transaction_list);
        transactionListView.setHasFixedSize(true);
        transactionListView.setLayoutManager(new LinearLayoutManager(getContext()));
        transactionListView.setAdapter(adapter);

        //FONTS AND TEXT
        dateText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        typeText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        amountText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        buttonText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        filtroText.setText(getString(R.string.filter_disabled));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        dateText.setTypeface(Typeface.DEFAULT_BOLD);
        typeText.setTypeface(Typeface.DEFAULT_BOLD);
        amountText.setTypeface(Typeface.DEFAULT_BOLD);
        buttonText.setTypeface(Typeface.DEFAULT_BOLD);

        //FILTER START
        setFilterButtonController(dateStartButton, true, null,  0, null, true);
        setFilterButtonController(dateEndButton, true, null,  0, null, false);

        filtroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The measured height is used as the open height of the panel, which is animated
                // between 0 and that value.
                filterLayout.measure(LinearLayout.LayoutParams.MATCH_PARENT,  1);
                if(filtroIsOpen){
                    filtroButton.setImageResource(R.drawable.filtro_off);
                    filterAnimation(filterLayout.getMeasuredHeight(), 0);
                    filtroIsOpen = false;
                }else{
                    filtroButton.setImageResource(R.drawable.filtro_on);
                    filterAnimation(0, filterLayout.getMeasuredHeight());
                    filtroIsOpen = true;
                }
            }
        });
    }

    /**
     * Hands the current row list to the adapter and redraws the whole table.
     */
    private void refreshList(){
        adapter.setList(transactionRowList);
        adapter.notifyDataSetChanged();
    }

    //FUNZIONE CHE AGGIORNA LA TABELLA
    public void addItem(boolean filter){
        // Runs after each reply has been parsed; filter says whether page buttons must ask for
        // filtered pages.
        refreshList();
        addPaginationButton(filter);
    }

    /**
     * Either sends a detail request and waits for its broadcast, or builds the info screen at once
     * from the row data.
     */
    @Override
    public void onItemClick(TransactionHistoryAdapter.ViewHolder holder, TransactionHistoryRowView item) {
        int row = holder.getAdapterPosition();
        // Looks up the tapped row's type in kTransactionDetailType.
        if(Arrays.asList(kTransactionDetailType).contains(transactionRowList.get(row).getType())){
            positionDetail = row;
            sendTransactionListExtraDetailIntent(transactionRowList.get(row).getTransactionId(), transactionRowList.get(row).getType());
        } else{
            buildFragment(row, false, null);
        }
    }

    /**
     * Packs the row at position into a Bundle for InfoTransactionFragment; with extRef true,
     * currentMessage is the detail reply and its first transaction_detail entry supplies the
     * external reference.
     */
    private void buildFragment(int position, boolean extRef, String currentMessage){
        Fragment infoFragment = new InfoTransactionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("transactionId",transactionRowList.get(position).getTransactionId());
        bundle.putString("transactionDate",formatDate(transactionRowList.get(position).getTransactionDate()));
        bundle.putString("transactionDetail",transactionRowList.get(position).getTransactionDetail());
        bundle.putString("transactionType",transactionRowList.get(position).getTransactionType());
        bundle.putString("transactionWallet",transactionRowList.get(position).getWalletType());
        // Rows with no detail request get a fixed placeholder reference.
        if(!extRef){
            bundle.putString("transactionExtRef", "----");
        }else{
            try{
                // Reads content.transaction_detail[0].ext_id; if any part is missing the key is
                // left out of the bundle and the screen still opens.
                JSONObject data = new JSONObject(currentMessage).getJSONObject("content");
                JSONObject json_data = new JSONObject(data.toString());
                JSONArray transactionList = json_data.getJSONArray("transaction_detail");
                String extId = transactionList.getJSONObject(0).getString("ext_id");
                bundle.putString("transactionExtRef", extId);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        bundle.putString("transactionDescription",transactionRowList.get(position).getDescription());
        bundle.putString("transactionAmount",transactionRowList.get(position).getAmount());
        // The balance after the transaction minus its amount gives the balance before it, e.g.
        // balance "150.00" and amount "-20.00" give 170.0; both strings must parse as numbers.
        double balance = Double.parseDouble(transactionRowList.get(position).getBalance());
        double amount = Double.parseDouble(transactionRowList.get(position).getAmount());
        double preTransiction  = balance - amount;
        bundle.putDouble("transactionPreAmount", preTransiction);
        bundle.putString("transactionPostAmount",transactionRowList.get(position).getBalance());
        infoFragment.setArguments(bundle);

        int resId;
        // On dual-pane layouts the info screen goes to the right pane, otherwise it replaces the
        // left one.
        if(HelperClass.isDualPane()){
            resId = R.id.right_side;
        }else{
            resId = R.id.left_side;
        }
        ((MainActivity) getActivity()).showFragment(infoFragment, resId, false);
    }

    /**
     * Rebuilds every page button from numRows, grouped ten to a layout, and rewires the arrows so
     * they see the new button count.
     */
    private void addPaginationButton(boolean filter){
        pagination.removeAllViews();
        pageButtonList.clear();
        pageButtonLayoutList.clear();

        // For example 600 rows give ceil(600/25) = 24 page buttons and ceil(24/10) = 3 groups,
        // holding pages 1-10, 11-20 and 21-24.
        final int numButton = (int)Math.ceil((double) numRows / NUM_ROWS);
        int numPages = (int)Math.ceil((double) numButton / 10);
        // A page tapped under filter choices not yet applied may lie past the pages of its reply.
        if(pageButtonSelected >= numButton){
            pageButtonSelected = 0;
            position = 0;
        }

        //ADD COMMON CONTROLLER
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pre-increment moves the shared position field first, so the arrows and the
                // page buttons agree on which group is shown.
                pageCreation(++position, numButton);
            }
        });

        lessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageCreation(--position, numButton);
            }
        });

        //CREATE PAGES
        for(int i = 0; i < numPages; i++){
            // Weight 1 makes each group fill the pagination bar's width.
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
            // Stops at numButton, so the last group can hold fewer than ten buttons.
            for(int j = i * 10; j < (i+1) * 10 && j < numButton ; j++){
                //SUB PAGE
                Button btnPage = new Button(getContext());
                btnPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
                btnPage.setBackgroundResource(R.drawable.pagination_button_selector);
                btnPage.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                btnPage.setTextSize(14);
                // The view id carries the zero-based page number, which the click handler reads
                // back as the page to request.
                btnPage.setId(j);
                btnPage.setText(String.valueOf(j + 1));
                pageButtonList.add(btnPage);

                // Copies of the loop indexes for the listener: finalJ picks the button and finalI
                // its group.
                final int finalJ = j;
                final int finalI = i;
                btnPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picks the request from the captured filter flag and the current group
                        // and type choices, using the same three cases as the find button.
                        progress.show();
                        pageButtonList.get(finalJ).setTextColor(ContextCompat.getColor(getContext(), R.color.Orange));
                        if(!filter)
                            sendTransactionListIntent(pageButtonList.get(finalJ).getId());
                        else if(transactionTypeId == -1 && transactionGroupId == -1)
                            sendTransactionListFilteredIntent(dataFromIntent, dataToIntent, null, null, pageButtonList.get(finalJ).getId());
                        else if(transactionTypeId == -1 && transactionGroupId != -1)
                            sendTransactionListFilteredIntent(dataFromIntent, dataToIntent, null, filterIdList.get(transactionGroupId), pageButtonList.get(finalJ).getId());
                        else
                            sendTransactionListFilteredIntent(dataFromIntent, dataToIntent, filterTypeIdList.get(transactionTypeId), filterIdList.get(transactionGroupId), pageButtonList.get(finalJ).getId());
                        // Stored before the reply arrives, so the rebuilt buttons highlight this
                        // page.
                        pageButtonSelected = pageButtonList.get(finalJ).getId();
                        checkNavigationButton(finalI, numButton);
                    }
                });

                layout.addView(btnPage);
            }
            // Groups are kept detached here; pageCreation attaches only one.
            pageButtonLayoutList.add(layout);
        }

        //HIDDEN FUNCTION THAT INITIALISE PAGINATION
        pageCreation(position, numButton);
    }

    //FUNZIONE NASCOSTA CHE SETTA LE PAGINE
    private void pageCreation(int position, int numButton) {

        // Shows the group at position with the selected page highlighted, sets the arrows, and
        // closes the progress dialog opened for the request.
        pagination.removeAllViews();
        // pageButtonSelected is a flat index across all groups, so the highlighted button is in
        // the shown group only when position matches it.
        pageButtonList.get(pageButtonSelected).setBackground(getResources().getDrawable(R.drawable.pagination_button_orange));
        pageButtonList.get(pageButtonSelected).setTextColor(ContextCompat.getColor(getContext(), R.color.Orange));

        int margin = getResources().getDimensionPixelSize(R.dimen.margin_4dp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(margin,margin,margin,margin);
        // Adds the chosen group with a 4dp margin on each side.
        pagination.addView(pageButtonLayoutList.get(position), lp);

        // Runs on every page change so the arrows match the new group.
        checkNavigationButton(position, numButton);

        // Ends the progress shown for the request whose reply produced this table.
        progress.dismiss();
    }

    /**
     * position is the index of the shown group: the first group disables "less", and "more" stays
     * off when there are ten or fewer pages; the last group disables "more"; any middle group
     * enables both.
     */
    private void checkNavigationButton(int position, int numButton){
        if(position == 0){
            disablePaginationButton(lessButton);
            // With ten or fewer pages there is a single group, so nothing lies beyond it.
            if(numButton <= 10){
                disablePaginationButton(moreButton);
            }else{
                enablePaginationButton(moreButton);
            }
        }else if(position == pageButtonLayoutList.size()-1){
            // Reached only when there are two or more groups and the last one is shown.
            disablePaginationButton(moreButton);
            enablePaginationButton(lessButton);
        }else{
            enablePaginationButton(lessButton);
            enablePaginationButton(moreButton);
        }
    }

    /**
     * Greys the arrow and stops its clicks; enablePaginationButton below undoes both.
     */
    private void disablePaginationButton(Button btn){
        btn.setClickable(false);
        btn.setTextColor(ContextCompat.getColor(getContext(), R.color.Gray));
        btn.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_grey));
    }

    private void enablePaginationButton(Button btn){
        btn.setClickable(true);
        btn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        btn.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text));
    }

    /**
     * Wires tab to open a date picker or a list picker; pickerIdentifier 1 marks the group picker
     * and 0 the type picker.
     */
    private void setFilterButtonController(Button tab, boolean isDatePicker, String[] array, int pickerIdentifier, List<String> filterList, boolean dataFrom){
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playFlipAnimation();
                if(isDatePicker){
                    createDatePicker(tab, dataFrom);
                }else{
                    createPicker(filterList, tab, array, pickerIdentifier);
                }
            }
        });
    }

    /**
     * Adds a list picker inside the filter panel; on confirm it removes the picker, writes the
     * chosen name on button and stores the index.
     */
    private CustomNumberPicker createPicker(List<String> list, Button button, String[] array, int pickerIdentifier){
        final CustomNumberPicker picker = new CustomNumberPicker(getContext(), array);
        picker.getEditButton().setVisibility(View.GONE);
        picker.setPickerHeight();
        picker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playFlipAnimation();
                filterLayout.removeView(picker);
                // The picker's values are indexes into array, built from list in the same order,
                // so the same index gives the shown name.
                button.setText(list.get(picker.getPicker().getValue()));
                // Choosing a group resets the type and rebuilds the type picker from that group's
                // types.
                if(pickerIdentifier == 1){
                    // The chosen index maps to the group key, whose transaction types fill the
                    // type picker.
                    setFilterButtonController(typeButton,false, createTypePickerArray(filterIdList.get(picker.getPicker().getValue())), 0, filterTypeList,false);
                    typeButton.setBackgroundResource(R.drawable.rounded_border_edit_text);
                    typeButton.setEnabled(true);
                    typeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    typeButton.setText("Tipo transazione");
                    // Resetting the type keeps an index from the previous group's type list from
                    // being sent with the new group.
                    transactionTypeId = -1;
                    transactionGroupId = picker.getPicker().getValue();

                }else{
                    transactionTypeId = picker.getPicker().getValue();
                }
                // Any confirmed choice makes the find button usable.
                enableFindButton();
            }
        });
        // The picker is added after the flip animation has hidden the filter buttons in
        // setFilterButtonController.
        filterLayout.addView(picker);
        return picker;
    }

    /**
     * Adds a date picker to the filter panel; on confirm the chosen date becomes the start or the
     * end bound, depending on dataFrom.
     */
    private CustomDatePicker createDatePicker(Button button, boolean dataFrom){
        final CustomDatePicker datePicker = new CustomDatePicker(getContext());
        datePicker.getEditButton().setVisibility(View.GONE);
        datePicker.setPickerButtonHeight();
        datePicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterLayout.removeView(datePicker);
                playFlipAnimation();
                // Pads single-digit days, e.g. 7 becomes "07".
                if(String.valueOf(datePicker.getPicker().getDayOfMonth()).length() == 1){
                    giorno = "0" + String.valueOf(datePicker.getPicker().getDayOfMonth());
                }else{
                    giorno = String.valueOf(datePicker.getPicker().getDayOfMonth());
                }

                // The picker's month is zero-based, so index 2 becomes "03" after adding 1 and
                // padding.
                if(String.valueOf(datePicker.getPicker().getMonth() + 1).length() == 1){
                    mese = "0" + String.valueOf(datePicker.getPicker().getMonth() + 1);
                }else{
                    mese = String.valueOf(datePicker.getPicker().getMonth() + 1);
                }
                // The button shows day-month-year, while the request value below is
                // year-month-day.
                button.setText(giorno + "-" + mese + "-" + datePicker.getPicker().getYear());
                if(dataFrom){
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
     * Makes the find button opaque and clickable, and on tap closes the panel, marks the filter as
     * on, goes back to page 0 and sends a filtered request.
     */
    private void enableFindButton(){
        findButton.setClickable(true);
        findButton.setAlpha(1F);

        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterLayout.measure(LinearLayout.LayoutParams.MATCH_PARENT,  1);
                filterAnimation(filterLayout.getMeasuredHeight(), 0);
                filtroIsOpen = false;
                filtroText.setText(getString(R.string.filter_enabled));
                filtroText.getPaint().setShader(FontsOverride.goldShader(getContext()));
                // A new filter always starts on the first page and the first group of page
                // buttons.
                pageButtonSelected = 0;
                position = 0;
                // Null ids leave the group or type out of the request; the last case uses both
                // indexes, as a type is only set once a group is.
                if(transactionTypeId == -1 && transactionGroupId == -1)
                    sendTransactionListFilteredIntent(dataFromIntent, dataToIntent, null, null, 0);
                else if(transactionTypeId == -1 && transactionGroupId != -1)
                    sendTransactionListFilteredIntent(dataFromIntent, dataToIntent, null, filterIdList.get(transactionGroupId), 0);
                else
                    sendTransactionListFilteredIntent(dataFromIntent, dataToIntent, filterTypeIdList.get(transactionTypeId), filterIdList.get(transactionGroupId), 0);
            }
        });
    }

    /**
     * Fills filterTypeList and filterTypeIdList from the group's transaction_type map, skipping
     * entries that are not objects, and returns the names as an array.
     */
    private String[] createTypePickerArray(String transactionGroup){
        filterTypeList.clear();
        filterTypeIdList.clear();
        try {
            // data is filled by getTransactionGroup, so the group picker must have been set up
            // first.
            JSONObject transactionTypes = new JSONObject(((JSONObject) data.get(transactionGroup)).getString("transaction_type"));
            Iterator<?> keysDocGroup = transactionTypes.keys();
            while(keysDocGroup.hasNext()){ //contatore per creare gli item
                String key = (String) keysDocGroup.next();
                if (transactionTypes.get(key) instanceof JSONObject) {
                    filterTypeList.add(transactionTypes.getJSONObject(key).getString("name"));
                    filterTypeIdList.add(key);
                }
            }

            // If reading fails, the field keeps the array from the last successful call.
            arrayType = new String[filterTypeList.size()];
            filterTypeList.toArray(arrayType);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayType;
    }


    // ANIMATOR REGION---------------------------------------------------------------------------------------------------------------------------------------------------
    public void filterAnimation(int start, int end){
        // Animates the panel height in pixels from start to end over 700 ms by setting its layout
        // height each frame.
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        int mDuration = 700; //in millis
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // Changing the height field alone does not move the view; requestLayout applies
                // it.
                filterLayout.getLayoutParams().height = value.intValue();
                filterLayout.requestLayout();
            }
        });
        va.start();
    }

    //TRE FUNZIONI PER REGISTRARE, ABILITARE E DISABILITARE I RICEVITORI
    @Override
    public void onResume(){
        super.onResume();

        // Receivers live from onResume to onPause, so replies that arrive while the fragment is
        // paused are not handled.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("broadcastTransaction"));
        getActivity().registerReceiver(broadcastReceiverFiltered, new IntentFilter("broadcastTransactionFiltered"));
        getActivity().registerReceiver(broadcastReceiverExtraDetail, new IntentFilter("broadcastTransactionExtraDetail"));
        getActivity().registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));

        // Every resume starts over on unfiltered page 0 and asks again for the metadata and the
        // first page.
        pageButtonSelected = 0;
        position = 0;
        sendUserTransactionListIntent();
        sendTransactionListIntent(0);
    }

    /**
     * Unregisters the four receivers; if one is not registered, the exception with that message is
     * absorbed and the receivers after it in the block are skipped.
     */
    @Override
    public void onPause(){
        super.onPause();
        try{
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverFiltered);
            getActivity().unregisterReceiver(broadcastReceiverExtraDetail);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        }catch (IllegalArgumentException e){
            // Any other IllegalArgumentException is thrown again.
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }

    /**
     * Runs after onPause has already unregistered the receivers, so the first call here usually
     * throws and is absorbed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverFiltered);
            getActivity().unregisterReceiver(broadcastReceiverExtraDetail);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }

    /**
     * A broadcast with this action closes the progress dialog, whatever request it came from.
     */
    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progress.dismiss();
        }
    };

    //BROADCAST RECEIVER, RICEVE I MESSAGGI COME COME UN LISTENER
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Handles both unfiltered replies: metadata is stored in HelperClass for later reads, and
        // the transaction list is parsed as unfiltered.
        public void onReceive(Context context, Intent intent) {
            extras = intent.getExtras();
            // Both keys are checked, so one broadcast may carry both.
            if(extras.containsKey("userTransactionList")){
                HelperClass.setUserTransactionList(extras.getString("userTransactionList"));
            }
            if(extras.containsKey("transactionList")){
                readMessageList(extras.getString("transactionList"), false);
            }
        }
    };

    /**
     * Filtered replies are parsed with filter true, so the page buttons they produce ask for
     * filtered pages.
     */
    private BroadcastReceiver broadcastReceiverFiltered = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            extras = intent.getExtras();
            if(extras.containsKey("transactionListFiltered")){
                readMessageList(extras.getString("transactionListFiltered"), true);
            }
        }
    };

    /**
     * The detail reply opens the info screen for the row saved in positionDetail at tap time.
     */
    private BroadcastReceiver broadcastReceiverExtraDetail = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            extras = intent.getExtras();
            if(extras.containsKey("transactionListExtraDetail")){
                buildFragment(positionDetail, true, extras.getString("transactionListExtraDetail"));
            }
        }
    };

    //SERVIZIO INTENT
    private void sendUserTransactionListIntent(){
        // Asks for the page metadata that holds the wallet types and the transaction groups.
        String msg = userTransactionList();
        Intent intentCustom = new Intent("customService");
        // Setting the package keeps the broadcast inside this app.
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("userTransactionList", msg);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("userTransactionList");
    }

    /**
     * Builds the "goto" request envelope; an empty string comes back if building fails.
     */
    public String userTransactionList() {
        JSONObject json = new JSONObject();
        String msg = "";

        try {
            json.put("action","goto");
            json.put("token", HelperClass.getToken());
            // callback_id carries the same name as the extras key the reply is read from.
            json.put("page", "fe_user_transaction_list");
            json.put("content", "");
            json.put("message_id", "mobile");
            json.put("domain", HelperClass.getServerDomain());
            json.put("callback_id","userTransactionList");
            msg = json.toString();
        } catch (JSONException e) {e.printStackTrace();}

        return msg;
    }

    //SERVIZIO INTENT 2
    private void sendTransactionListIntent(int id){
        // Requests page id of the unfiltered list.
        String msg = transactionList(id);
        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("transactionList", msg);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("transactionList");
    }

    /**
     * Same envelope as the metadata request but with the "get_data" action and the page range from
     * getContentJson.
     */
    public String transactionList(int id) {
        JSONObject json = new JSONObject();
        String msg = "";

        try {
            json.put("action","get_data");
            json.put("token", HelperClass.getToken());
            json.put("page", "transaction_list");
            json.put("content", getContentJson(id));
            json.put("message_id", "mobile");
            json.put("domain", HelperClass.getServerDomain());
            json.put("callback_id","transactionList");
            msg = json.toString();
        } catch (JSONException e) {e.printStackTrace();}

        return msg;
    }

    /**
     * A one-item array describing the range, e.g. id 2 gives start 50 and end 75.
     */
    public JSONArray getContentJson(int id) {
        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonObj.put("type", "transaction_list");
            jsonInfo.put("start", NUM_ROWS * id);
            jsonInfo.put("end", (id + 1) * NUM_ROWS);
            jsonObj.put("data", jsonInfo);
            jsonContent.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonContent;
    }

    //SERVIZIO INTENT 3
    private void sendTransactionListFilteredIntent(String dateFrom, String dateTo, String idTransactionType, String idTransactionGroup, int id){
        // Requests page id of the filtered list; null or empty values leave that condition out.
        String msg = transactionListFiltered(dateFrom, dateTo, idTransactionType, idTransactionGroup, id);
        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("transactionListFiltered", msg);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("transactionListFiltered");
    }

    /**
     * Same envelope as transactionList, with the filter conditions added to the content.
     */
    public String transactionListFiltered(String dateFrom, String dateTo, String idTransactionType, String idTransactionGroup, int id) {
        JSONObject json = new JSONObject();
        String msg = "";

        try {
            json.put("action","get_data");
            json.put("token", HelperClass.getToken());
            json.put("page", "transaction_list");
            json.put("content", getContentJsonFiltered(dateFrom, dateTo, idTransactionType, idTransactionGroup, id));
            json.put("message_id", "mobile");
            json.put("domain", HelperClass.getServerDomain());
            json.put("callback_id","transactionListFiltered");
            msg = json.toString();
        } catch (JSONException e) {e.printStackTrace();}

        return msg;
    }

    /**
     * Adds each condition only when it has a value, so an empty filter sends just the range.
     */
    public JSONArray getContentJsonFiltered(String dateFrom, String dateTo, String transactionType, String transactionGroup, int id) {
        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonObj.put("type", "transaction_list");
            jsonInfo.put("start", NUM_ROWS * id);
            jsonInfo.put("end", (id + 1) * NUM_ROWS);
            // The strings "da" and "a" also count as no bound; the start bound gets 00:00:00 and
            // the end bound 23:59:59, so both end days are included whole.
            if(dateFrom != null && !dateFrom.equals("") && !dateFrom.equals("da")){
                jsonInfo.put("date_from", dateFrom + " 00:00:00");
            }
            if(dateTo != null && !dateTo.equals("") && !dateTo.equals("a")){
                jsonInfo.put("date_to", dateTo + " 23:59:59");
            }
            // The transaction_type and transaction_group keys are set only when their id is given.
            if(transactionType != null && !transactionType.equals(""))
                jsonInfo.put("transaction_type", transactionType);
            if(transactionGroup != null && !transactionGroup.equals(""))
                jsonInfo.put("transaction_group", transactionGroup);
            jsonObj.put("data", jsonInfo);
            jsonContent.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonContent;
    }

    //SERVIZIO INTENT 4
    private void sendTransactionListExtraDetailIntent(String idTransaction, String transactionType){
        // Sends the detail request for the tapped row; broadcastReceiverExtraDetail handles the
        // reply.
        String msg = transactionListExtraDetail(idTransaction, transactionType);
        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("transactionListExtraDetail", msg);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("transactionListExtraDetail");
    }

    /**
     * Envelope for a transaction_detail request on the metadata page.
     */
    public String transactionListExtraDetail(String idTransaction, String transactionType) {
        JSONObject json = new JSONObject();
        String msg = "";

        try {
            json.put("action","get_data");
            json.put("token", HelperClass.getToken());
            json.put("page", "fe_user_transaction_list");
            json.put("content", getContentJsonExtraDetail(idTransaction, transactionType));
            json.put("message_id", "mobile");
            json.put("domain", HelperClass.getServerDomain());
            json.put("callback_id","transactionListExtraDetail");
            msg = json.toString();
        } catch (JSONException e) {e.printStackTrace();}

        return msg;
    }

    /**
     * Names the transaction by id and type value.
     */
    public JSONArray getContentJsonExtraDetail(String idTransaction, String transactionType) {
        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonObj.put("type", "transaction_detail");
            jsonInfo.put("type", transactionType);
            jsonInfo.put("id", idTransaction);
            jsonObj.put("data", jsonInfo);
            jsonContent.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonContent;
    }
    //FINE SERVIZIO INTENT

    public String getWalletType(String currentMessage, String idWallet){
        // Follows content.page.fe_user_transaction_list.page_data.wallet_type.data to the wallet
        // with key idWallet and returns its name.
        String nameWallet = "";
        try {
            JSONObject data = new JSONObject(currentMessage).getJSONObject("content");
            JSONObject page = new JSONObject(data.toString()).getJSONObject("page");
            JSONObject fe_user_transaction_list = new JSONObject(page.toString()).getJSONObject("fe_user_transaction_list");
            JSONObject page_data = new JSONObject(fe_user_transaction_list.toString()).getJSONObject("page_data");
            JSONObject wallet_type = new JSONObject(page_data.toString()).getJSONObject("wallet_type");
            JSONObject data_update = new JSONObject(wallet_type.toString()).getJSONObject("data");
            nameWallet = new JSONObject(data_update.toString()).getJSONObject(idWallet).getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nameWallet;
    }

    //LEGGE I GRUPPI DI TRANSAZIONE PER IL FILTRO E AGGIORNA LA TABELLA
    public void getTransactionGroup(boolean filter){
        // The lists are rebuilt on every reply, so group indexes stay valid only until the next
        // one.
        filterNameList.clear();
        filterIdList.clear();
        // Reads the metadata stored by broadcastReceiver, not the message just parsed.
        String currentMessage = HelperClass.getUserTransactionList();

        try{
            JSONObject content = new JSONObject(currentMessage).getJSONObject("content");
            JSONObject page = new JSONObject(content.toString()).getJSONObject("page");
            JSONObject fe_user_transaction_list = new JSONObject(page.toString()).getJSONObject("fe_user_transaction_list");
            JSONObject page_data = new JSONObject(fe_user_transaction_list.toString()).getJSONObject("page_data");
            JSONObject transaction_group = new JSONObject(page_data.toString()).getJSONObject("transaction_group");
            // Kept in the data field for the type lookup in createTypePickerArray.
            data = new JSONObject(transaction_group.toString()).getJSONObject("data");
            Iterator<?> keysDoc = data.keys();

            while(keysDoc.hasNext()){ //contatore per creare gli item
                String key = (String) keysDoc.next();
                // Only object entries count as groups; name and key are added together so their
                // indexes match.
                if (data.get(key) instanceof JSONObject) {
                    filterNameList.add(data.getJSONObject(key).getString("name"));
                    filterIdList.add(key);
                }
            }

            arrayTransaction = new String[filterNameList.size()];
            filterNameList.toArray(arrayTransaction);
            // Group picker with identifier 1, so confirming it also sets up the type picker.
            setFilterButtonController(transactionButton, false, arrayTransaction, 1, filterNameList,false);

        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even when reading groups fails, so rows still appear.
        addItem(filter);
    }

    //METODO CHIAMATO DA FUORI CHE LEGGE IL MESSAGGIO RITORNATO DAL SERVER E SETTARE LE RIGHE
    public void readMessageList(String currentMessage, boolean filter){
        // Empties the table and the pagination bar before parsing, so a failed or empty reply
        // leaves nothing stale on screen.
        transactionRowList.clear();
        refreshList();
        pagination.removeAllViews();
        disablePaginationButton(moreButton);
        disablePaginationButton(lessButton);
        try {
            JSONObject data = new JSONObject(currentMessage).getJSONObject("content");
            JSONObject transaction_list = new JSONObject(data.toString()).getJSONObject("transaction_list");
            // num_rows is the total over all pages and sets the page count; response holds only
            // this page's rows.
            numRows = transaction_list.getInt("num_rows");

            // With zero rows no buttons are built, the progress is closed and a toast explains the
            // empty list.
            if(numRows != 0) {
                JSONArray response = new JSONObject(transaction_list.toString()).getJSONArray("response");

                for (int i = 0; i < response.length(); i++) {
                    TransactionHistoryRowView row = new TransactionHistoryRowView();
                    row.setTransactionId(response.getJSONObject(i).getString("t_id"));
                    row.setTransactionDetail(response.getJSONObject(i).getString("t_detail"));
                    // getString returns "null" for JSON null, which is shown as "---".
                    if(response.getJSONObject(i).getString("description").equals("null")){
                        row.setDescription("---");
                    }else{
                        row.setDescription(response.getJSONObject(i).getString("description"));
                    }
                    // Resolves the wallet id to a name using the stored metadata.
                    row.setWalletType(getWalletType(HelperClass.getUserTransactionList(), response.getJSONObject(i).getString("wallet_type")));
                    row.setTransactionType(response.getJSONObject(i).getString("t_type"));
                    row.setTransactionDate(response.getJSONObject(i).getString("t_date"));
                    row.setAmount(response.getJSONObject(i).getString("amount"));
                    row.setBalance(response.getJSONObject(i).getString("balance"));
                    row.setType(response.getJSONObject(i).getString("type"));
                    transactionRowList.add(row);
                }

                //filter indica se i pulsanti di pagina richiedono la lista filtrata
                getTransactionGroup(filter);
            }else{
                // Nothing else will close the progress dialog on this path.
                progress.dismiss();
                Toast.makeText(getContext(), getString(R.string.transaction_history_empty), Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //FLIP ANIMATOR
    private void playFlipAnimation(){

        // Flips the filter panel; the same method runs when a picker opens and when it closes, so
        // the visibility toggles below hide the buttons and then bring them back.
        final AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.card_flip_left_in);
        anim.setTarget(filterLayout);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Each control switches between VISIBLE and GONE, so calls must come in pairs to
                // restore the panel.
                transactionButton.setVisibility((transactionButton.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                typeButton.setVisibility((typeButton.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                dateStartButton.setVisibility((dateStartButton.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                dateEndButton.setVisibility((dateEndButton.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                findButton.setVisibility((findButton.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The panel's content changed, so an open panel is animated from its current
                // height to its newly measured one.
                if(filtroIsOpen){
                    filterLayout.measure(LinearLayout.LayoutParams.MATCH_PARENT,  1);
                    filterAnimation(filterLayout.getHeight(),filterLayout.getMeasuredHeight());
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

    // RIEMPIMENTO DEL DATA_TRANS.
    private String formatDate(String date){
        // Turns "yyyy-MM-dd HH:mm:ss" into "dd/MM/yyyy" plus the original time text; returns null
        // if parsing fails.
        String dataStringa = null;
        // The time part is taken from the raw string after the first space, not from the parsed
        // date.
        String[] dateAndTime = date.split(" ");
        try {
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
            Date data = null;
            data = sdf.parse(date);
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            dataStringa = sdf.format(data);
            // dateAndTime[1] exists here because the parse needed the space between date and time.
            dataStringa = dataStringa + " " + dateAndTime[1];
        } catch (ParseException e) {
            e.printStackTrace();
            return dataStringa;
        }
        return dataStringa;
    }

    /**
     * Moves mContainer horizontally from start to end while fading alpha from startAlpha to
     * endAlpha, both linear over 300 ms.
     */
    private void sideAnimation(int start, int end, int startAlpha, int endAlpha){

        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, "translationX", start,end);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());

        // Alpha runs beside the translation in one AnimatorSet so both end together.
        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", startAlpha,endAlpha);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animation, animationAlpha);
        set.start();

    }
}
