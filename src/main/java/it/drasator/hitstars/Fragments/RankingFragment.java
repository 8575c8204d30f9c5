/*
 * Shows a list of tournaments fetched through a broadcast round trip. onResume registers a
 * receiver for the broadcastClassifica action and then broadcasts a customService intent carrying
 * a get_data request whose callback id is requestClassifica. The reply comes back as the
 * requestClassifica extra, and readMessageRequestClassifica parses it into TournamentList items
 * shown by a RankingAdapter. The receiver is unregistered in onPause and again in onDestroy, with
 * the second attempt's not-registered error ignored.
 */
package it.drasator.hitstars.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.drasator.hitstars.Adapter.RankingAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.Object.TournamentList;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingFragment extends Fragment {

    public static final String TOURNAMENT_ID = "tournamentId";
    /**
     * Set in onViewCreated and given a fresh adapter on every reply, so each reply replaces the
     * previous list as a whole.
     */
    private RecyclerView recycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler = view.findViewById(R.id.ranking_recycler);
        TextView title = view.findViewById(R.id.ranking_title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.getPaint().setShader(FontsOverride.goldShader(getContext()));
    }

    /**
     * Intents that lack the requestClassifica extra are ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("requestClassifica")) {
                System.out.println("richiesta classifica: ricevo get data richiesta classifica");
                String respMessage = bundle.getString("requestClassifica");
                readMessageRequestClassifica(respMessage);
            }
        }
    };

    //GESTIONE DELLA RISPOSTA ALLA RICHIESTA DELLA CLASSIFICA
    public void readMessageRequestClassifica(String currentMessage) {
        // The reply must have content.tournament_list with num_rows and a response array whose
        // elements carry id, name, date_from, date_to and tournament_status. A missing key throws
        // JSONException, which is logged and leaves the recycler as it was.
        try {
            JSONObject jsonObj = new JSONObject(currentMessage);
            JSONObject jsonObjtContent = jsonObj.getJSONObject("content");
            JSONObject jsonObjtTournamentList = new JSONObject(jsonObjtContent.toString()).getJSONObject("tournament_list");
            int numRowsTournament = jsonObjtTournamentList.getInt("num_rows");
            // With zero rows the list is emptied, so no earlier list stays on screen.
            if (numRowsTournament != 0) {
                JSONArray response = new JSONObject(jsonObjtTournamentList.toString()).getJSONArray("response");
                ArrayList<TournamentList> tournamentList = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    TournamentList tList = new TournamentList(getContext());
                    tList.setId(response.getJSONObject(i).getString("id"));
                    tList.setName(response.getJSONObject(i).getString("name"));
                    // Both dates go through SQLToItalianDate, which reorders the date part and
                    // keeps the time.
                    tList.setDateFrom(SQLToItalianDate(response.getJSONObject(i).getString("date_from")));
                    tList.setDateTo(SQLToItalianDate(response.getJSONObject(i).getString("date_to")));
                    tList.setTournamentStatus(response.getJSONObject(i).getInt("tournament_status"));
                    tournamentList.add(tList);
                }
                recycler.setHasFixedSize(true);
                recycler.setLayoutManager(new LinearLayoutManager(getContext()));
                recycler.setAdapter(new RankingAdapter(tournamentList, getContext()));
            } else {
                recycler.setAdapter(new RankingAdapter(new ArrayList<TournamentList>(), getContext()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for tournament_list rows 0 to 1000 inside an envelope carrying the session token,
     * server domain and callback id requestClassifica.
     */
    private void  sendRequestClassifica(){
        //CREAZIONE JSON ARRAY DA INVIARE AL SERVER
        JSONArray jsonContent = new JSONArray();

        //CREAZIONE JSON OBJ DA INVIARE AL SERVER PER LA CHIAMATA torunament
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonObj.put("type", "tournament_list");
            jsonInfo.put("start",0);
            jsonInfo.put("end",1000);
            jsonObj.put("data",jsonInfo);
            jsonContent.put(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //INSERIMENTO DEL JSON OBJECT NEL MESSAGGIO DA INVIARE AL SERVER
        JSONObject contentJson = new JSONObject();
        String msg = "";
        try{
            contentJson.put("action", "get_data");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "mobile");
            contentJson.put("content", jsonContent);
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "requestClassifica");
            msg =  contentJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intentCustom = new Intent("customService");
        // The package restriction delivers the request only to receivers inside this app.
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("requestClassifica", msg);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("requestClassifica");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before the request goes out, so a quick reply is not missed.
        getActivity().registerReceiver(broadcastReceiver,new IntentFilter("broadcastClassifica"));
        sendRequestClassifica();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Both onPause and onDestroy unregister, so the second call normally throws
            // IllegalArgumentException with a "Receiver not registered" message, which is ignored;
            // any other IllegalArgumentException is rethrown.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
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
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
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
     * Splits at the first space into date and time, then splits the date at hyphens and reverses
     * its three parts: "a-b-c t" becomes "c-b-a t". Input with no space or fewer than three date
     * parts throws ArrayIndexOutOfBoundsException, which the JSONException handler in
     * readMessageRequestClassifica does not catch.
     */
    public String SQLToItalianDate(String date) {
        String pair[];
        String onlyDate[];
        pair = date.split(" ");
        onlyDate = pair[0].split("-");
        return onlyDate[2] + "-" + onlyDate[1] + "-" + onlyDate[0] + " " + pair[1];
    }
}
