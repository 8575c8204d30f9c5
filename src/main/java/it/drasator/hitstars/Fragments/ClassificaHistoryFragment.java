/*
 * Shows one tournament's ranking a page at a time, with numbered page buttons grouped ten to a
 * strip. Each request goes out as a JSON string in a "customService" broadcast. The reply comes
 * back as a broadcast with a "classificaList" extra: readMessageList parses it into rows, then
 * addItem refreshes the adapter and rebuilds the page buttons. indicePagina, set when a page is
 * requested, numbers the reply's rows, and numRows from the reply decides how many page buttons
 * exist. position picks the strip on screen and pageButtonSelected the highlighted button. Both
 * receivers are registered from onResume until onPause.
 */
package it.drasator.hitstars.Fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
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

import it.drasator.hitstars.Adapter.ClassificaHistoryAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.ClassificaHistoryRowView;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.Object.TopBarNavigation;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassificaHistoryFragment extends Fragment
{
    /**
     * Rows per page: a request asks for rows from 25*page to 25*(page+1), and the reply's rows are
     * numbered from 25*page+1.
     */
    private static int NUM_ROWS = 25;

    private ArrayList<ClassificaHistoryRowView> classificaRowList = new ArrayList<>();
    private ClassificaHistoryAdapter adapter;
    /**
     * Total row count from the last reply; it sets how many page buttons addPaginationButton
     * builds.
     */
    private int numRows = 1;
    /**
     * Id of the highlighted page button. It equals the button's index in pageButtonList, because
     * buttons are added in id order.
     */
    private int pageButtonSelected = 0;
    /**
     * Index of the strip of up to ten page buttons now on screen, moved by the more and less
     * buttons.
     */
    private int position = 0;
    private Button moreButton;
    private Button lessButton;
    private RelativeLayout mContainer;
    private LinearLayout pagination;
    /**
     * Width of the parent container in onCreateView, used as the slide distance for the enter and
     * back animations.
     */
    private int viewWidth;
    /**
     * Every page button across all strips, indexed by page; pageButtonLayoutList holds one
     * horizontal layout per strip.
     */
    private List<Button> pageButtonList = new ArrayList<>();
    private List<LinearLayout> pageButtonLayoutList = new ArrayList<>();
    private CustomProgressDialog progress;
    /**
     * Page index of the last request. readMessageList uses it to number the reply's rows, so it
     * must be set before the reply arrives.
     */
    private int indicePagina = 0;
    
    /**
     * -1 means no id came in the arguments, and then no ranking request is sent.
     */
    private int tournamentId = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewWidth = container.getWidth();

        View v = inflater.inflate(R.layout.fragment_classifica_history, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // In dual pane the rank button in the top bar is disabled, and the back arrow is hidden
        // further down.
        if(HelperClass.isDualPane())
        {
            TopBarNavigation topbar = ((MainActivity) getActivity()).getTopBarNavigation();
            ((MainActivity) getActivity()).enableTopBarButton(topbar.getRankButton(), false);
        }
        
        Bundle b = this.getArguments();
        // Bundle.getInt returns 0 for a missing key, so arguments without tournamentId give id 0,
        // not -1.
        if( b != null )
        {
            tournamentId = b.getInt("tournamentId");
        }

        // The dialog stays up until pageCreation runs, a reply reports zero rows, or a dismiss
        // broadcast arrives.
        progress = new CustomProgressDialog(this.getContext());
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        // The receivers are registered in onResume.

        pageButtonSelected = 0;

        mContainer = (RelativeLayout) view.findViewById(R.id.classifica_layout);
        // Slides the container in from the right by its own width while fading it from transparent
        // to opaque.
        sideAnimation(viewWidth, 0, 0, 1);
        pagination = (LinearLayout) view.findViewById(R.id.pagination_layout);
        TextView title = (TextView) view.findViewById(R.id.classifica_title);
        TextView usernameText = (TextView) view.findViewById(R.id.username_class_text);
        TextView nameText = (TextView) view.findViewById(R.id.name_class_text);
        TextView lastnameText = (TextView) view.findViewById(R.id.lastname_class_text);
        TextView bonusText = (TextView) view.findViewById(R.id.bonus_class_text);
        moreButton = (Button) view.findViewById(R.id.more_ten_button);
        lessButton = (Button) view.findViewById(R.id.less_ten_button);
        ImageView backButton = (ImageView) view.findViewById(R.id.classifica_history_back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slides out to the left while fading. The fragment is removed at once, without
                // waiting for the 300 ms animation to end.
                sideAnimation(0, -viewWidth, 1, 0);

                ((MainActivity)getActivity()).removeFragmentFromStack();
            }
        });
        
        if(HelperClass.isDualPane())
            backButton.setVisibility(View.INVISIBLE);

        title.setTypeface(Typeface.DEFAULT_BOLD);
        
        usernameText.setTypeface(Typeface.DEFAULT_BOLD);
        nameText.setTypeface(Typeface.DEFAULT_BOLD);
        lastnameText.setTypeface(Typeface.DEFAULT_BOLD);
        bonusText.setTypeface(Typeface.DEFAULT_BOLD);

        usernameText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        nameText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        lastnameText.getPaint().setShader(FontsOverride.goldShader(getContext()));
        bonusText.getPaint().setShader(FontsOverride.goldShader(getContext()));

        // The adapter is given classificaRowList, the list that readMessageList clears and refills
        // on each reply.
        adapter = new ClassificaHistoryAdapter(getContext(), classificaRowList);

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.classifica_list);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
    }

    /**
     * Runs after a reply is parsed: it hands the refilled list to the adapter, redraws it and
     * rebuilds the page buttons.
     */
    public void addItem(final boolean filter)
    {
        adapter.setList(classificaRowList);
        adapter.notifyDataSetChanged();
        addPaginationButton(filter);
    }

    private void addPaginationButton(final boolean filter)
    {
        // Everything is rebuilt on each reply, so the previous reply's buttons and strips are
        // dropped first.
        pagination.removeAllViews();
        pageButtonList.clear();
        pageButtonLayoutList.clear();

        // Worked case: numRows 260 gives ceil(260/25) = 11 page buttons and ceil(11/10) = 2
        // strips. The first strip holds buttons 1 to 10, the second holds button 11.
        final int numButton = (int) Math.ceil(numRows / (double) NUM_ROWS);
        final int numStrips = (int) Math.ceil(numButton / (double)10);

        // Both listeners are replaced on each rebuild so they use the current button count. Each
        // moves position one strip and redraws.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageCreation(++position, numButton);
            }
        });

        lessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageCreation(--position, numButton);
            }
        });

        for(int k=0; k<numStrips; k++)
        {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            final LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            layout.setLayoutParams(layoutParam);

            // Strip k holds button ids k*10 up to k*10+9, cut short at numButton.
            for(int j=k*10; j<(k+1)*10 && j<numButton; j++)
            {
                Button btnPage = new Button(getContext());

                LinearLayout.LayoutParams layoutParamButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                btnPage.setLayoutParams(layoutParamButton);
                btnPage.setBackgroundResource(R.drawable.pagination_button_selector);
                btnPage.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                btnPage.setTextSize(14);
                // The id is the zero-based page index sent in the request, while the label is
                // one-based.
                btnPage.setId(j);
                btnPage.setText(String.valueOf(j + 1));

                pageButtonList.add(btnPage);

                final int finalIndex = j;
                btnPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped button is marked at once. The request goes out only when not
                        // filtering and a tournament id is known.
                        progress.show();
                        pageButtonList.get(finalIndex).setTextColor(ContextCompat.getColor(getContext(), R.color.Orange));
                        if( !filter && tournamentId != -1 )
                            sendClassificaListIntent(pageButtonList.get(finalIndex).getId(), tournamentId);
                        
                        // Stored so the rebuild after the reply highlights this button. position
                        // is left alone because the tapped button is on the strip already shown.
                        pageButtonSelected = pageButtonList.get(finalIndex).getId();
                    }
                });

                layout.addView(btnPage);

            }
            pageButtonLayoutList.add(layout);
        }

        // Shows the strip at position, which keeps its value across rebuilds.
        pageCreation(position, numButton);
    }

    /**
     * Shows only the strip at position, paints the selected button orange, sets the arrows and
     * closes the dialog. position must be a valid strip index and pageButtonSelected a valid
     * button index, or get throws IndexOutOfBoundsException.
     */
    private void pageCreation(int position, int numButton)
    {
        pagination.removeAllViews();
        pageButtonList.get(pageButtonSelected).setBackground(getResources().getDrawable(R.drawable.pagination_button_orange));
        pageButtonList.get(pageButtonSelected).setTextColor(ContextCompat.getColor(getContext(), R.color.Orange));
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParam.setMargins(2, 2, 2, 2);
        pagination.addView(pageButtonLayoutList.get(position), layoutParam);

        // This runs after addPaginationButton has set the arrow listeners. That order matters
        // because setOnClickListener makes a view clickable again.
        checkNavigationButton(position, numButton);
        progress.dismiss();
    }

    /**
     * On strip 0, less is off and more is on only past ten buttons. On the last strip, more is
     * off. In between, both are on. Example: with 11 buttons, position 1 is the last strip, so
     * only less works.
     */
    private void checkNavigationButton(int position, int numButton)
    {
        if( position == 0 )
        {
            disablePaginationButton(lessButton);

            if( numButton <= 10 )
                disablePaginationButton(moreButton);
            else
                enablePaginationButton(moreButton);
        }
        else if( position == (pageButtonLayoutList.size()-1) )
        {
            disablePaginationButton(moreButton);
            enablePaginationButton(lessButton);
        }
        else
        {
            enablePaginationButton(lessButton);
            enablePaginationButton(moreButton);
        }
    }

    private void disablePaginationButton(Button button)
    {
        // Disabling only turns off clicks and greys the look; the listener stays attached.
        button.setClickable(false);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.Gray));
        button.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text_grey));
    }

    private void enablePaginationButton(Button button)
    {
        button.setClickable(true);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        button.setBackground(getResources().getDrawable(R.drawable.rounded_border_edit_text));
    }

    /**
     * Parses, with filtering off, any broadcast that carries a classificaList extra.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            if( b.containsKey("classificaList") )
                readMessageList(b.getString("classificaList"), false);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Registered on each resume and unregistered on pause, so replies sent while paused are
        // not received here.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("broadcastClassifica"));
        getActivity().registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));
        // Every resume reloads page 0, so indicePagina goes back to 0 and rows are again numbered
        // from 1, and the first strip shows with its first button highlighted.
        if(tournamentId != -1)
        {
            pageButtonSelected = 0;
            position = 0;
            sendClassificaListIntent(0, tournamentId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // that case is ignored and any other is rethrown.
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
            // onDestroy follows onPause, which has already unregistered both receivers, so the
            // expected exception is swallowed here.
            getActivity().unregisterReceiver(broadcastReceiver);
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
     * Closes the progress dialog whenever a broadcastDismissProgress broadcast arrives.
     */
    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progress.dismiss();
        }
    };
    private void sendClassificaListIntent(int id, int idTorneo)
    {
        // Stored before sending so the reply's rows are numbered from this page.
        indicePagina = id;
        String classificaList = classificaList(id, idTorneo);

        Intent intentCustom = new Intent("customService");
        // setPackage keeps the broadcast within this app's package.
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("classificaList", classificaList);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("classificaList");
    }
    /**
     * Wraps the page request in a message envelope with the session token and server domain;
     * callback_id holds the same name as the reply's extra key. Returns an empty string if
     * building the JSON fails.
     */
    public String classificaList(int id, int idTorneo)
    {
        JSONObject contentJson = new JSONObject();
        String msg = "";

        try
        {
            contentJson.put("action", "get_data");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "mobile");
            contentJson.put("content",getContentJson(id, idTorneo));
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "classificaList");

            msg = contentJson.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return msg;
    }
    /**
     * Builds one tournament_detail item with the row range for the page; page 2 asks for start 50
     * and end 75.
     */
    public JSONArray getContentJson(int id, int idTorneo)
    {
        JSONArray jsonContent = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();

        try
        {
            jsonObj.put("type","tournament_detail");
            jsonInfo.put("id", idTorneo);
            jsonInfo.put("start", NUM_ROWS*id);
            jsonInfo.put("end", NUM_ROWS*(id+1));
            jsonObj.put("data", jsonInfo);

            jsonContent.put(jsonObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonContent;
    }

    public void readMessageList(String currentMessage, boolean filter)
    {
        // The list is cleared before parsing starts.
        classificaRowList.clear();
        try
        {
            JSONObject content = new JSONObject(currentMessage).getJSONObject("content");
            JSONObject tournamentDetail = new JSONObject(content.toString()).getJSONObject("tournament_detail");
            // num_rows is the tournament's total row count and sizes the page buttons. Zero skips
            // the rows and only closes the dialog.
            numRows = tournamentDetail.getInt("num_rows");
            
            if(numRows != 0)
            {
                // With a reward array each row may get a bonus; without one, every bonus stays 0.
                if(tournamentDetail.has("reward"))
                {
                    JSONArray reward = new JSONObject(tournamentDetail.toString()).getJSONArray("reward");
                    JSONArray response = new JSONObject(tournamentDetail.toString()).getJSONArray("response");

                    for (int i = 0; i < response.length(); i++)
                    {
                        ClassificaHistoryRowView row = new ClassificaHistoryRowView();
                        // Positions follow the page: on page 2 the first row is 2*25+0+1 = 51.
                        int pos = indicePagina * NUM_ROWS + i + 1;
                        row.setPosition( "" + pos);
                        // Points in hundreds, rounded up: 250 points gives 3.
                        row.setWin((int) Math.ceil((response.getJSONObject(i).getInt("points")) / 100.0));
                        row.setUsername(response.getJSONObject(i).getString("username"));
                        row.setBonus(0);

                        // Every reward range is checked with no break, so where ranges overlap,
                        // the last one containing pos sets the bonus. Example: from 1 to 3 with
                        // amount 100 gives rows 1 to 3 a bonus of 100.
                        for( int j=0; j < reward.length(); j++ )
                        {
                            if( pos >= reward.getJSONObject(j).getInt("position_from") && pos <= reward.getJSONObject(j).getInt("position_to") )
                            {
                                row.setBonus(reward.getJSONObject(j).getInt("amount"));
                            }
                        }

                        classificaRowList.add(row);
                    }
                }
                else
                {
                    JSONArray response = new JSONObject(tournamentDetail.toString()).getJSONArray("response");

                    for (int i = 0; i < response.length(); i++) {
                        ClassificaHistoryRowView row = new ClassificaHistoryRowView();
                        int pos = indicePagina*NUM_ROWS+i+1;
                        row.setPosition( "" + pos);
                        row.setWin((int) Math.ceil((response.getJSONObject(i).getInt("points")) / 100.0));
                        row.setUsername(response.getJSONObject(i).getString("username"));
                        row.setBonus(0);

                        classificaRowList.add(row);
                    }
                }
                // The list and buttons are refreshed only when the reply reports rows.
                addItem(filter);
            }
            else
                progress.dismiss();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs translationX and alpha together over 300 ms with linear timing. To enter, callers pass
     * viewWidth to 0 and alpha 0 to 1; to leave, 0 to -viewWidth and alpha 1 to 0.
     */
    private void sideAnimation(int start, int end, int alphaStart, int alphaEnd)
    {
        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, "translationX", start, end);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());

        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", alphaStart, alphaEnd);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animation, animationAlpha);
        System.out.println("SET != NULL");
        set.start();
    }

}
