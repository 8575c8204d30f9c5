/*
 * Shows a self-exclusion screen where the user picks an exclusion period from a server-supplied
 * list and confirms it with their password. The fragment never talks to the server itself:
 * sendSuspensionIntent broadcasts a JSON request to "customService", and answers come back as
 * broadcasts that the two receivers registered in onResume handle. Each onResume sends a "goto"
 * request; its answer reaches readMessage, which fills the picker and header text. Confirming a
 * period sends a "save" request. The shared progress field is shown before each request and
 * dismissed when an answer or a dismiss broadcast arrives.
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

/**
 * The picker fields must stay in step: pickerList holds the period names and pickerListId their
 * ids at the same indexes. suspensionValue and suspensionTime stay null until the picker's confirm
 * button is pressed.
 */
public class AccountSuspensionFragment extends Fragment {


    private EditText password;
    private TextView headerText;
    private List<String> pickerList = new ArrayList<>();
    private List<String> pickerListId = new ArrayList<>();
    private CustomNumberPicker mPicker;
    private String[] array;
    private LinearLayout pickerContainer;
    private  String suspensionValue,suspensionTime;
    private RelativeLayout mContainer;
    private CustomProgressDialog progress;

    public AccountSuspensionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root view's layout parameters from XML
        // are not applied against the container.
        return inflater.inflate(R.layout.fragment_account_suspension, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This dialog stays up until readMessage runs, which happens only after onResume's request
        // gets an answer. Touching outside the dialog cannot close it, so the screen waits for the
        // server.
        progress = new CustomProgressDialog(getContext());
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        mContainer = (RelativeLayout) view.findViewById(R.id.suspension_container);
        pickerContainer = (LinearLayout) view.findViewById(R.id.autoesclusion_picker_container);
        password = (EditText) view.findViewById(R.id.autoesclusion_password);
        headerText = (TextView) view.findViewById(R.id.autoesclusion_header_text);
        TextView passwordText = (TextView) view.findViewById(R.id.autoesclusion_password_text);
        TextView title = (TextView) view.findViewById(R.id.autoesclusion_title);
        TextView footerText = (TextView) view.findViewById(R.id.autoesclusion_footer_text);
        TextView limit = (TextView) view.findViewById(R.id.autoesclusion_deposit_text);
        headerText.setTypeface(Typeface.DEFAULT);
        passwordText.setTypeface(Typeface.DEFAULT);
        footerText.setTypeface(Typeface.DEFAULT);
        footerText.setMovementMethod(new ScrollingMovementMethod());
        limit.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // The gold shader is set on the title's Paint, so it colours the title's glyphs rather
        // than its background.
        title.getPaint().setShader(FontsOverride.goldShader(getContext()));

        ImageView backButton = (ImageView) view.findViewById(R.id.autoesclusion_back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).removeFragmentFromStack();
            }
        });

        ImageView sendRequestButton = (ImageView) view.findViewById(R.id.autoesclusion_send_request);

        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is asked or sent until a period has been confirmed in the picker.
                if (suspensionValue != null) showDialog();
            }
        });

        // The entry animation runs once per view creation, unlike the data request, which repeats
        // on every onResume.
        sideAnimation();

    }


    /**
     * The message shows the name of the confirmed period. Only "Conferma" sends anything, and it
     * uses whatever password is typed at that moment.
     */
    private void showDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("AUTOESCLUSIONE")
                .setMessage("Hai impostato il tuo periodo di autoesclusione a " +suspensionTime+"! Sei sicuro di voler procedere?")
                .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Conferma", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A fresh dialog replaces the field so that the later "suspensionSend"
                        // answer, or a dismiss broadcast, closes this one.
                        progress = new CustomProgressDialog(getContext());
                        progress.show();
                        progress.setCanceledOnTouchOutside(false);
                        sendSuspensionIntent(1);
                    }
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means answers that arrive while the
        // fragment is paused are not delivered to it.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("broadcastAccountSuspension"));
        getActivity().registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));

        // The page data is fetched again on every resume, so returning to the screen rebuilds the
        // picker and header from fresh server data.
        sendSuspensionIntent(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onDestroy runs the same unregistration after onPause has already done it. The second
        // call then throws "Receiver not registered", which is ignored here. Any other
        // IllegalArgumentException is rethrown.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);

        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Do nothing
            } else {
                // Throw your exception out to the world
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
                // Do nothing
            } else {
                // Throw your exception out to the world
                throw e;
            }
        }
    }

    /**
     * A type of 0 builds the read request and any other value builds the save request. The request
     * travels as a string extra in a broadcast that setPackage limits to this app's own package.
     */
    private void sendSuspensionIntent(int type) {

        String userSuspension = "";
        if (type == 0) {
            userSuspension = userSuspension();
        } else {
            userSuspension = sendUserSuspension();
        }
        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("suspension", userSuspension);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("suspension");

    }

    /**
     * This is the read request. Its callback_id "suspension" is the same key the main receiver
     * checks before calling readMessage.
     */
    public String userSuspension() {
        String msg = "";
        JSONObject contentJson = new JSONObject();
        try {
            contentJson.put("action",
                    "goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page",
                    "fe_auto_exclusion_user");
            contentJson.put("content", "");
            contentJson.put("message_id", "mobile");
            contentJson.put("domain",
                    HelperClass.getServerDomain());
            contentJson.put("callback_id",
                    "suspension");
            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * This is the save request. Its callback_id "suspensionSend" matches the key whose answer only
     * closes the progress dialog. suspensionValue is the id of the chosen period, not its display
     * name.
     */
    public String sendUserSuspension() {
        String msg = "";
        JSONObject contentJson = new JSONObject();
        try {

            contentJson.put("action",
                    "save");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page",
                    "fe_auto_exclusion_user");
            contentJson.put("content", getContentJson(suspensionValue, password.getText().toString()));
            contentJson.put("message_id", "mobile");
            contentJson.put("domain",
                    HelperClass.getServerDomain());
            contentJson.put("callback_id",
                    "suspensionSend");
            msg = contentJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * It wraps the data as a one-element array of {type, data:{ins_pw, experiod_t}}. A
     * JSONException leaves the array empty or partly filled rather than failing.
     */
    public JSONArray getContentJson(String experiod_t, String ins_pw) {
        JSONArray jsonContent = new JSONArray();

        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonObj.put("type", "auto_exclusion_user");
            jsonInfo.put("ins_pw", ins_pw);
            jsonInfo.put("experiod_t", experiod_t);
            jsonObj.put("data", jsonInfo);
            jsonContent.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonContent;
    }

    /**
     * The picker container and both lists are cleared first, so a repeated answer (one per resume)
     * replaces the old picker instead of adding a second one.
     */
    public void readMessage(String currentMessage) {
        pickerContainer.removeAllViews();
        pickerList.clear();
        pickerListId.clear();

        try {
            // The nesting walked is content → page → fe_auto_exclusion_user → page_data →
            // experiod_t → data. Any missing level throws JSONException, which skips the rest but
            // still dismisses the progress dialog at the end.
            JSONObject content = new JSONObject(currentMessage).getJSONObject("content");
            JSONObject page = new JSONObject(content.toString()).getJSONObject("page");
            JSONObject fe_auto_exclusion = new JSONObject(page.toString()).getJSONObject("fe_auto_exclusion_user");
            JSONObject page_data = new JSONObject(fe_auto_exclusion.toString()).getJSONObject("page_data");
            JSONObject experiod_t = new JSONObject(page_data.toString()).getJSONObject("experiod_t");
            JSONObject data = new JSONObject(experiod_t.toString()).getJSONObject("data");
            JSONArray dataArray = new JSONArray();
            Iterator<?> keys = data.keys();

            while (keys.hasNext()) {
                String key = (String)keys.next();
                // Only object values become picker entries. Any other value under a key in data is
                // skipped.
                if (data.get(key) instanceof JSONObject) {
                    JSONObject json = new JSONObject();
                    json.put("id",((JSONObject) data.get(key)).getString("id"));
                    json.put("name",((JSONObject) data.get(key)).getString("name"));
                    dataArray.put(json);
                }
            }
            // JSON object keys come back in no guaranteed order, so the entries are sorted by
            // numeric id to give the picker a stable order.
            dataArray = getSortedList(dataArray, "id");
            for (int k = 0; k < dataArray.length(); k++) {

                pickerList.add(dataArray.getJSONObject(k).getString("name"));
                pickerListId.add(dataArray.getJSONObject(k).getString("id"));
            }
            // The array is a snapshot that createPicker hands to CustomNumberPicker. The lists
            // stay the lookup source for the confirm button.
            array = new String[pickerList.size()];
            pickerList.toArray(array);

            pickerContainer.addView(createPicker());

            JSONArray pageValue = fe_auto_exclusion.getJSONArray("page_value");
            // Only the first element of page_value is read. A value of 0 or less shows the default
            // header text.
            int isAutoExcluded = pageValue.getJSONObject(0).getInt("is_auto_excluded");
            if(isAutoExcluded>0){

                int autoExclusionTypeId = pageValue.getJSONObject(0).getInt("auto_exclusion_type_id");

                String  autoExclusionTypeString  = null;
                String  autoExclusionDateStart = null;
                String  autoExclusionPeriodId = null;
                String  autoExclusionPeriodName = null;

                // Type 1 reads the request date and local period fields. Type 2 reads the
                // trasversal start date and period fields.
                if(autoExclusionTypeId==1){
                    autoExclusionTypeString = "localmente";
                    autoExclusionDateStart = pageValue.getJSONObject(0).getString("auto_exclusion_date_request");
                    autoExclusionPeriodId = pageValue.getJSONObject(0).getString("auto_exclusion_period_id");
                }else if(autoExclusionTypeId==2){
                    autoExclusionTypeString = "trasversalmente";
                    autoExclusionDateStart = pageValue.getJSONObject(0).getString("auto_exclusion_trasversal_date_start");
                    autoExclusionPeriodId = pageValue.getJSONObject(0).getString("auto_exclusion_trasversal_period_id");
                }
                // On Android, getString returns the text "null" for a JSON null, which is why the
                // code compares against that string. If no entry has a matching id, the period
                // name stays null in the header.
                if(!autoExclusionPeriodId.equals("null")){
                    for(int j=0;j<dataArray.length();j++){
                        if(dataArray.getJSONObject(j).getString("id").equals(autoExclusionPeriodId)){
                            autoExclusionPeriodName = dataArray.getJSONObject(j).getString("name");
                        }
                    }
                }
                // The detailed header needs both a start date and a period id. Otherwise the short
                // text without details is shown.
                if(!autoExclusionDateStart.equals("null") && !autoExclusionPeriodId.equals("null")){
                    headerText.setText(getString(R.string.autoesclusion_header_text_dynamic,
                            autoExclusionTypeString,autoExclusionPeriodName,formatDate(autoExclusionDateStart)));
                }else {
                    headerText.setText(R.string.autoesclusion_header_text_dynamic_short);
                }
                System.out.println("isAutoExcluded "+isAutoExcluded +" - "+autoExclusionTypeString+ " - autoExclusionDateStart "+autoExclusionDateStart+ " - autoExclusionPeriodId "+autoExclusionPeriodName);

            }else {
                headerText.setText(R.string.autoesclusion_header_text);
            }

            System.out.println("dataArray = " + dataArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is dismissed even after a parse failure, so the screen is never left blocked
        // by it.
        progress.dismiss();

    }

    /**
     * It converts "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy" and then appends the original text after
     * the first space unchanged. For example, a time part of "14:05:00" stays "14:05:00", seconds
     * included. If parsing fails it returns null.
     */
    private String formatDate(String dateTime){

        String newDate = null;
        String[] parts = dateTime.split(" ");
        try {
            // With the no-argument constructor, applyPattern decides the input format, while the
            // default locale and time zone still apply.
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(dateTime);

            sdf = new SimpleDateFormat("dd/MM/yyyy");
            String formattedDate = sdf.format(date);
            newDate = formattedDate+" "+parts[1];

        }catch (ParseException  e){
            e.printStackTrace();

        }
        return newDate;

    }

    private CustomNumberPicker createPicker() {

        // The picker width comes from the same dimension used for edit fields, so it lines up with
        // the password field.
        int width = getResources().getDimensionPixelSize(R.dimen.edit_field_width);

        mPicker = new CustomNumberPicker(getContext(), array);
        mPicker.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        mPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text);
        mPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isOpen check stops a second tap from running the open animation again. The
                // header is hidden while the picker is open.
                if (!mPicker.isOpen()) {
                    headerText.setVisibility(View.GONE);
                    mPicker.pickerAnimation();
                    mPicker.setIsOpen(true);
                }
            }
        });

        mPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's current index looks up the display name and the id in the two
                // parallel lists. This works only because readMessage filled both from the same
                // sorted array.
                if (mPicker.isOpen()) {
                    headerText.setVisibility(View.VISIBLE);
                    mPicker.pickerAnimation();
                    mPicker.getEditButton().setText(pickerList.get(mPicker.getPicker().getValue()));
                    mPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    mPicker.getEditButton().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // Setting suspensionValue here is what enables the send button, which does
                    // nothing while it is null.
                    suspensionValue = pickerListId.get(mPicker.getPicker().getValue());
                    suspensionTime = pickerList.get(mPicker.getPicker().getValue());
                    mPicker.setIsOpen(false);
                }
            }
        });


        return mPicker;

    }

    /**
     * The key is read with getInt, which also accepts numeric strings. Ids such as "10" and "2"
     * therefore sort as 2, 10 rather than in text order. A missing or non-numeric key makes
     * compare return 0. A failure while copying the array returns null.
     */
    public static JSONArray getSortedList(JSONArray array, final String keySort)
    {
        JSONArray sortedJsonArray = null;
        try
        {
            // Convert JSONArray to a list with values
            List<JSONObject> jsonList = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++)
            {
                jsonList.add(array.getJSONObject(i));
            }

            // Sort list by the integer value of the key field
            Collections.sort( jsonList, new Comparator<JSONObject>() {
                // Comparator.equals is overridden to return false, and Collections.sort never
                // calls it.
                @Override
                public boolean equals(Object object) {
                    return false;
                }

                @Override
                public int compare(JSONObject a, JSONObject b ) {
                    try {
                        int result = 0;
                        // The explicit 1, 0 and -1 branches give the same order as Integer.compare
                        // on the two values.
                        if (a.getInt(""+keySort) > b.getInt("" +keySort) ) {
                            result = 1;
                        } else if (a.getInt(""+keySort) < b.getInt("" +keySort) ) {
                            result = -1;
                        }
                        return result;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });

            // Convert sorted list back to JSONArray
            sortedJsonArray = new JSONArray(jsonList);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return sortedJsonArray;
    }

    /**
     * The container slides from an offset equal to its measured width back to 0 and fades from
     * transparent to opaque. Both animations are linear and last 300 ms, and the AnimatorSet runs
     * them together.
     */
    private void sideAnimation() {
        // The view has not been laid out yet, so it is measured explicitly to get a width to start
        // the slide from.
        mContainer.measure(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ObjectAnimator animation = ObjectAnimator.ofFloat(
                mContainer,
                "translationX",
                mContainer.getMeasuredWidth(),
                0);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());

        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(
                mContainer,
                "alpha",
                0, 1);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animation, animationAlpha);
        set.start();
    }
    /**
     * This receiver closes whichever progress dialog is current, if it is showing. It covers paths
     * where no "suspensionSend" answer arrives.
     */
    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (progress.isShowing()) {
                progress.dismiss();
            }
        }

    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The two keys are checked independently, so one broadcast carrying both would rebuild
            // the page and close the dialog. A broadcast with neither key does nothing.
            Bundle b = intent.getExtras();
            if (b.containsKey("suspension")) {
                readMessage(b.getString("suspension"));

            }
            if (b.containsKey("suspensionSend")) {
                progress.dismiss();

            }
        }

    };

}
