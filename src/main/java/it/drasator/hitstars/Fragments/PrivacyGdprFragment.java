/*
 * Shows two privacy panels, one for the privacy notice and one for communications consent, plus a
 * button that sends the user's choices and then switches the screen to GameFragment.
 * sendGdprContract wraps the array built by getContentJsonContractGdpr in a save request that
 * carries the token and server domain from HelperClass. It then broadcasts the request's JSON text
 * to the app's service under the saveGdprContract extra. While resumed, the fragment also listens
 * for broadcastEnabledGdprContractSave, but its handler only tests for that extra.
 */
package it.drasator.hitstars.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.PrivacyView;
import it.drasator.hitstars.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyGdprFragment extends Fragment {

    PrivacyView privacyInformativa;
    PrivacyView privacyComunicazioni;
    Button button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the inflated root's own layout parameters are not applied.
        return inflater.inflate(R.layout.fragment_privacy_gdpr, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        privacyInformativa = (PrivacyView)view.findViewById(R.id.dati_personali);
        privacyComunicazioni = (PrivacyView)view.findViewById(R.id.comunicazioni);
        button = (Button)view.findViewById(R.id.services_terms_gdpr_final_button);
        // The bold font is loaded from assets each time the view is created.
        Typeface robotoBold = Typeface.createFromAsset(getContext().getAssets(),  getString(R.string.font_roboto_bold));
        button.setTypeface(robotoBold);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGdprContract();
            }
        });


        privacyInformativa.setTitleText(getString(R.string.info_privacy));
        privacyInformativa.setDescriptionText(getString(R.string.privacy_informativa));

        // Only the communications panel gets isGdpr(), and it is the panel whose selector and
        // checkboxes getContentJsonContractGdpr reads.
        privacyComunicazioni.isGdpr();
        privacyComunicazioni.setTitleText(getString(R.string.communications));
        privacyComunicazioni.setDescriptionText(getString(R.string.privacy_comunicazioni));


    }



    public void sendGdprContract(){

        JSONObject contentJson = new JSONObject();

        try {
            // Envelope fields of the request; the user's choices travel only inside "content".
            contentJson.put("action",       "save");
            contentJson.put("token",        HelperClass.getToken());
            contentJson.put("page",         "fe_accept_contract");
            contentJson.put("content",      getContentJsonContractGdpr());
            contentJson.put("message_id",   "mobile");
            contentJson.put("domain",       HelperClass.getServerDomain());
            contentJson.put("callback_id",  "saveGdprContract");


            //ritorna al service la stringa per la chiamata alla pagina contratto
            Intent intentCustom = new Intent("customService");
            intentCustom.setPackage(getActivity().getPackageName());
            intentCustom.putExtra("saveGdprContract", contentJson.toString());
            // The screen moves to GameFragment right after the broadcast, without waiting for a
            // reply.
            getActivity().sendBroadcast(intentCustom);
            intentCustom.removeExtra("saveGdprContract");

            ((MainActivity)getActivity()).showFragment(new GameFragment(), R.id.left_side, true);

        } catch (JSONException e) {
            // On a JSONException nothing is broadcast and the fragment stays on screen.
            e.printStackTrace();
        }
    }



    public JSONArray getContentJsonContractGdpr(){

        JSONArray jsonContent       = new JSONArray();
        JSONObject jsonObj          = new JSONObject();
        JSONObject jsonInfo         = new JSONObject();

        try {

            jsonObj.put("type", "update_user_contract");


            String flagInfoPromo;
            // When the selector's isMaleIsOpen() is true, info_promo is "1" and the three channel
            // flags are the string forms of checkbox entries 0, 1 and 2. Otherwise info_promo is
            // "2" and all three flags are forced to "0".
            if(privacyComunicazioni.getSelect().isMaleIsOpen()){
                flagInfoPromo = "1";

                // getCheckBoxGdpr() must hold at least three entries, read in the order email,
                // phone, sms.
                jsonInfo.put("info_promo_email", "" + privacyComunicazioni.getCheckBoxGdpr().get(0));
                jsonInfo.put("info_promo_phone", "" + privacyComunicazioni.getCheckBoxGdpr().get(1));
                jsonInfo.put("info_promo_sms", "" + privacyComunicazioni.getCheckBoxGdpr().get(2));

            }else{
                flagInfoPromo = "2";

                jsonInfo.put("info_promo_email", "0");
                jsonInfo.put("info_promo_phone", "0");
                jsonInfo.put("info_promo_sms", "0");
            }

            jsonInfo.put("info_promo", flagInfoPromo);


            jsonObj.put("data",         jsonInfo);

            //aggiunta oggetto al json
            jsonContent.put(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws before jsonObj is added, the array is returned empty and still sent.
        return jsonContent;
    }



    /*
    **************************
    R E G I S T E R E C E I V E R
    **************************
     */

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed and unregistered in onPause, so the receiver never
        // outlives the visible fragment.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("broadcastEnabledGdprContractSave"));
    }


    @Override
    public void onPause() {
        super.onPause();
        try{
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        catch(IllegalArgumentException e)
        {
            // Only the "Receiver not registered" case is ignored; any other
            // IllegalArgumentException is rethrown.
            if(e.getMessage().contains("Receiver not registered"))
            {
                // Ignore this exception. This is exactly what is desired
            }
            else
            {
                // unexpected, re-throw
                throw e;
            }
        }
    }



    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // getExtras() is dereferenced directly, so this broadcast must carry a Bundle; the
            // branch itself does nothing.
            if(intent.getExtras().containsKey("saveGdprContract")){

            }

        }
    };





}
