/*
 * Shows the player's profile as five collapsible sections filled from a server reply. On resume it
 * registers three broadcast receivers, rebuilds the sections and broadcasts a profile request.
 * When "broadcastProfile" arrives, readMessage parses the stored reply from HelperClass into
 * name/value rows. It also adds a document section with a colour-coded status and action buttons.
 * Tapping a section header animates its height, and opening one section closes any other open
 * section. A progress dialog is shown when the view is created and is dismissed at the end of
 * readMessage or by the dismiss broadcast.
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
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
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
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.DateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private RelativeLayout mContainer;
    private ListView profileListView;
    /**
     * Width of the parent container, read in onCreateView. It sets the start offset of the
     * slide-in animation, and each of the two columns of a detail row gets half of it.
     */
    private int viewWidth;

    /**
     * One entry per section, in the order built in onResume. readMessage and the click handlers
     * look sections up by index, so that order must match arrayKey.
     */
    private List<AccordionView> accordionList = new ArrayList<>();

    /**
     * Keys of the detail groups in the reply, in the same order as the sections built in onResume:
     * account, contacts, personal data, residence, documents.
     */
    private String[] arrayKey = { "accdata", "contacts", "persdata", "resdata", "document" };
    /**
     * Indexed by document_status_id minus one, so status "1" gives "Pending" and status "2" gives
     * "Verified".
     */
    private String[] documentStatusNames = { "Pending", "Verified", "Not verified", "Expired", "Rejected" };

    /**
     * Row labels of the document section; valueDocumentArray holds the matching value at the same
     * index.
     */
    private String[] documentArray = { "Tipo documento", "Numero documento", "Emesso da", "Data rilascio", "Data scadenza", "Luogo rilascio", "Stato documento" };
    private String[] valueDocumentArray = new String[7];

    /**
     * Set in readMessage and sent as the "docId" extra when the photo button is tapped.
     */
    private String documentId;

    /**
     * Shown in onViewCreated and closed either by broadcastReceiverDismissProgress or at the end
     * of readMessage, whichever runs first.
     */
    private CustomProgressDialog progress;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read while the view is being created, so it is the width the container reports at that
        // moment.
        viewWidth = container.getWidth();

        View view = inflater.inflate(R.layout.fragment_profile, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Touching outside the dialog will not close it, so it stays up until the profile reply or
        // the dismiss broadcast arrives.
        progress = new CustomProgressDialog(getContext());
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        mContainer = view.findViewById(R.id.profile_container);

        // mContainer must be found first, because sideAnimation animates that view.
        sideAnimation();

        profileListView = (ListView) view.findViewById(R.id.profile_listview);

        TextView title = view.findViewById(R.id.profile_title);
        title.setTypeface(Typeface.DEFAULT_BOLD);

        ImageButton backButton = view.findViewById(R.id.profile_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).removeFragmentFromStack();
            }
        });
    }

    /**
     * Wires a click handler onto the header of every section. Each handler reads and flips the
     * section's open flag, so the list must already hold its sections when this runs, as onResume
     * ensures.
     */
    private void setAccordionController() {

        for(int k=0; k<accordionList.size(); k++) {
            // The loop index is copied into a final local so the anonymous listener can capture
            // the section it belongs to.
            final int finalK = k;
            accordionList.get(k).getAccordionTop().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls the list so the tapped section's row is selected before its body
                    // expands or collapses.
                    profileListView.setSelection(finalK);
                    profileListView.isFocusableInTouchMode();
                    //if accordion is open
                    if (accordionList.get(finalK).isOpen()) {
                        // Closing collapses the body from its stored height down to zero, swaps
                        // the button icon and puts the title back to white.
                        accordionAnimation(accordionList.get(finalK).getAccordionBottom(), accordionList.get(finalK).getAccordionBottomHeight(),0);
                        accordionList.get(finalK).getAccordionButton().setImageResource(R.drawable.accordion_button_open);
                        accordionList.get(finalK).getTitle().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        accordionList.get(finalK).setIsOpen(false);
                    }
                    else { //if accordion is close
                        // Opening grows the body from zero to the height built up by
                        // addViewToAccordion and turns the title gold.
                        accordionAnimation(accordionList.get(finalK).getAccordionBottom(), 0, accordionList.get(finalK).getAccordionBottomHeight());
                        accordionList.get(finalK).getAccordionButton().setImageResource(R.drawable.accordion_button_close);
                        accordionList.get(finalK).getTitle().setTextColor(ContextCompat.getColor(getContext(), R.color.GoldColor));
                        // Collapses every other section that is open, so at most one body is
                        // expanded after a tap.
                        for(int j=0; j<accordionList.size(); j++) {
                            if(j != finalK && accordionList.get(j).isOpen()) {
                                accordionAnimation(accordionList.get(j).getAccordionBottom(), accordionList.get(j).getAccordionBottomHeight(),0);
                                accordionList.get(j).getAccordionButton().setImageResource(R.drawable.accordion_button_open);
                                accordionList.get(j).getTitle().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                                accordionList.get(j).setIsOpen(false);
                            }
                        }
                        // The flag is set only after the other sections are closed, so the loop
                        // above never closes the section being opened.
                        accordionList.get(finalK).setIsOpen(true);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receivers are registered before sendProfileIntent runs, so the reply broadcasts have
        // a listener when they come back.
        getActivity().registerReceiver(broadcastReceiver,
                new IntentFilter("broadcastProfile"));

        getActivity().registerReceiver(broadcastReceiverDismissProgress,
                new IntentFilter("broadcastDismissProgress"));

        getActivity().registerReceiver(broadcastReceiverGetDocumentData,
                new IntentFilter("broadcastGetDocumentData"));

        // The sections are rebuilt on every resume. Clearing first keeps a second resume from
        // doubling the list, and readMessage then fills fresh, empty sections.
        accordionList.clear();
        accordionList.add(new AccordionView(getContext(), getString(R.string.profile_account)));
        accordionList.add(new AccordionView(getContext(), getString(R.string.profile_contatti)));
        accordionList.add(new AccordionView(getContext(), getString(R.string.profile_anagrafica)));
        accordionList.add(new AccordionView(getContext(), getString(R.string.profile_residenza)));
        accordionList.add(new AccordionView(getContext(), getString(R.string.profile_documenti)));

        // Only the last section, the documents one, shows a bottom divider line.
        accordionList.get(accordionList.size() - 1).getAccordionLineBottom().setVisibility(View.VISIBLE);

        // The adapter is set before the click handlers are attached, so the header views it shows
        // are the ones that get the handlers.
        profileListView.setAdapter(new AccordionViewAdapter(getContext(), accordionList));
        setAccordionController();

        // The request is sent last, after the sections it will fill exist.
        sendProfileIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receivers registered in onResume are removed here.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
            getActivity().unregisterReceiver(broadcastReceiverGetDocumentData);
        } catch (IllegalArgumentException e) {
            // Only the "Receiver not registered" case is swallowed; any other
            // IllegalArgumentException is thrown again.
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

        // This repeats the onPause unregistering. After a normal pause the first call here fails
        // with "Receiver not registered", and the catch below swallows that.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
            getActivity().unregisterReceiver(broadcastReceiverGetDocumentData);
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
     * Closes the progress dialog when the "broadcastDismissProgress" broadcast arrives, if it is
     * still showing.
     */
    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(progress.isShowing())
                progress.dismiss();
        }
    };

    /**
     * Receives "broadcastProfile". The broadcast carries no data this code reads; readMessage
     * takes the reply text from HelperClass instead.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            readMessage();

        }
    };


    /**
     * Receives "broadcastGetDocumentData". When it carries a "documentRequest" extra, it opens
     * DocumentDataFragment with that text passed as the "document_message" argument.
     */
    private BroadcastReceiver broadcastReceiverGetDocumentData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            if (extras.containsKey("documentRequest")) {
                Fragment documentFragment = new DocumentDataFragment();

                Bundle bundleDocument = new Bundle();
                bundleDocument.putString("document_message", extras.getString("documentRequest"));
                documentFragment.setArguments(bundleDocument);

                // In dual-pane layout the document screen goes into the right pane; otherwise it
                // replaces the content of the left pane.
                int resId;
                if(HelperClass.isDualPane())
                    resId = R.id.right_side;
                else
                    resId = R.id.left_side;
                ((MainActivity)getActivity()).showFragment(documentFragment, resId, false);
            }

        }
    };

    /**
     * Broadcasts the profile request under the "customService" action with the JSON text as the
     * "profile" extra.
     */
    private void sendProfileIntent() {
        String profile = profile();
        Intent intentCustom = new Intent("customService");
        // setPackage limits delivery of the broadcast to receivers in this app's own package.
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("profile", profile);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("profile");
    }

    /**
     * Builds the "goto" request for page fe_user_player_profile, using the current token and
     * server domain from HelperClass and callback id "1profile".
     */
    public String profile() {
        JSONObject contentJson = new JSONObject();
        String msg = "";

        try {
            contentJson.put("action","goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page","fe_user_player_profile");
            contentJson.put("content","");
            contentJson.put("message_id","mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id","1profile");

            msg = contentJson.toString();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // If any put throws, the exception is printed and the empty string is returned instead of
        // the JSON text.
        return msg;
    }

    /**
     * Parses the stored reply from HelperClass. Field labels come from
     * content.page.fe_user_player_profile.page_data.detail_groups, and the values come from
     * page_value under the same detail key. Every field is appended as a row to its section, then
     * the document section and its buttons are built. Any missing key throws JSONException, which
     * stops the rest of the parsing, but the rows added so far stay and the dialog is still
     * dismissed.
     */
    public void readMessage()
    {

        try
        {
            JSONObject jsonProfile = new JSONObject(HelperClass.getMessaggioRegistrazione());

            JSONObject jContent = jsonProfile.getJSONObject("content");

            JSONObject jPage = new JSONObject(jContent.toString()).getJSONObject("page");

            JSONObject jFeUserPlayerProfile = new JSONObject(jPage.toString()).getJSONObject("fe_user_player_profile");

            JSONObject jPageData = new JSONObject(jFeUserPlayerProfile.toString()).getJSONObject("page_data");

            JSONObject jDetailGroups = new JSONObject(jPageData.toString()).getJSONObject("detail_groups");

            // page_value is a flat object keyed by detail key. It is the single source of every
            // displayed value, including the nested "document" object.
            JSONObject jValueList = new JSONObject(jFeUserPlayerProfile.toString()).getJSONObject("page_value");

            JSONObject jUserVerify = new JSONObject(jValueList.toString());
            jUserVerify.getString("user_verify");

            JSONObject jDocument = new JSONObject(jValueList.toString());
            documentId = jDocument.getJSONObject("document").getString("id");

            int textSize = 14;
            int padding = getResources().getDimensionPixelSize(R.dimen.padding);

            int j=0;
            // The iterator only counts the groups; its keys are never used. Group names are taken
            // from arrayKey by position, so the k-th iteration reads arrayKey[k] and fills section
            // k.
            for(Iterator i = jDetailGroups.keys(); i.hasNext();) {
                i.next();

                JSONObject jAccData = new JSONObject(jDetailGroups.getJSONObject(arrayKey[j]).toString());
                JSONObject jAccDataList = new JSONObject(jAccData.getJSONObject("details").toString());
                // j is advanced before the inner loop runs, so the section being filled is
                // accordionList.get(j - 1).
                j++;

                for (Iterator it = jAccDataList.keys(); it.hasNext(); ) {
                    String keyDetail = (String) it.next();


                    System.out.println("keyDetail: " + keyDetail);

                    TextView textViewName = new TextView(getContext());
                    textViewName.setText(jAccDataList.getJSONObject(keyDetail).getString("name"));
                    textViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    textViewName.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    textViewName.setTypeface(Typeface.DEFAULT);

                    TextView textViewValue = new TextView(getContext());
                    // Each detail key is looked up in page_value. A key with no value there throws
                    // and ends the whole parse.
                    String s = jValueList.getString(keyDetail);
                    String value;

                    // user_verify codes map to text and colour: "1" gives red "Non verificato",
                    // "2" gives yellow expired text, "3" gives green "Verificato". Any other code
                    // is shown as it is, without setting a colour.
                    if (keyDetail.equals("user_verify")) {
                        //non verificato
                        if (s.equals("1")) {
                            value = "Non verificato";
                            textViewValue.setTextColor(ContextCompat.getColor(getContext(), R.color.Red));
                        }
                        //non verificato (documento scaduto)
                        else if (s.equals("2")) {
                            value = "Non verificato (documento scaduto)";
                            textViewValue.setTextColor(ContextCompat.getColor(getContext(), R.color.Yellow));
                        }
                        //verificato
                        else if (s.equals("3")) {
                            value = "Verificato";
                            textViewValue.setTextColor(ContextCompat.getColor(getContext(), R.color.Green));
                        }
                        else
                            value = s;
                    }
                    else {
                        textViewValue.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        value = s;
                    }

                    // Date fields override the text chosen above with the formatted date from
                    // DateUtils.
                    if(keyDetail.equalsIgnoreCase("birthdate")) {
                        value = DateUtils.formatBirthDate(jValueList.getString(keyDetail), true);
                    }
                    else if(keyDetail.equalsIgnoreCase("created_date")) {
                        value = DateUtils.formatDate(jValueList.getString(keyDetail));
                    }

                    //se il numero è troppo lungo applica l'effetto marquee
                    if(value.length() > 23) {
                        // The marquee scrolls only while the view is selected. A 30-character
                        // value, for example, passes the 23-character limit and scrolls instead of
                        // being cut off.
                        textViewValue.setSelected(true);
                        textViewValue.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    }
                    textViewValue.setText(value);
                    textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    textViewValue.setSingleLine(true);
                    textViewValue.setTypeface(Typeface.DEFAULT);

                    LinearLayout linearLayout = new LinearLayout(getContext());

                    linearLayout.addView(textViewName);
                    linearLayout.addView(textViewValue);

                    linearLayout.setPadding(padding, padding, padding, padding);

                    // Name and value each get half of viewWidth with equal weight, giving two
                    // equal columns.
                    LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(viewWidth/2, WindowManager.LayoutParams.WRAP_CONTENT, 1);
                    LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(viewWidth/2, WindowManager.LayoutParams.WRAP_CONTENT, 1);

                    textViewName.setLayoutParams(lparams1);
                    textViewValue.setLayoutParams(lparams2);

                    textViewName.setGravity(Gravity.CENTER_VERTICAL);
                    textViewValue.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    linearLayout.measure(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    // The row's measured height is passed along with the row so the section can
                    // add it to the height it expands to when opened.
                    accordionList.get(j-1).addViewToAccordion(linearLayout, linearLayout.getMeasuredHeight());

                }

            }

            jPageData.getJSONObject("document").getString("title");

            //ricavo i valori della lista document
            JSONObject jDocument2 = new JSONObject(jValueList.toString());

            // Values are stored in the same order as the documentArray labels, so label i shows
            // value i.
            valueDocumentArray[0] = jDocument2.getJSONObject("document").getString("document_type_name");
            valueDocumentArray[1] = jDocument2.getJSONObject("document").getString("doc_numb");
            valueDocumentArray[2] = jDocument2.getJSONObject("document").getString("issued_by_name");

            // Only the text before the first space is formatted; if a time follows the date after
            // a space, it is dropped.
            String[] relDate = jDocument2.getJSONObject("document").getString("rel_date").split(" ");
            valueDocumentArray[3] = DateUtils.formatBirthDate(relDate[0], false);

            String[] expDate = jDocument2.getJSONObject("document").getString("exp_date").split(" ");
            valueDocumentArray[4] = DateUtils.formatBirthDate(expDate[0], false);

            valueDocumentArray[5] = jDocument2.getJSONObject("document").getString("rel_site");

            // The numeric status is shifted by one to index documentStatusNames. For example "4"
            // gives index 3, "Expired".
            valueDocumentArray[6] = documentStatusNames[Integer.parseInt(jDocument2.getJSONObject("document").getString("document_status_id")) - 1];

            int documentStatus = Integer.parseInt(jDocument2.getJSONObject("document").getString("document_status_id"));

            // Builds one label/value row per document field and appends each to the last section.
            for (int i = 0; i < documentArray.length; i++)
            {
                TextView textViewName = new TextView(getContext());
                textViewName.setText(documentArray[i]);
                textViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                textViewName.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                textViewName.setTypeface(Typeface.DEFAULT);

                TextView textViewValue = new TextView(getContext());

                //se sono arrivato alla fine colora in base al valore
                if(i == documentArray.length-1) {

                    // The status row is coloured from its text: "verified" is green and "pending"
                    // is yellow, both hiding the section's alert icon. Any other status, for
                    // example "Not verified" from status 3, is red and shows the alert.
                    if (valueDocumentArray[documentArray.length - 1].toLowerCase().equals("verificato") || valueDocumentArray[documentArray.length - 1].toLowerCase().equals("verified")) {
                        textViewValue.setTextColor(ContextCompat.getColor(getContext(), R.color.Green));
                        accordionList.get(accordionList.size() - 1).setAlertVisibility(View.INVISIBLE);
                    } else if (valueDocumentArray[documentArray.length - 1].toLowerCase().equals("in attesa di verifica") || valueDocumentArray[documentArray.length - 1].toLowerCase().equals("pending")) {
                        textViewValue.setTextColor(ContextCompat.getColor(getContext(), R.color.Yellow));
                        accordionList.get(accordionList.size() - 1).setAlertVisibility(View.INVISIBLE);
                    } else {
                        textViewValue.setTextColor(ContextCompat.getColor(getContext(), R.color.Red));
                        accordionList.get(accordionList.size() - 1).setAlertVisibility(View.VISIBLE);
                    }
                    textViewValue.setText(valueDocumentArray[i]);
                    textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    textViewValue.setTypeface(Typeface.DEFAULT);
                } else {
                    textViewValue.setText(valueDocumentArray[i]);
                    textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    textViewValue.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    textViewValue.setTypeface(Typeface.DEFAULT);
                }

                LinearLayout linearLayout = new LinearLayout(getContext());

                linearLayout.addView(textViewName);
                linearLayout.addView(textViewValue);

                linearLayout.setPadding(padding, padding, padding, padding);

                LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(viewWidth/2, WindowManager.LayoutParams.WRAP_CONTENT, 1);
                LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(viewWidth/2, WindowManager.LayoutParams.WRAP_CONTENT, 1);

                textViewName.setLayoutParams(lparams1);
                textViewValue.setLayoutParams(lparams2);

                textViewName.setGravity(Gravity.CENTER_VERTICAL);
                textViewValue.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                linearLayout.measure(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                accordionList.get(accordionList.size() - 1).addViewToAccordion(linearLayout, linearLayout.getMeasuredHeight());
            }

            // Statuses 1 to 3 get both a button that opens the photo screen and a button that
            // requests a new document. Statuses 4 and 5 get only the new-document button, and any
            // other status gets no button row.
            if(documentStatus == 1 || documentStatus == 2 || documentStatus == 3) {
                ImageView image = new ImageView(getContext());

                image.setImageResource(R.drawable.document_selector_on);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the PhotoFragment class with an Intent, carrying the document id
                        // read from the reply as "docId".
                        Intent intent = new Intent(getActivity(), PhotoFragment.class);
                        intent.putExtra("docId", documentId);
                        startActivity(intent);
                    }
                });
                ImageView imageNuovoDocumento = new ImageView(getContext());

                imageNuovoDocumento.setImageResource(R.drawable.new_document_selector);
                imageNuovoDocumento.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        documentRequest();
                    }
                });


                LinearLayout linearLayout = new LinearLayout(getContext());

                linearLayout.addView(image);
                linearLayout.addView(imageNuovoDocumento);

                linearLayout.setPadding(padding, padding, padding, padding);

                LinearLayout.LayoutParams lparamsFoto = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

                image.setLayoutParams(lparamsFoto);

                linearLayout.measure(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                accordionList.get(accordionList.size()-1).addViewToAccordion(linearLayout, linearLayout.getMeasuredHeight());
            }

           else if(documentStatus == 4 || documentStatus == 5) {

                // Expired or rejected documents, statuses 4 and 5 by documentStatusNames, can only
                // be replaced, so only the new-document button is added.
                ImageView imageNuovoDocumento = new ImageView(getContext());

                imageNuovoDocumento.setImageResource(R.drawable.new_document_selector);
                imageNuovoDocumento.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        documentRequest();
                    }
                });


                LinearLayout linearLayout = new LinearLayout(getContext());

                linearLayout.addView(imageNuovoDocumento);

                linearLayout.setPadding(padding, padding, padding, padding);

                LinearLayout.LayoutParams lparamsFoto = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

                imageNuovoDocumento.setLayoutParams(lparamsFoto);

                linearLayout.measure(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                accordionList.get(accordionList.size()-1).addViewToAccordion(linearLayout, linearLayout.getMeasuredHeight());
            }


        }
        catch(JSONException e)
        {
            // Parse failures are only printed. The dialog below is dismissed either way, so a bad
            // reply does not leave the spinner on screen.
            e.printStackTrace();
        }

        progress.dismiss();

    }

    /**
     * Animates a view's layout height from valueStart to valueEnd over 700 ms. On each frame it
     * writes the new height and asks for layout again; for example, closing a 300 px body steps
     * its height from 300 down to 0.
     */
    public void accordionAnimation(final View v, final int valueStart, final int valueEnd) {
        ValueAnimator va = ValueAnimator.ofInt(valueStart,valueEnd);
        int mDuration = 700; //in millis
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {

                Integer value = (Integer) animation.getAnimatedValue();

                // Changing the layout params alone does not redraw the view, so requestLayout
                // follows each change.
                v.getLayoutParams().height = value.intValue();
                v.requestLayout();
            }
        });
        va.start();

    }

    /**
     * Slides mContainer in from viewWidth pixels to the right while fading it in from transparent.
     * Both 300 ms linear animations run together.
     */
    private void sideAnimation() {
        //first animation (translation X)
        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, "translationX", viewWidth, 0);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());

        //second animation (alpha)
        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", 0, 1);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animation, animationAlpha);
        set.start();
    }

    /**
     * Builds the same kind of "goto" request as profile, but for page fe_user_player_document with
     * callback id "userDocumentRequest". It then broadcasts it to "customService" within this
     * package. If building the JSON fails, an empty string is sent.
     */
    private void documentRequest() {

        JSONObject contentJson = new JSONObject();
        String msg = "";

        try {
            contentJson.put("action","goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page","fe_user_player_document");
            contentJson.put("content","");
            contentJson.put("message_id","mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id","userDocumentRequest");

            msg = contentJson.toString();

        }catch(JSONException e) {
            e.printStackTrace();
        }
        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        // The document request travels under the "userPlayerDocument" extra, while the profile
        // request uses "profile".
        intentCustom.putExtra("userPlayerDocument", msg);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("userPlayerDocument");

    }

}
