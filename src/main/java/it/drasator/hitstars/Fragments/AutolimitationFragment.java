/*
 * Fragment where the user chooses a weekly deposit limit from options sent by the server and
 * submits it together with a password. Each onResume registers two receivers and broadcasts a
 * "goto" request on the "customService" action. The reply comes in on "broadcastAutolimitation"
 * and goes to readMessage, which sorts the options, builds the picker and shows the current limit.
 * Confirming in the picker sets limit and limitValue. The send button then asks for confirmation
 * and broadcasts a "save" request. The shared progress field always holds the dialog that the
 * receivers or readMessage dismiss.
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
import android.text.method.ScrollingMovementMethod;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutolimitationFragment extends Fragment {

    private TextView headerText, limitText;
    private EditText password;
    private RelativeLayout mContainer;
    private CustomNumberPicker mPicker;
    private LinearLayout pickerLayout;
    private CustomProgressDialog progress;
    /**
     * Parallel lists: index k in pickerList (display names) and pickerListId (ids) describe the
     * same option, so one picker value indexes both.
     */
    private List<String> pickerList = new ArrayList<>();
    private List<String> pickerListId = new ArrayList<>();
    /**
     * Display values handed to the picker, copied from pickerList in readMessage.
     */
    private String[] array;
    /**
     * limit is the chosen option's name, shown in the confirmation dialog; limitValue is its id,
     * sent as "wlimit". Both stay null until the picker's confirm button is first pressed.
     */
    private String limit, limitValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_autolimitation, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Shown at once and kept on screen until readMessage or a dismiss broadcast closes it
        // after the server replies; outside touches cannot cancel it.
        progress = new CustomProgressDialog(getContext());
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        mContainer = (RelativeLayout) view.findViewById(R.id.autolimitation_layout);

        pickerLayout = (LinearLayout) view.findViewById(R.id.autolimitation_picker_layout);

        TextView title = (TextView) view.findViewById(R.id.autolimitation_title);

        headerText = (TextView) view.findViewById(R.id.autolimitation_header_text);

        limitText = (TextView) view.findViewById(R.id.deposit_limit_text);

        TextView passwordText = (TextView) view.findViewById(R.id.autolimitation_password_text);

        TextView footerText = (TextView) view.findViewById(R.id.autolimitation_footer_text);

        TextView depositLimit = (TextView) view.findViewById(R.id.autolimitation_deposit_text);

        password = (EditText) view.findViewById(R.id.autolimitation_password);

        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.getPaint().setShader(FontsOverride.goldShader(getContext()));

        headerText.setTypeface(Typeface.DEFAULT);

        limitText.setTypeface(Typeface.DEFAULT);

        passwordText.setTypeface(Typeface.DEFAULT);

        depositLimit.setTypeface(Typeface.DEFAULT_BOLD);

        footerText.setTypeface(Typeface.DEFAULT);
        // Lets long footer text scroll inside its own TextView.
        footerText.setMovementMethod(new ScrollingMovementMethod());

        ImageView backButton = (ImageView) view.findViewById(R.id.autolimitation_back_button);
        // Returns by popping this fragment through the hosting MainActivity, so the activity must
        // be a MainActivity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) getActivity()).removeFragmentFromStack();
            }
        });

        ImageView sendRequestButton = (ImageView) view.findViewById(R.id.autolimitation_send_request);
        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is asked or sent until a limit has been confirmed in the picker.
                if (limitValue != null) showDialog();
            }
        });

        // Runs the slide-in and fade-in entrance once the views are bound.
        sideAnimation();
    }

    /**
     * The message quotes the display name (limit), while the request built afterwards sends the
     * matching id (limitValue).
     */
    private void showDialog(){

        new AlertDialog.Builder(getContext())
                .setTitle("AUTOLIMITAZIONE")
                .setMessage("Hai impostato il tuo limite settimanale a " + limit + " €! Sei sicuro di voler procedere?")
                .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Conferma", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A new dialog replaces the field, so the receivers and readMessage
                        // dismiss this one rather than the first.
                        progress = new CustomProgressDialog(getContext());
                        progress.show();
                        progress.setCanceledOnTouchOutside(false);

                        // Type 1 selects the save request; type 0 in onResume selects the page
                        // load.
                        sendAutolimitationIntent(1);
                    }
                }).show();
    }

    /**
     * Called for every parsed reply, so each reply builds a fresh picker over the current array
     * and reassigns mPicker. The isOpen flag makes the edit button act only when the picker is
     * closed and the confirm button only when it is open.
     */
    private CustomNumberPicker createPicker(){

        int width = getResources().getDimensionPixelSize(R.dimen.edit_field_width);

        mPicker = new CustomNumberPicker(getContext(), array);
        mPicker.setLayoutParams(new LinearLayout.LayoutParams( width, LinearLayout.LayoutParams.WRAP_CONTENT ));
        mPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text);
        mPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!mPicker.isOpen()){

                    // The header is hidden while choosing and shown again on confirm.
                    headerText.setVisibility(View.GONE);
                    mPicker.pickerAnimation();
                    mPicker.setIsOpen(true);
                }
            }
        });

        mPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mPicker.isOpen()){

                    headerText.setVisibility(View.VISIBLE);
                    mPicker.pickerAnimation();
                    // The picker value is an index into the two parallel lists, which were filled
                    // in the same sorted order. For example, value 2 selects the third name and
                    // the third id, so the label, limit and limitValue all describe one option.
                    mPicker.getEditButton().setText(pickerList.get(mPicker.getPicker().getValue()));
                    mPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    mPicker.getEditButton().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    limit = pickerList.get(mPicker.getPicker().getValue());
                    limitValue = pickerListId.get(mPicker.getPicker().getValue());
                    mPicker.setIsOpen(false);
                }
            }
        });

        return mPicker;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so replies are handled only while the
        // fragment is resumed.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("broadcastAutolimitation"));
        getActivity().registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));

        // Every resume re-requests the page, so readMessage rebuilds the picker and limit text
        // from the newest reply.
        sendAutolimitationIntent(0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the "Receiver not registered" IllegalArgumentException is swallowed; any other
        // IllegalArgumentException is rethrown.
        try{

            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);

        } catch (IllegalArgumentException e){

            if(!e.getMessage().contains("Receiver not registered")){

                throw e;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onPause has usually unregistered both receivers already, so the not-registered exception
        // expected here is swallowed in the same way.
        try{

            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);

        } catch (IllegalArgumentException e){

            if(!e.getMessage().contains("Receiver not registered")){

                throw e;
            }
        }
    }

    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The isShowing check keeps a dialog that is already closed from being dismissed
            // again.
            if(progress.isShowing()){
                progress.dismiss();
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Both keys are checked on their own. A load reply ("autolimitation") is parsed, and a
            // save reply ("autolimitationSend") only closes the progress dialog.
            Bundle extras = intent.getExtras();

            if (extras.containsKey("autolimitation")) {

                readMessage(extras.getString("autolimitation"));
            }

            if(extras.containsKey("autolimitationSend")){

                progress.dismiss();
            }
        }
    };

    /**
     * Type 0 builds the page-load request; any other value builds the save request. setPackage
     * limits the broadcast to components of this app.
     */
    private void sendAutolimitationIntent(int type) {

        String userAutolimitation;

        if (type == 0) {
            userAutolimitation = userAutolimitation();
        } else {
            userAutolimitation = sendUserAutolimitation();
        }

        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("autolimitation", userAutolimitation);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("autolimitation");
    }

    /**
     * Builds the "goto" request for page fe_auto_limit_user with empty content. Its callback_id is
     * the same string as the extra key broadcastReceiver parses, and a JSONException leaves an
     * empty string.
     */
    public String userAutolimitation() {

        JSONObject contentJson = new JSONObject();
        String msg = "";

        try {
            contentJson.put("action", "goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page","fe_auto_limit_user");
            contentJson.put("content", "");
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "autolimitation");
            msg = contentJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Builds the "save" request. The password is read from the EditText at send time and
     * limitValue must already be set, which the send button ensures.
     */
    public String sendUserAutolimitation() {

        JSONObject contentJson = new JSONObject();
        String msg = "";

        try {
            contentJson.put("action", "save");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page","fe_auto_limit_user");
            // On a JSONException the empty string is returned and still broadcast.
            contentJson.put("content", getContentJson(limitValue, password.getText().toString()));
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "autolimitationSend");
            msg = contentJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Produces a one-element array:
     * [{"type":"auto_limit_user","data":{"ins_pw":password,"wlimit":value}}]. Because org.json
     * drops a key put with a null value, a null value would leave "wlimit" out.
     */
    public JSONArray getContentJson(String value, String password) {

        JSONArray jsonContent = new JSONArray();

        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();

        try {

            jsonObj.put("type", "auto_limit_user");

            jsonInfo.put("ins_pw", password);
            jsonInfo.put("wlimit", value);

            jsonObj.put("data", jsonInfo);
            jsonContent.put(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonContent;
    }

    /**
     * Reads content.page.fe_auto_limit_user from the reply. Its page_value.alimit is the current
     * limit, and page_data.wlimit.data is an object whose object-valued entries each carry an id
     * and a name. The picker, lists and limit text are rebuilt from these.
     */
    public void readMessage(String currentMessage){

        // Cleared first so a repeated reply replaces the options instead of adding duplicates.
        pickerLayout.removeAllViews();
        pickerList.clear();
        pickerListId.clear();

        try{

            JSONObject content = new JSONObject(currentMessage).getJSONObject("content");

            JSONObject page = new JSONObject(content.toString()).getJSONObject("page");

            JSONObject feAutoLimitUser = new JSONObject(page.toString()).getJSONObject("fe_auto_limit_user");

            String myLimit = new JSONObject(feAutoLimitUser.toString()).getJSONObject("page_value").getString("alimit");

            JSONObject pageData = new JSONObject(feAutoLimitUser.toString()).getJSONObject("page_data");
            JSONObject wLimit = new JSONObject(pageData.toString()).getJSONObject("wlimit");
            JSONObject data = new JSONObject(wLimit.toString()).getJSONObject("data");

            JSONArray dataArray = new JSONArray();
            Iterator<?> keysDoc = data.keys();

            // Entries that are not JSON objects are skipped. Keys come back in no fixed order, so
            // the list is sorted afterwards.
            while (keysDoc.hasNext()) {
                String key = (String) keysDoc.next();
                if (data.get(key) instanceof JSONObject) {

                    JSONObject json = new JSONObject();
                    json.put("id", ((JSONObject) data.get(key)).getString("id"));
                    json.put("name", ((JSONObject) data.get(key)).getString("name"));
                    dataArray.put(json);
                }
            }

            // Sorts numerically by id. For example, ids "50", "100" and "20" become 20, 50, 100,
            // whereas plain string order would put "100" first.
            dataArray = getSortedList(dataArray, "id");

            for(int k=0; k<dataArray.length(); k++){

                pickerList.add(dataArray.getJSONObject(k).getString("name"));
                pickerListId.add(dataArray.getJSONObject(k).getString("id"));
            }

            // Sized to the list so toArray fills this array instead of allocating another.
            array = new String[pickerList.size()];

            pickerList.toArray(this.array);

            pickerLayout.addView(createPicker());

            // Runs only if parsing reached this point. A JSONException leaves the picker empty and
            // the limit text unchanged.
            limitText.setText(getString(R.string.autolimitation_limit, myLimit));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Placed after the catch so the progress dialog closes whether or not parsing succeeded.
        progress.dismiss();
    }

    // Sorts the objects in ascending order of the integer value stored under keySort
    public static JSONArray getSortedList(JSONArray array, String keySort) {
        // Returns null if reading the input array throws a JSONException.
        JSONArray resultArray = null;
        try {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
            Collections.sort( list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    // A missing or non-numeric key makes getInt throw, and that pair is then
                    // treated as equal (0). getInt also accepts numeric strings such as "50".
                    int result = 0;
                    try {
                        if(lhs.getInt(keySort + "") > rhs.getInt(keySort + "")){
                            result = 1;
                        } else if(lhs.getInt(keySort + "") < rhs.getInt(keySort + "")){
                            result = -1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                public boolean equals(Object object) {
                    return false;
                }
            });

            // Wraps the sorted JSONObjects in a new JSONArray in their sorted order.
            resultArray = new JSONArray(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    private void sideAnimation(){

        mContainer.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // The container starts one measured width to the right and slides to its resting place. At
        // the same time it fades from transparent to opaque, with both linear animations lasting
        // 300 ms and running together.
        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, "translationX", mContainer.getMeasuredWidth(), 0f);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());

        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", 0f, 1f);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(animation, animationAlpha);

        animatorSet.start();
    }
}
