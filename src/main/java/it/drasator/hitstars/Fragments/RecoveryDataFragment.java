/*
 * Shows a screen with two expandable sections, one to recover a username and one to recover a
 * password, each driven by server replies that arrive as broadcasts. On resume it registers two
 * receivers and, while the list still has no adapter, broadcasts a "goto" request for the
 * fe_user_player_credential page. The reply receiver has readMessage parse the secret-question
 * list from HelperClass, sort it by numeric id and build every section row on the UI thread, which
 * ends the progress dialog. Text watchers and picker confirmations store input in shared fields
 * (editData, secretAnswer, secque), and each send button packs them into a "save" request
 * broadcast on the same channel.
 */
package it.drasator.hitstars.Fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.Adapter.AccordionViewAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.AccordionView;
import it.drasator.hitstars.Object.CustomNumberPicker;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryDataFragment extends Fragment {

    private RelativeLayout mContainer;
    /**
     * Shown as soon as the view exists; it is dismissed either by createAccordion once rows are
     * built or by the "broadcastDismissProgress" receiver.
     */
    private CustomProgressDialog progress;
    /**
     * Holds exactly two sections, index 0 for username and index 1 for password; onViewCreated
     * clears and refills it so a recreated view never keeps old sections.
     */
    private List<AccordionView> accordionList = new ArrayList<AccordionView>();
    /**
     * Pixel height read once in onViewCreated; generateAccordionRow derives the fixed height of
     * picker rows from it.
     */
    private int pickerHeight;
    /**
     * Taken from the container in onCreateView; it sets the half-width columns and the slide-in
     * start offset. If the container is not laid out yet it is 0, and the columns then split space
     * by their weight of 1 alone.
     */
    private int viewWidth;
    private ListView recoveryListView;
    /**
     * Question names and ids are parallel lists, appended to by readMessage without clearing.
     */
    private List<String> dataSecqueList = new ArrayList<String>();
    private List<String> dataSecqueIdList = new ArrayList<String>();
    /**
     * Slot 0 holds the identifier typed in the username section, slot 1 the one typed in the
     * password section; an untouched field is sent as it starts here.
     */
    private String[] editData = {"", ""};
    private String secretAnswer = "";
    /**
     * Stays null until readMessage fills it, so no picker may be created before a reply has been
     * parsed.
     */
    private String[] secureQuestionArray;
    /**
     * Id of the most recently confirmed secret question, sent with either request.
     */
    private String secque;
    /**
     * Used with setTextSize(float), which takes scaled pixels (sp).
     */
    private int textSize = 16;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Get the container width
        viewWidth = container.getWidth();
        // Inflating with a null root means the layout's own root layout_* attributes are not
        // applied against the container.
        return inflater.inflate(R.layout.fragment_recovery_data, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog blocks outside-touch cancelling so the user waits for the first reply before
        // the sections exist.
        progress = new CustomProgressDialog(getContext());
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        mContainer = (RelativeLayout) view.findViewById(R.id.recovery_container);
        // Must follow the mContainer lookup, since the animation targets that view.
        sideAnimation();

        recoveryListView = (ListView) view.findViewById(R.id.recovery_listview);
        accordionList.clear();
        accordionList.add(new AccordionView(getContext(), getString(R.string.recovery_username)));
        accordionList.add(new AccordionView(getContext(), getString(R.string.recovery_password)));
        // Only the last section shows its bottom line, giving one border beneath the whole list.
        accordionList.get(accordionList.size()-1).getAccordionLineBottom().setVisibility(View.VISIBLE);
        // getDimension returns pixels as a float; the cast truncates any fraction.
        pickerHeight = (int) getResources().getDimension(R.dimen.date_picker_height);

        TextView recoveryTitle = (TextView) view.findViewById(R.id.recovery_title);
        recoveryTitle.setTypeface(Typeface.DEFAULT_BOLD);

        final ImageView backButton = (ImageView) view.findViewById(R.id.recovery_back_button);
        // The cast requires the hosting activity to be MainActivity; it pops this fragment off its
        // stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).removeFragmentFromStack();
            }
        });
    }

    /**
     * Index 0 is username recovery and index 1 is password recovery. The createButton argument
     * must match the index, because contentUserPassword uses it to pick the identifier field. This
     * needs secureQuestionArray to be filled first, which readMessage does.
     */
    private void createAccordion(){

        //Accordion Recovery Username
        //Text Views
        generateAccordionRow(accordionList.get(0),createTextView("Codice Fiscale"),createEditText(0),false);
        // The true flag makes this row use the fixed picker height instead of a measured one,
        // because the picker is taller once opened.
        generateAccordionRow(accordionList.get(0),createTextView("Domanda Segreta"),createPicker(),true);
        generateAccordionRow(accordionList.get(0),createTextView("Risposta Segreta"),createEditSecretText(),false);
        // The single-view overload gives the button the full row width.
        generateAccordionRow(accordionList.get(0),createButton(0));
        generateAccordionRow(accordionList.get(0),createTextView(getResources().getString(R.string.recovery_data_text)));

        //Accordion Recovery Password
        //Text Views
        generateAccordionRow(accordionList.get(1),createTextView("Username"),createEditText(1),false);
        generateAccordionRow(accordionList.get(1), createTextView("Domanda Segreta"), createPicker(), true);
        generateAccordionRow(accordionList.get(1), createTextView("Risposta Segreta"), createEditSecretText(), false);
        generateAccordionRow(accordionList.get(1),createButton(1));
        generateAccordionRow(accordionList.get(1), createTextView(getResources().getString(R.string.recovery_data_text)));

        // Click handlers are attached before the adapter so each section is interactive as soon as
        // the list shows it.
        setAccordionController();
        recoveryListView.setAdapter(new AccordionViewAdapter(getContext(), accordionList));
        // The rows are ready here, so the wait that began in onViewCreated ends.
        progress.dismiss();
    }

    /**
     * Set animation on click
     */
    private void setAccordionController() {
        for (int k = 0; k < accordionList.size(); k++) {
            // A final copy of the loop index is captured so each listener toggles its own section.
            final int finalK = k;
            accordionList.get(k).getAccordionTop().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    recoveryListView.smoothScrollToPosition(finalK - 1);
                    // Closing branch: the bottom part shrinks from its stored height to 0, and the
                    // icon and title colour revert.
                    if (accordionList.get(finalK).isOpen()) {
                        accordionAnimation(accordionList.get(finalK).getAccordionBottom(), accordionList.get(finalK).getAccordionBottomHeight(), 0);
                        accordionList.get(finalK).getAccordionButton().setImageResource(R.drawable.accordion_button_open);
                        accordionList.get(finalK).getTitle().setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                        accordionList.get(finalK).setIsOpen(false);
                    } else {
                        // Opening branch: this section grows from 0 to its stored height, then any
                        // other open section is closed, so at most one is open. Example: section 0
                        // open, tap section 1; section 1 animates 0 to its height, section 0
                        // animates its height to 0, and the flags end false for 0 and true for 1.
                        accordionAnimation(accordionList.get(finalK).getAccordionBottom(), 0, accordionList.get(finalK).getAccordionBottomHeight());
                        accordionList.get(finalK).getAccordionButton().setImageResource(R.drawable.accordion_button_close);
                        accordionList.get(finalK).getTitle().setTextColor(ContextCompat.getColor(getContext(),R.color.GoldColor));

                        //Close all accordion except finalK
                        for (int j = 0; j < accordionList.size(); j++) {
                            if (j != finalK) {
                                if (accordionList.get(j).isOpen()) {
                                    accordionAnimation(accordionList.get(j).getAccordionBottom(), accordionList.get(j).getAccordionBottomHeight(), 0);
                                    accordionList.get(j).getAccordionButton().setImageResource(R.drawable.accordion_button_open);
                                    accordionList.get(j).getTitle().setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                                    accordionList.get(j).setIsOpen(false);
                                }
                            }
                        }
                        accordionList.get(finalK).setIsOpen(true);
                    }
                }
            });
        }
    }

    /**
     * Generate a two-column row for the accordion
     * @param accordion the accordion object
     * @param row1 the label view
     * @param row2 the input view
     * @param isPicker whether the input view is a picker
     */
    private void generateAccordionRow(AccordionView accordion, View row1, View row2, boolean isPicker){
        // A LinearLayout is horizontal by default, so the label and the input sit side by side.
        LinearLayout linearLayout = new LinearLayout(getContext());
        int padding = getResources().getDimensionPixelSize(R.dimen.padding);
        linearLayout.setPadding(padding,padding,padding,padding);

        linearLayout.addView(row1);
        linearLayout.addView(row2);
        // Both columns share weight 1 on top of a half-width base, so they stay equal even when
        // viewWidth is 0.
        row1.setLayoutParams(new LinearLayout.LayoutParams(viewWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT,1));
        row2.setLayoutParams(new LinearLayout.LayoutParams(viewWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT,1));
        linearLayout.setGravity(Gravity.CENTER);
        // The measured height becomes the row height for non-picker rows; AccordionView receives
        // it through addViewToAccordion.
        linearLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if(isPicker){
            // Picker rows get pickerHeight plus two thirds of it, with integer division first:
            // pickerHeight 150 gives 150 + 50*2 = 250, and 100 gives 100 + 33*2 = 166.
            accordion.addViewToAccordion(linearLayout,pickerHeight+(pickerHeight/3)*2);
        }else{
            accordion.addViewToAccordion(linearLayout,linearLayout.getMeasuredHeight());
        }}

    /**
     * Single-column variant for the send button and the trailing info text, spanning the full row
     * width and always using the measured height.
     */
    private void generateAccordionRow(AccordionView accordion, View row1){
        LinearLayout linearLayout = new LinearLayout(getContext());
        int padding = getResources().getDimensionPixelSize(R.dimen.padding);
        linearLayout.setPadding(padding,padding,padding,padding);

        linearLayout.addView(row1);
        row1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));
        linearLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accordion.addViewToAccordion(linearLayout,linearLayout.getMeasuredHeight());
    }

    /**
     * Generate a TextView for the accordion
     *
     * @param title The title of the textView
     * @return the text view
     */
    private TextView createTextView(String title) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextSize(textSize);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        textView.setTypeface(Typeface.DEFAULT);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        return textView;
    }

    /**
     * Generate an EditText for the accordion
     * @return the edit text
     */
    private EditText createEditText(final int type){
        // The type argument picks which editData slot this field writes, so it must match the
        // section index the field is placed in.
        EditText editText = new EditText(getContext());
        editText.setBackgroundResource(R.drawable.rounded_border_edit_text);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editText.setSingleLine(true);
        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        editText.setTextSize(textSize);
        // The watcher copies the text on every change, so the send path reads editData rather than
        // the view.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each accordion's first edit field writes its own entry, which its button sends.
                editData[type] = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return editText;
    }

    /**
     * Same look as createEditText, but both sections' answer fields write the one shared
     * secretAnswer field.
     */
    private EditText createEditSecretText(){
        EditText editText = new EditText(getContext());
        editText.setBackgroundResource(R.drawable.rounded_border_edit_text);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editText.setSingleLine(true);
        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        editText.setTextSize(textSize);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Shared by both secret-answer fields: the last edited one wins.
                secretAnswer = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return editText;
    }

    private ImageButton createButton(int type) {
        // The type is carried into the click handler: 0 sends the field as natnumber, any other
        // value as s_username.
        ImageButton sendRequest = new ImageButton(getContext());
        sendRequest.setImageResource(R.drawable.send_request_button);
        // A transparent background leaves only the button image visible.
        sendRequest.setBackgroundColor(getResources().getColor(R.color.Transparent));
        sendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCredentialIntent(type);
            }
        });
        return sendRequest;
    }
    /**
     * Generate a number picker
     *
     * @return the picker
     */
    private CustomNumberPicker createPicker() {
        // Built from secureQuestionArray, so it relies on readMessage having run first.
        final CustomNumberPicker secureQuestion = new CustomNumberPicker(getContext(), secureQuestionArray);
        secureQuestion.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit button only acts while the picker is closed, and the confirm button
                // only while it is open, so repeated taps cannot animate it twice in the same
                // direction.
                if(!secureQuestion.isOpen()){
                    secureQuestion.pickerAnimation();
                    secureQuestion.setIsOpen(true);
                }
            }
        });

        secureQuestion.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(secureQuestion.isOpen()){
                    secureQuestion.pickerAnimation();
                    // The picker value indexes both lists, which were filled in the same sorted
                    // order, so the shown name and the stored id match. secque stays null until a
                    // question is confirmed, and both pickers write this one field.
                    secureQuestion.getEditButton().setText(dataSecqueList.get(secureQuestion.getPicker().getValue()));
                    secureQuestion.getEditButton().setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    secureQuestion.getEditButton().setTextSize(textSize);
                    secque = dataSecqueIdList.get(secureQuestion.getPicker().getValue());
                    secureQuestion.setIsOpen(false);
                }
            }
        });
        return secureQuestion;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers live from onResume to onPause, so a reply sent while the fragment is paused is
        // not received here.
        getActivity().registerReceiver(broadcastReceiverRecuperoCredenziali, new IntentFilter("broadcastRecuperoCredenziali"));
        getActivity().registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));
        //Send the intent, until a reply has built the sections (a later resume would add them again)
        if (recoveryListView.getAdapter() == null)
            sendIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the "Receiver not registered" case is swallowed; any other IllegalArgumentException
        // is rethrown.
        try{
            getActivity().unregisterReceiver(broadcastReceiverRecuperoCredenziali);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e){
            if (e.getMessage().contains("Receiver not registered")) {
                //nothing
            } else {
                throw e;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            getActivity().unregisterReceiver(broadcastReceiverRecuperoCredenziali);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e){
            // Receiver was already unregistered in onPause()
            if (e.getMessage().contains("Receiver not registered")) {
                //nothing
            } else {
                throw e;
            }
        }
    }

    /**
     * The isShowing check makes a repeated or late broadcast harmless.
     */
    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(progress.isShowing()){
                progress.dismiss();
            }
        }
    };

    /**
     * The reply body is read from HelperClass, not from the intent. On a JSONException the trace
     * is printed and no rows are built, so the dialog stays up until the dismiss broadcast
     * arrives.
     */
    private BroadcastReceiver broadcastReceiverRecuperoCredenziali = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                readMessage(HelperClass.getMessaggioRegistrazione());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public void readMessage(String result) throws JSONException {
        // Expected path is content.page.fe_user_player_credential.page_data.secque.data;
        // getJSONObject throws JSONException if any level is missing or not an object.
        final JSONObject json = new JSONObject(result);

        final JSONObject content = json.getJSONObject("content");

        // Each level is parsed again from its string form, which yields an equal object before the
        // next key is read.
        final JSONObject page = new JSONObject(content.toString()).getJSONObject("page");
        final JSONObject feUserPlayerCredential = new JSONObject(page.toString()).getJSONObject("fe_user_player_credential");
        final JSONObject pageData = new JSONObject(feUserPlayerCredential.toString()).getJSONObject("page_data");
        final JSONObject secque = new JSONObject(pageData.toString()).getJSONObject("secque");
        final JSONObject dataSecque = new JSONObject(secque.toString()).getJSONObject("data");


        System.out.println("pageData = " + pageData);
        // The value is discarded, but the call still throws JSONException if page_title is absent.
        pageData.getString("page_title");
        JSONArray dati = new JSONArray();

        // Every object-valued entry of page_data is turned into a key/title pair; getString throws
        // if one lacks title, including the secque object itself.
        for(Iterator iterator = pageData.keys(); iterator.hasNext();) {

            String key = (String) iterator.next();
            if (pageData.get(key) instanceof JSONObject) {
                JSONObject object = new JSONObject();
                object.put("key", key);
                object.put("title", ((JSONObject)pageData.get(key)).getString("title"));
                System.out.println("key " + key + " " + "title" + " = " + ((JSONObject)pageData.get(key)).getString("title"));
                dati.put(object);
            }
        }

        JSONArray dataSecqueArray = new JSONArray();

        // Non-object entries under data are skipped; each object entry must carry both id and name
        // as strings, or getString throws.
        for(Iterator iterator = dataSecque.keys(); iterator.hasNext();) {

            String key = (String) iterator.next();
            if (dataSecque.get(key) instanceof JSONObject) {
                JSONObject object = new JSONObject();
                object.put("id",((JSONObject)dataSecque.get(key)).getString("id"));
                object.put("name",((JSONObject)dataSecque.get(key)).getString("name"));
                dataSecqueArray.put(object);
            }
        }

        // Sorting by numeric id makes the order independent of key iteration. Android's getInt
        // converts numeric strings, so ids "10", "2", "7" end up ordered 2, 7, 10.
        dataSecqueArray = getSortedList(dataSecqueArray,"id");
        for(int i =0; i <dataSecqueArray.length(); i++) {
            dataSecqueIdList.add(dataSecqueArray.getJSONObject(i).getString("id"));
            dataSecqueList.add(dataSecqueArray.getJSONObject(i).getString("name"));
        }
        // Build the picker labels only after sorting. Then index i in secureQuestionArray, dataSecqueList and
        // dataSecqueIdList all refer to the same question.
        secureQuestionArray = new String[dataSecqueList.size()];
        dataSecqueList.toArray(secureQuestionArray);
        // Views and the adapter must be created on the UI thread; this also needs the fragment to
        // still be attached, since getActivity() is called directly.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                createAccordion();

            }
        });
    }

    /**
     * Broadcast the request for the credential recovery page
     */
    private void sendIntent(){
        // The request goes out as a broadcast with action "customService", limited to this app's
        // package by setPackage, carrying the JSON under "recoveryCredential".
        String credential = credential();
        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("recoveryCredential",credential);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("recoveryCredential");
    }

    /**
     * Builds the "goto" request for the credential page with empty content; it returns an empty
     * string if building the JSON fails.
     */
    public String credential() {
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try {
            contentJson.put("action", "goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_player_credential");
            contentJson.put("content", "");
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id","recoveryCredential");

            msg = contentJson.toString();
        } catch (JSONException e) {

            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Copies the array into a list, sorts it ascending by the integer value of keySort and returns
     * a new array, leaving the input untouched.
     */
    public static JSONArray getSortedList(JSONArray jsonArr,final String keySort)
            throws JSONException {

        List<JSONObject> jsonValues = new ArrayList<JSONObject>();

        for (int i = 0; i < jsonArr.length(); i++) {

            JSONObject jsonObject = jsonArr.getJSONObject(i);
            jsonValues.add(jsonObject);
        }

        Collections.sort(jsonValues,
                new Comparator<JSONObject>() {

                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        int valA = 0;
                        int valB = 0;
                        // If either object lacks a numeric keySort value, the pair compares as
                        // equal, so such entries keep their place relative to that neighbour.
                        try {
                            valA = (a.getInt(""+keySort));
                            valB = (b.getInt(""+keySort));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return 0;
                        }
                        // Explicit comparisons avoid the overflow that subtracting valB from valA
                        // could give for far-apart ints.
                        if (valA > valB) {
                            return 1;
                        } else if (valA < valB) {
                            return -1;
                        }
                        return 0;
                    }

                    @Override
                    public boolean equals(Object arg0) {
                        return false;
                    }
                });

        JSONArray sortedJsonArray = new JSONArray(jsonValues);
        return sortedJsonArray;
    }

    /**
     * Uses the same "customService" channel as sendIntent, but puts the payload under
     * "recoveryCredentialUserPassword".
     */
    private void sendCredentialIntent(int type){
        System.out.println("type sendCredentialIntent= " + type);
        //Generate the json message
        String credential = sendRecoveryIntent(type);
        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("recoveryCredentialUserPassword",credential);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("recoveryCredential");
    }

    /**
     * Wraps the entered data in a "save" request for the same page with the same callback_id as
     * the page request.
     */
    public String sendRecoveryIntent(int type) {
        System.out.println("type sendRecoveryIntent = " + type);
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try {
            contentJson.put("action", "save");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_player_credential");
            contentJson.put("content", contentUserPassword(type));
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id","recoveryCredential");
            msg = contentJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Builds a one-element array. Example with type 1, text "abc", question id "3" and answer "x":
     * [{"data":{"s_username":"abc","secque":"3","secans":"x"},"type":"retrieve_access"}].
     */
    public JSONArray contentUserPassword(int type) {
        System.out.println("type contentUserPassword = " + type);
        JSONArray dataArray = new JSONArray();
        JSONObject data = new JSONObject();
        JSONObject dataJson = new JSONObject();
        JSONObject error = new JSONObject();
        try {
            if(type == 0) {
                dataJson.put("natnumber", editData[type]);
                // While no question has been confirmed, secque is null, and Android's
                // JSONObject.put with a null value leaves the key out of dataJson.
                dataJson.put("secque", secque);
                dataJson.put("secans", secretAnswer);
                data.put("data", dataJson);
                data.put("type", "retrieve_access");
                dataArray.put(data);
            } else {
                dataJson.put("s_username", editData[type]);
                dataJson.put("secque", secque);
                dataJson.put("secans", secretAnswer);
                data.put("data", dataJson);
                data.put("type", "retrieve_access");
                dataArray.put(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataArray;
    }

    public void accordionAnimation(final View v, int start, int end) {

        // Animates the view's height from start to end pixels over 700 ms; each frame writes
        // layoutParams.height, so the view must already have layout params.
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        int mDuration = 700;
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                v.getLayoutParams().height = value.intValue();
                // Without requestLayout the new height would not be applied until some other
                // layout pass.
                v.requestLayout();
            }
        });
        va.start();

    }

    /**
     * Creates a slide-in animation for the container
     */
    private void sideAnimation() {
        // The container slides in from viewWidth to 0 while fading from transparent to opaque,
        // both over 300 ms; with viewWidth 0 only the fade is visible.
        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, "translationX", viewWidth, 0f);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());

        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer,"alpha",0.0f, 1f);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        AnimatorSet as = new AnimatorSet();
        as.playTogether(animation,animationAlpha);
        as.start();
    }
}
