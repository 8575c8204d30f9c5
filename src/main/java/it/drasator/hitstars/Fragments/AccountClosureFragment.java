/*
 * Shows an account-closing form and sends the closing request through broadcasts to the app's
 * "customService" receiver. On each resume it asks for the closing page; the reply, arriving as a
 * "closure" extra, fills a personal-data declaration and a picker of payment options sorted by
 * numeric id. Confirming a picker option stores its id in closureValue; the send button then asks
 * for confirmation and broadcasts a "save" request with that id and the typed password. The shared
 * progress field is shown when the view is created and on each confirmed save, and it is dismissed
 * when a page reply is parsed, when a "closureSend" reply arrives or on
 * "broadcastDismissProgress".
 */
package it.drasator.hitstars.Fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.CustomNumberPicker;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountClosureFragment extends Fragment{

    private RelativeLayout mContainer;
    private LinearLayout pickerLayout;
    private CustomNumberPicker mPicker;
    /**
     * Spinner for the pending request; a confirmed save replaces it with a new instance, so the
     * receivers always dismiss the latest one.
     */
    private CustomProgressDialog progress;
    private EditText password;
    private TextView headerText;

    /**
     * Id taken from pickerListId at the confirmed picker index; null until the first confirmation,
     * and readMessage does not reset it.
     */
    private String closureValue;

    /**
     * Option names handed to CustomNumberPicker, rebuilt from pickerList on every page reply.
     */
    private String[] array;
    /**
     * pickerList and pickerListId are parallel: index i of each holds the name and the id of the
     * same option, so one picker index selects both.
     */
    private List<String> pickerList = new ArrayList<>();
    private List<String> pickerListId = new ArrayList<>();

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_closure, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shown before the page request goes out in onResume; readMessage or
        // broadcastDismissProgress hides it.
        progress = new CustomProgressDialog(getContext());
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        mContainer = (RelativeLayout) view.findViewById(R.id.closure_container);
        pickerLayout = (LinearLayout) view.findViewById(R.id.closure_picker_layout);
        TextView title = (TextView) view.findViewById(R.id.closure_title);
        headerText = (TextView) view.findViewById(R.id.closure_header_text);
        TextView passwordText = (TextView) view.findViewById(R.id.closure_password_text);
        TextView mode = (TextView) view.findViewById(R.id.closure_deposit_text);
        ImageView sendRequestButton = (ImageView) view.findViewById(R.id.closure_send_request);
        ImageView backButton = (ImageView) view.findViewById(R.id.closure_back_button);
        password = (EditText) view.findViewById(R.id.closure_password);

        mode.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // The gold shader is set on the title's paint, so it colours the drawn glyphs rather than
        // the view background.
        title.getPaint().setShader(FontsOverride.goldShader(getContext()));
        headerText.setTypeface(Typeface.DEFAULT);
        passwordText.setTypeface(Typeface.DEFAULT);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).removeFragmentFromStack();
            }
        });

        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is asked or sent until an option has been confirmed in the picker.
                if (closureValue != null) showDialog();
            }
        });

        sideAnimation();
    }

    /**
     * Only the positive button starts the save: it shows a new spinner, then sends type 1.
     * Cancelling just closes the dialog and keeps the form as it is.
     */
    private void showDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("CHIUSURA CONTO")
                .setMessage("Sei sicuro di voler chiudere il conto?")
                .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Conferma", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progress = new CustomProgressDialog(getContext());
                        progress.show();
                        progress.setCanceledOnTouchOutside(false);
                        sendClosureIntent(1);
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both receivers are registered before the page request on the next line, so its reply
        // cannot arrive before anything is listening.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("broadcastAccountClosure"));
        getActivity().registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));

        // Sent on every resume, so coming back to the fragment reloads the options and the header.
        sendClosureIntent(0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the "Receiver not registered" error is swallowed, and any other
        // IllegalArgumentException is rethrown. This case occurs in onDestroy, which runs after
        // onPause has already removed both receivers.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
            } else {
                throw e;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
            } else {
                throw e;
            }
        }
    }

    /**
     * Type 0 sends the page request, and any other value sends the save. setPackage limits the
     * broadcast to receivers inside this app's package.
     */
    private void sendClosureIntent(int type) {
        String userClosure;

        if (type == 0) userClosure = userClosure(); else userClosure = sendUserClosure();

        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("closure", userClosure);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("closure");
    }

    /**
     * Builds the "goto" envelope for the closing page with empty content. Its callback_id is the
     * same string as the extra key broadcastReceiver checks. If JSON building throws, the empty
     * msg is what gets broadcast.
     */
    public String userClosure() {

        JSONObject contentJson = new JSONObject();
        String msg = "";

        try {
            contentJson.put("action", "goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_account_closing");
            contentJson.put("content", "");
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "closure");
            msg = contentJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Same envelope as userClosure, but with action "save", callback_id "closureSend" and the form
     * data as content.
     */
    public String sendUserClosure() {

        JSONObject contentJson = new JSONObject();
        String msg = "";

        try {
            contentJson.put("action", "save");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_account_closing");
            // closureValue is the id of the option confirmed in the picker; the send button asks
            // nothing before one is.
            contentJson.put("content", getContentJson(closureValue, password.getText().toString()));
            contentJson.put("message_id", "mobile" );
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "closureSend");
            msg = contentJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Example: value "2" with password "pw" gives
     * [{"type":"account_closing","data":{"ins_rpw":"pw","t_payment":"2"}}], a one-element array.
     */
    public JSONArray getContentJson(String value, String password) {
        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();

        try {
            jsonObj.put("type", "account_closing");
            jsonInfo.put("ins_rpw", password);
            jsonInfo.put("t_payment", value);
            jsonObj.put("data", jsonInfo);

            jsonContent.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonContent;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both keys are checked independently, so one intent carrying both would rebuild the
            // form and also dismiss the spinner.
            Bundle extras = intent.getExtras();
            if (extras.containsKey("closure")) {
                readMessage(extras.getString("closure"));
            }
            if (extras.containsKey("closureSend")) {
                progress.dismiss();
            }
        }
    };

    /**
     * Walks content.page.fe_account_closing.page_data.t_payment.data, keeping id and name from
     * each value that is a JSONObject and skipping other values. The header is filled from
     * page_value fields. A missing key throws out of the try before the picker is added, so the
     * layout stays empty.
     */
    public void readMessage(String currentMessage) {
        // Cleared first so that the reply on each resume replaces the options instead of appending
        // duplicates.
        pickerLayout.removeAllViews();
        pickerList.clear();
        pickerListId.clear();
        System.out.println("currentMessage " + currentMessage);
        try {
            JSONObject content = new JSONObject(currentMessage).getJSONObject("content");
            JSONObject page = new JSONObject(content.toString()).getJSONObject("page");
            JSONObject fe_account_closing = new JSONObject(page.toString()).getJSONObject("fe_account_closing");
            JSONObject page_data = new JSONObject(fe_account_closing.toString()).getJSONObject("page_data");
            JSONObject tPayment = new JSONObject(page_data.toString()).getJSONObject("t_payment");
            JSONObject data = new JSONObject(tPayment.toString()).getJSONObject("data");

            JSONArray dataArray = new JSONArray();
            Iterator keysDoc =  data.keys();
            while(keysDoc.hasNext()){
                String key = (String) keysDoc.next();
                if (data.get(key) instanceof JSONObject) {
                    JSONObject json = new JSONObject();
                    json.put("id",((JSONObject) data.get(key)).getString("id"));
                    json.put("name",((JSONObject) data.get(key)).getString("name"));
                    dataArray.put(json);
                }
            }

            // The sort fixes the picker order regardless of key order. Example: ids "3", "1", "2"
            // give the order 1, 2, 3.
            dataArray = getSortedList(dataArray, "id");

            String last_name  = new JSONObject(fe_account_closing.toString()).getJSONObject("page_value").getString("last_name");
            String name  = new JSONObject(fe_account_closing.toString()).getJSONObject("page_value").getString("name");
            String remunic  = new JSONObject(fe_account_closing.toString()).getJSONObject("page_value").getString("remunic");
            String bicity  = new JSONObject(fe_account_closing.toString()).getJSONObject("page_value").getString("bicity");
            String address1  = new JSONObject(fe_account_closing.toString()).getJSONObject("page_value").getString("address1");
            String bimunic  = new JSONObject(fe_account_closing.toString()).getJSONObject("page_value").getString("bimunic");
            String zipcode  = new JSONObject(fe_account_closing.toString()).getJSONObject("page_value").getString("zipcode");
            String birthdate  = new JSONObject(fe_account_closing.toString()).getJSONObject("page_value").getString("birthdate");
            String natnumber  = new JSONObject(fe_account_closing.toString()).getJSONObject("page_value").getString("natnumber");
            new JSONObject(fe_account_closing.toString()).getJSONObject("page_value").getString("balance");
            String recity  = new JSONObject(fe_account_closing.toString()).getJSONObject("page_value").getString("recity");
            String addnumber  = new JSONObject(fe_account_closing.toString()).getJSONObject("page_value").getString("addnumber");

            for(int k = 0; k < dataArray.length(); k++) {
                pickerList.add((dataArray.getJSONObject(k).getString("name")));
                pickerListId.add((dataArray.getJSONObject(k).getString("id")));
            }
            // The birthdate goes through formatDate, so "1980-05-17 00:00:00" appears as
            // "17/05/1980" between the two resource texts.
            headerText.setText(getResources().getString(R.string.closure_header_text) + " " + "Io " + name + " " + last_name + ", nato a " + bimunic + " (" + bicity + ") il " + formatDate(birthdate) + ", Codice Fiscale: " + natnumber + " Residente in: " + address1 + ", " + addnumber + ", CAP " + zipcode + ", " + remunic + " (" + recity + ")." + getResources().getString(R.string.closure_footer_text));

            array = new String[pickerList.size()];
            pickerList.toArray(array);
            // The new picker is the only child, since the layout was emptied at the start.
            pickerLayout.addView(createPicker());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Outside the try, so the spinner is also hidden after a parse failure.
        progress.dismiss();
    }

    /**
     * Copies the objects to a list, sorts them ascending by the integer value of keySort, and
     * returns a new array. It returns null if copying throws. Objects whose key is missing or not
     * numeric compare as equal to everything, because the comparator falls back to 0.
     */
    public static JSONArray getSortedList (JSONArray array, final String keySort){
        JSONArray resultArray = null;
        try{
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i< array.length(); i++){
                list.add(array.getJSONObject(i));
            }
            Collections.sort( list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    int retVal = 0;
                    try {
                        if (lhs.getInt(""+keySort) > rhs.getInt(""+keySort)){
                            retVal = 1;
                        }else if (lhs.getInt(""+keySort) < rhs.getInt(""+keySort)){
                            retVal = -1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return retVal;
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

    /**
     * The isOpen flag makes the edit button act only while the picker is closed and the confirm
     * button only while it is open. pickerAnimation is called on both transitions.
     */
    private CustomNumberPicker createPicker(){

        int width = getResources().getDimensionPixelSize(R.dimen.edit_field_width_big);
        mPicker = new CustomNumberPicker(getContext(),array);
        mPicker.setLayoutParams(new LinearLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text);
        mPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mPicker.isOpen()) {
                    mPicker.pickerAnimation();
                    mPicker.setIsOpen(true);
                }
            }
        });
        mPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPicker.isOpen()) {
                    mPicker.pickerAnimation();
                    // The picker value is an index into the parallel lists, so it selects both the
                    // shown name and the stored id.
                    mPicker.getEditButton().setText(pickerList.get(mPicker.getPicker().getValue()));
                    mPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    mPicker.getEditButton().setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    closureValue = pickerListId.get(mPicker.getPicker().getValue());
                    mPicker.setIsOpen(false);
                }
            }
        });

        return mPicker;
    }

    /**
     * Example: "2001-12-03 08:15:00" becomes "03/12/2001". Input not matching the pattern returns
     * null after printing the stack trace.
     */
    private String formatDate(String data) {

        String dataFinale = null;
        SimpleDateFormat sdf;
        Date databene;
        try {
            sdf = new SimpleDateFormat();
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
            databene = sdf.parse(data);
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            dataFinale = sdf.format(databene);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dataFinale;
    }

    /**
     * Slides the container in from its measured width to 0 while fading alpha from 0 to 1. Both
     * animations run together for 300 ms at linear speed.
     */
    private void sideAnimation() {

        mContainer.measure(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, "translationX", mContainer.getMeasuredWidth(), 0);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());

        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", 0.0f, 1.0f);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animation, animationAlpha);
        set.start();
    }

    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The isShowing check makes this a no-op when no request is pending.
            if(progress.isShowing()){
                progress.dismiss();
            }
        }
    };
}
