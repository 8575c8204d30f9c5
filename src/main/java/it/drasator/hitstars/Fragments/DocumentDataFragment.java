/*
 * Shows a one-page form for identity document details and sends them out as a broadcast. The
 * fragment arguments carry a JSON message whose nested document-type map fills the type picker,
 * and choosing a type fills the issuer picker from that type's own issuer map. The rows are
 * chained so that finishing one input opens or focuses the next: type, number, issuer, issue date,
 * expiry date, place. A timer started in onResume checks every 500 ms whether all six inputs are
 * set, and only then enables the send text, whose click broadcasts a save request. A reply
 * broadcast slides the page out and asks MainActivity to pop it.
 */
package it.drasator.hitstars.Fragments;

import android.animation.Animator;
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
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import it.drasator.hitstars.Adapter.PageRegistrationAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.CustomDatePicker;
import it.drasator.hitstars.Object.CustomNumberPicker;
import it.drasator.hitstars.Object.DinamicView;
import it.drasator.hitstars.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the focus listener of the two text fields configured in createEditText.
 */
public class DocumentDataFragment extends Fragment implements View.OnFocusChangeListener{

    /**
     * Root view from onCreateView; createDataRow reads its width to size the label and input
     * columns of each row.
     */
    private View view;
    private ListView page5;
    /**
     * Rows of the list in the order they are added: index 0 is the note row, then type, number,
     * issuer, issue date, expiry date and place, so setSelection(1) reaches the type row and
     * setSelection(3) the issuer row.
     */
    private List<DinamicView> dinamicList5 = new ArrayList<>();
    /**
     * Target height in pixels for the animations that open the two date pickers; set once in
     * onCreateView.
     */
    private int pickerHeight;
    private ConstraintLayout documentLayout;
    /**
     * Send text; it is enabled and given its click listener only by checkPageField.
     */
    private TextView nextText;


    /**
     * A new Timer is made in each onResume and cancelled in onPause and onDestroy.
     */
    private Timer timer;

    // document info param

    private JSONObject jsonDocument = null;
    /**
     * documentList and documentIdList are index-aligned: one picker value selects a name from the
     * first and the matching id from the second.
     */
    private List<String> documentList = new ArrayList<>();
    private List<String> documentIdList = new ArrayList<>();

    /**
     * Same alignment as the document lists. Refilled by chooseIssuer each time a document type is
     * confirmed, and empty until then.
     */
    private List<String> issuerList = new ArrayList<>();
    private List<String> issuerIdList = new ArrayList<>();

    private EditText issuePlaceEditText;
    private EditText documentNumberEditText;

    private CustomNumberPicker documentPicker;
    private CustomDatePicker documentFromPicker;
    private CustomDatePicker documentToPicker;
    private CustomNumberPicker issuerPicker;

    /**
     * Array shown by issuerPicker; createIssuerPicker reassigns it, and the issuer confirm handler
     * reads it at click time, so it always uses the latest list.
     */
    private String[] issuerArray;


    //send data
    private String documentType;
    /**
     * Ids sent by getContentJsonDataDocument. documentType is set when a type is confirmed;
     * issuedBy is reset to null whenever the issuer list is rebuilt and set when an issuer is
     * confirmed.
     */
    private String issuedBy;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.document_data_fragment, container, false);
        // The base dimension plus a third of it, with integer division: a base of 150 px gives 150
        // + 50 = 200 px.
        pickerHeight = (int) getResources().getDimension(R.dimen.date_picker_height) + (int) getResources().getDimension(R.dimen.date_picker_height)/3;

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // adapter

        page5 = view.findViewById(R.id.document_page_5);
        // The adapter is given the row list while it is still empty; createDocumentPage adds the
        // rows later in this method, once the arguments are parsed.
        page5.setAdapter(new PageRegistrationAdapter(getContext(), dinamicList5));

        // Placeholders only; createDocumentPage passes these same instances through
        // createEditText, which configures and returns them.
        documentNumberEditText = new EditText(getContext());
        issuePlaceEditText = new EditText(getContext());

        nextText = view.findViewById(R.id.next_page_text);
        nextText.setText("Invia Dati Documento");

        documentLayout = view.findViewById(R.id.document_layout);
        // Measures the layout to get the width the slide starts from: the page moves from that
        // offset to 0 while fading from 0 to 1 over 300 ms.
        documentLayout.measure(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        sideAnimation(documentLayout.getMeasuredWidth(), 0, 0, 1);

        ImageView backButton = view.findViewById(R.id.document_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the page out to the left while fading it, then asks MainActivity to pop
                // this fragment right after the animation starts.
                documentLayout.measure(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                sideAnimation(0, -documentLayout.getMeasuredWidth(), 1, 0);
                ((MainActivity) getActivity()).removeFragmentFromStack();
            }
        });


        // Without arguments nothing is parsed and the list keeps no rows.
        Bundle b = getArguments();
        if(b != null) {
            receiveData(b);
        }

    }


    /**
     * Follows the path content, page, fe_user_player_document, page_data, document_type, data
     * through the message. Any missing level throws; the exception is only logged, and no rows are
     * built. Each level is parsed again from its text, so every step works on a new JSONObject.
     */
    private void receiveData(Bundle bundle){

      JSONObject jsonIstruction = null;
      String istruction = bundle.getString("document_message");

          try {
              jsonIstruction = new JSONObject(istruction);
              JSONObject jsonContent = new JSONObject(jsonIstruction.getJSONObject("content").toString());
              JSONObject jsonpage = new JSONObject(jsonContent.getJSONObject("page").toString());
              JSONObject jsondocumentpage = new JSONObject(jsonpage.getJSONObject("fe_user_player_document").toString());
              JSONObject jsonPage_data = new JSONObject(jsondocumentpage.getJSONObject("page_data").toString());
              JSONObject jsondocument_type= new JSONObject(jsonPage_data.getJSONObject("document_type").toString());
              JSONObject jsonData = new JSONObject(jsondocument_type.getJSONObject("data").toString());
              // Kept for chooseIssuer, which later looks up the chosen type's issuer map in this
              // same object.
              jsonDocument = jsonData;

              buildDocument(jsonData);


          } catch (Exception e) {
              e.printStackTrace();
          }

   }

   //create document picker content

    public void buildDocument (JSONObject jsonDocument){

        // The parameter, not the field, is read here; receiveData passes in the same object. Each
        // entry whose value is an object becomes a pair of id (the key) and name; other values are
        // skipped. For example, entries 2 to B, 1 to A and x to 5 give names [A, B] and ids [1, 2]
        // after sorting.
        try {

            JSONArray jsonArrayDocument = new JSONArray();
            JSONObject jsonDocumentValue = null;
            Iterator<?> keysDoc = jsonDocument.keys();

            while( keysDoc.hasNext() ) {
                String key = (String)keysDoc.next();
                if ( jsonDocument.get(key) instanceof JSONObject ) {

                    jsonDocumentValue = new JSONObject();
                    jsonDocumentValue.put("id", key);
                    jsonDocumentValue.put("name",((JSONObject) jsonDocument.get(key)).getString("name"));
                    jsonArrayDocument.put(jsonDocumentValue);
                }
            }

            // Sorted by the numeric value of id, so the picker order does not depend on the order
            // in which the JSON keys are iterated.
            jsonArrayDocument = getSortedList(jsonArrayDocument, "id");
            documentList.clear();
            documentIdList.clear();

            for (int k=0; k<jsonArrayDocument.length(); k++) {

                documentList.add(jsonArrayDocument.getJSONObject(k).getString("name"));
                documentIdList.add(jsonArrayDocument.getJSONObject(k).getString("id"));

            }


            // Called only after both lists are filled, because createDocumentPicker copies
            // documentList into the picker's values.
            createDocumentPage();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds every row once: a note row, then the six label and input rows. issuerPicker is
     * created before the type picker, whose confirm handler calls createIssuerPicker on it. The
     * date pickers are reached only from listeners that run after this method has finished.
     */
    private void createDocumentPage() {


        // Note row; its text is set but hidden, and its body height is set to 0 at the end of this
        // method.
        DinamicView dinamicView = new DinamicView(getContext());

        dinamicView.getNoteLabel().setText(getString(R.string.document_note));
        dinamicView.setNoteVisibility(View.GONE);

        dinamicList5.add(dinamicView);

        // issuerList is still empty here, so the issuer picker starts with no values and a grey
        // border until a type is confirmed.
        issuerArray = new String[issuerList.size()];
        issuerList.toArray(issuerArray);

        issuerPicker = new CustomNumberPicker(getContext(), issuerArray);
        issuerPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text_grey);

        createDocumentPicker();

        //EDIT_TEXT DOCUMENT HERE

        documentNumberEditText =  createEditText(documentNumberEditText, "1", "50", dinamicView, "", "");

        // On the keyboard's Next action: point forward focus at the issuer button, hide the
        // keyboard and open the issuer picker. Returning false leaves the default Next handling in
        // place.
        documentNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {



                    if (issuerPicker != null) {
                        if (documentNumberEditText.getNextFocusForwardId() != issuerPicker.getEditButton().getId())
                            documentNumberEditText.setNextFocusForwardId(issuerPicker.getEditButton().getId());

                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        issuerPicker.pickerAnimation();
                        issuerPicker.setIsOpen(true);

                    }

                }
                return false;
            }


        });


        issuePlaceEditText =  createEditText(issuePlaceEditText, "1", "50", dinamicView, "", "");

        // Next on the place field, the last input, only hides the keyboard.
        issuePlaceEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {

                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                }
                return false;
            }


        });

        // Issue-date picker; confirming it writes the date on its button and opens the expiry
        // picker.
        documentFromPicker = new CustomDatePicker(getContext());

        documentFromPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (documentFromPicker.isOpen()) {

                    // Only an open picker reacts: it closes, shows the chosen date as
                    // day/month/year, and is marked closed.
                    documentFromPicker.pickerAnimation();
                    showDate(documentFromPicker.getPicker().getYear(), documentFromPicker.getPicker().getMonth(), documentFromPicker.getPicker().getDayOfMonth(), documentFromPicker);
                    documentFromPicker.setOpen(false);

                    // Grows the expiry picker's layout from 0 to pickerHeight pixels over 700 ms,
                    // with a layout request on every animation frame.
                    ValueAnimator va = ValueAnimator.ofInt(0, pickerHeight);
                    int mDuration = 700; //in millis
                    va.setDuration(mDuration);

                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {

                            Integer value = (Integer) animation.getAnimatedValue();
                            documentToPicker.getPickerLayout().getLayoutParams().height = value;
                            documentToPicker.getPickerLayout().requestLayout();

                        }
                    });
                    va.start();
                    // Marked open right away, so its confirm handler accepts a click even before
                    // the animation ends.
                    documentToPicker.setOpen(true);
                    page5.invalidate();

                    va.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // Only when the picker sits three parent levels inside a row view. The
                            // scroll is posted so that it runs after the pending layout, and it
                            // moves the list to position 3, the issuer row.
                            if (documentToPicker.getParent().getParent().getParent() instanceof DinamicView) {
                                final DinamicView dinamicView = (DinamicView) documentToPicker.getParent().getParent().getParent();

                                page5.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        page5.setSelection(3);
                                    }
                                });

                            }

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

        });


        // Expiry-date picker; confirming it scrolls to the last row and moves focus to the place
        // field.
        documentToPicker = new CustomDatePicker(getContext());
        documentToPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (documentToPicker.isOpen()) {

                    documentToPicker.pickerAnimation();
                    showDate(documentToPicker.getPicker().getYear(), documentToPicker.getPicker().getMonth(), documentToPicker.getPicker().getDayOfMonth(), documentToPicker);
                    documentToPicker.setOpen(false);
                    // getCount() - 1 is the place row, the last one added below.
                    page5.setSelection(page5.getCount() - 1);
                    issuePlaceEditText.requestFocus();

                }
            }

        });

        //create dinamic edit_text document row
        createDataRow(dinamicList5, new DinamicView(getContext()), createTextView("Tipo documento", ContextCompat.getColor(getContext(), R.color.white)), documentPicker);
        // These rows follow the note row, so their list positions are 1 to 6 in this order; the
        // setSelection and focus calls above rely on these positions.
        createDataRow(dinamicList5, new DinamicView(getContext()), createTextView("Numero documento", ContextCompat.getColor(getContext(), R.color.white)), documentNumberEditText);
        createDataRow(dinamicList5, new DinamicView(getContext()), createTextView("Emesso da", ContextCompat.getColor(getContext(), R.color.white)), issuerPicker);
        createDataRow(dinamicList5, new DinamicView(getContext()), createTextView("Data rilascio", ContextCompat.getColor(getContext(), R.color.white)), documentFromPicker);
        createDataRow(dinamicList5, new DinamicView(getContext()), createTextView("Data scadenza", ContextCompat.getColor(getContext(), R.color.white)), documentToPicker);
        createDataRow(dinamicList5, new DinamicView(getContext()), createTextView("Luogo rilascio", ContextCompat.getColor(getContext(), R.color.white)), issuePlaceEditText);

        // Collapses the note row's body to zero height; the row itself stays in the list at
        // position 0.
        dinamicList5.get(0).getBodyLayout().getLayoutParams().height = 0;


    }

    /**
     * Copies documentList into the picker, so it shows the names in sorted id order.
     */
    private void createDocumentPicker () {

        String[] documentArray = new String[documentList.size()];
        documentList.toArray(documentArray);

        documentPicker = new CustomNumberPicker(getContext(), documentArray);

        documentPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens only when closed, so a second tap while the picker is open does nothing.
                if (!documentPicker.isOpen()) {
                    documentPicker.pickerAnimation();
                    documentPicker.setIsOpen(true);
                }

            }
        });

        documentPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (documentPicker.isOpen()) {

                    documentPicker.pickerAnimation();
                    // The picker value indexes both aligned lists: value 1 with names [A, B] and
                    // ids [1, 2] shows B and stores type id 2.
                    documentPicker.getEditButton().setText(documentList.get(documentPicker.getPicker().getValue()));
                    documentPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    // Rebuilds the issuer list for the new type before the type id is stored; this
                    // also drops any issuer picked for the previous type.
                    chooseIssuer(documentIdList.get(documentPicker.getPicker().getValue()));
                    documentPicker.setIsOpen(false);
                    documentType = documentIdList.get(documentPicker.getPicker().getValue());
                    // Scrolls to the type row and moves focus on to the number field.
                    page5.setSelection(1);
                    documentNumberEditText.requestFocus();

                }
            }
        });



    }


    /**
     * Takes the "issuer" object of the entry whose key equals idDoc. If no entry matches,
     * getJSONObject("issuer") throws and the issuer lists stay empty. createIssuerPicker still
     * runs afterwards, because it is outside the try.
     */
    private void chooseIssuer (String idDoc) {

        try {

            Iterator<?> keysDoc = jsonDocument.keys();
            JSONObject issuerObj = new JSONObject();


            // The lists are cleared before the lookup, so a failure leaves no issuer of the type
            // chosen before.
            issuerList.clear();
            issuerIdList.clear();

            // Keeps the issuer map of the entry whose key equals idDoc; keys are unique within a
            // JSON object, so at most one entry matches.
            while( keysDoc.hasNext() ) {
                String key = (String)keysDoc.next();
                if ( jsonDocument.get(key) instanceof JSONObject ) {

                     if (key.equals(idDoc))
                         issuerObj.put("issuer",((JSONObject) jsonDocument.get(key)).getJSONObject("issuer"));

                }
            }

            // The issuer map is parsed again from text, the same way receiveData does it.
            JSONObject jsonIssuer = new JSONObject(issuerObj.toString());
            JSONObject issuer = new JSONObject(jsonIssuer.getJSONObject("issuer").toString());

            keysDoc = issuer.keys();
            JSONArray jsonArrayIssuer = new JSONArray();
            JSONObject jsonIssuerValue = null;

            // Same conversion as in buildDocument: each object-valued entry becomes an id and name
            // pair, then the pairs are sorted by numeric id.
            while( keysDoc.hasNext() ) {
                String key = (String)keysDoc.next();
                if ( issuer.get(key) instanceof JSONObject ) {

                    jsonIssuerValue = new JSONObject();
                    jsonIssuerValue.put("id", key);
                    jsonIssuerValue.put("name",((JSONObject) issuer.get(key)).getString("name"));
                    jsonArrayIssuer.put(jsonIssuerValue);
                }
            }

            jsonArrayIssuer = getSortedList(jsonArrayIssuer, "id");

            for (int k=0; k<jsonArrayIssuer.length(); k++) {

                issuerList.add(jsonArrayIssuer.getJSONObject(k).getString("name"));
                issuerIdList.add(jsonArrayIssuer.getJSONObject(k).getString("id"));

            }



        } catch (Exception e) {
            e.printStackTrace();
        }

        createIssuerPicker ();


    }

    /**
     * The issuer chosen for the type before is dropped. With no issuer the button stays disabled,
     * since the max value is length - 1. The displayed values are taken away while the range
     * changes, and set once it fits them.
     */
    private void createIssuerPicker () {

        // Two issuers give an array of two names and, below, a picker range of 0 to 1.
        issuerArray = new String[issuerList.size()];
        issuerList.toArray(issuerArray);

        issuedBy = null;
        issuerPicker.getEditButton().setText(R.string.choose_option);
        issuerPicker.getPicker().setDisplayedValues(null);
        issuerPicker.getEditButton().setEnabled(issuerArray.length > 0);
        if (issuerArray.length == 0)
            return;

        issuerPicker.getPicker().setMinValue(0);
        issuerPicker.getPicker().setMaxValue(issuerArray.length - 1);
        issuerPicker.getPicker().setDisplayedValues(issuerArray);

        // Writes each change back to the picker; the picker value is what the confirm handler
        // reads.
        issuerPicker.getPicker().setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                numberPicker.setValue(newVal);
            }

        });

        // Replaces the grey border set in createDocumentPage with the normal one, and colours the
        // divider gold.
        issuerPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text);
        issuerPicker.setDividerColor(issuerPicker.getPicker(), getResources().getColor(R.color.GoldColor));

        // These listeners replace the ones set by any earlier call, since a view keeps only one
        // click listener.
        issuerPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!issuerPicker.isOpen()) {
                    issuerPicker.pickerAnimation();
                    issuerPicker.setIsOpen(true);
                }

            }
        });

        issuerPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (issuerPicker.isOpen()) {

                    issuerPicker.pickerAnimation();
                    // The name and the id come from the same picker index into issuerArray and
                    // issuerIdList, which are built in the same order.
                    issuerPicker.getEditButton().setText(issuerArray[issuerPicker.getPicker().getValue()]);
                    issuerPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    issuerPicker.setIsOpen(false);
                    issuedBy = issuerIdList.get(issuerPicker.getPicker().getValue());

                    // Then opens the issue-date picker with the same 700 ms height animation used
                    // between the two date pickers.
                    ValueAnimator va = ValueAnimator.ofInt(0, pickerHeight);
                    int mDuration = 700; //in millis
                    va.setDuration(mDuration);

                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {

                            Integer value = (Integer) animation.getAnimatedValue();
                            documentFromPicker.getPickerLayout().getLayoutParams().height = value;
                            documentFromPicker.getPickerLayout().requestLayout();

                        }
                    });
                    va.start();
                    documentFromPicker.setOpen(true);
                    page5.invalidate();

                    va.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // Same deferred scroll to position 3 as in the issue-date handler.
                            if (documentFromPicker.getParent().getParent().getParent() instanceof DinamicView) {
                                final DinamicView dinamicView = (DinamicView) documentFromPicker.getParent().getParent().getParent();

                                page5.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        page5.setSelection(3);
                                    }
                                });

                            }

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
        });

    }

    /**
     * Puts a label and an input side by side in the row body and appends the row to the page list.
     * The widths are a third and two thirds of the root view width, and the weights 0.7 and 1.3
     * share out any space left over.
     */
    private void createDataRow (List<DinamicView> page, DinamicView dinamicView, TextView textview, View customview) {

        dinamicView.getBodyLayout().addView(textview);
        dinamicView.getBodyLayout().addView(customview);

        // Integer division: a root width of 1000 px gives 333 for the label and 333 * 2 = 666 for
        // the input.
        textview.setLayoutParams(new LinearLayout.LayoutParams(view.getWidth() / 3, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
        customview.setLayoutParams(new LinearLayout.LayoutParams(view.getWidth() / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT, 1.3f));

        textview.setGravity(Gravity.CENTER_VERTICAL);

        page.add(dinamicView);

    }

    /**
     * Configures the passed field in place and returns it. minChar and maxChar must be integer
     * strings, since parseInt throws otherwise. They become min and max ems, which checkFiled also
     * reads back as length bounds, so 1 and 50 allow 1 to 50 characters there.
     */
    private EditText createEditText(EditText editText, String minChar, String maxChar, DinamicView dinamicView, String regex, String required) {

        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setMinEms(Integer.parseInt(minChar));
        editText.setMaxEms(Integer.parseInt(maxChar));
        editText.setBackgroundResource(R.drawable.rounded_border_edit_text);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        editText.setTextIsSelectable(false);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        // The fragment's onFocusChange is the listener for both fields.
        editText.setOnFocusChangeListener(this);

        return editText;
    }

    /**
     * Labels longer than 15 characters get 12 sp, others 14 sp: Numero documento (16 characters)
     * gets 12 sp, Tipo documento (14) gets 14 sp.
     */
    private TextView createTextView(String s, int color) {

        TextView textView = new TextView(getContext());
        textView.setText(s);

        if (textView.getText().length() > 15)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        else
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        textView.setTextColor(color);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        return textView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * Checks apply only when required is 1; otherwise the field always gets the normal border.
     */
    private synchronized void checkFiled(EditText editText, String required, String regex, boolean focused) {

        if (required.equals("1")) {

            Matcher matcher = null;
            // The literal text null counts as no pattern, the same as a null value.
            if (regex != null && !regex.equalsIgnoreCase("null")) {
                Pattern mPattern = Pattern.compile(regex);
                matcher = mPattern.matcher(editText.getText().toString());
            }

            // Checks run in order: empty, then pattern, then length against min and max ems; the
            // first failing check marks the field orange. An empty field is marked only once it
            // has lost focus. The pattern uses find, so a match anywhere passes: [0-9]+ accepts
            // AB12.
            if (editText.getText().toString().trim().equals("")) {
                if (!focused)
                    editText.setBackgroundResource(R.drawable.rounded_border_edit_text_orange);
            } else
            if (matcher != null && !matcher.find()) {
                editText.setBackgroundResource(R.drawable.rounded_border_edit_text_orange);
            } else
            if (editText.getText().toString().length() >= editText.getMinEms() && editText.getText().toString().length() <= editText.getMaxEms()) {
                if (focused)
                    editText.setBackgroundResource(R.drawable.rounded_border_selected_edit_text);
                else
                    editText.setBackgroundResource(R.drawable.rounded_border_edit_text);
            } else
                editText.setBackgroundResource(R.drawable.rounded_border_edit_text_orange);

        } else
            editText.setBackgroundResource(R.drawable.rounded_border_edit_text);

    }

    /**
     * Sorts the objects of jsonArray by the integer value under keySort and returns a new array;
     * if reading any element fails, the exception is logged and null is returned.
     */
    public static JSONArray getSortedList (final JSONArray jsonArray, final String keySort) {

        JSONArray sortedJsonArray = null;


        try {
            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonValues.add(jsonArray.getJSONObject(i));
            }

            // Collections.sort is stable, so objects that compare equal keep their original order.
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public boolean equals (Object o) {
                    return false;
                }

                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    try {
                         Integer comparison = 0;

                        // getInt also parses numeric strings, so ids 9 and 10 sort as 9 before 10,
                        // not as text. If either value is not a number, the exception is logged
                        // and the pair counts as equal.
                        if (o1.getInt(""+keySort) > o2.getInt(""+keySort))
                            comparison = 1;
                        else
                        if (o1.getInt(""+keySort) < o2.getInt(""+keySort))
                            comparison = -1;

                        return comparison;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return 0;
                }
            });

            sortedJsonArray = new JSONArray(jsonValues);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sortedJsonArray;

    }

    /**
     * Groups the validation settings of one text field: the required flag and pattern in the form
     * checkFiled takes them, the row that holds the field, and a text watcher that starts as null.
     */
    private class InfoEditText {

        private String required;
        private String regex;
        private DinamicView dinamicView;
        private TextWatcher textWatcher;

        public InfoEditText(String required, String regex, DinamicView dinamicView) {
            this.required = required;
            this.regex = regex;
            this.dinamicView = dinamicView;
            this.textWatcher = null;
        }

        public InfoEditText() {
            this(null, null, null);
        }

        public String getRequired() {
            return required;
        }

        public void setRequired(String required) {
            this.required = required;
        }

        public String getRegex() {
            return regex;
        }

        public void setRegex(String regex) {
            this.regex = regex;
        }

        public DinamicView getDinamicView() {
            return dinamicView;
        }

        public void setDinamicView(DinamicView dinamicView) {
            this.dinamicView = dinamicView;
        }

        public TextWatcher getTextWatcher() {
            return textWatcher;
        }

        public void setTextWatcher(TextWatcher textWatcher) {
            this.textWatcher = textWatcher;
        }
    }

    /**
     * The picker month is zero-based, so one is added: month index 0 is written as 1. Day and
     * month are not zero-padded.
     */
    private void showDate(int year, int month, int day, CustomDatePicker datePicker) {

        datePicker.getEditButton().setText(new StringBuilder().append(day)
                .append("/").append(month + 1).append("/").append(year));

    }

    /**
     * Runs on every tick. The button is disabled first and re-enabled only when all six fields are
     * filled. A picker counts as filled once its button text is neither empty nor "Scegli
     * un'opzione". Without the document data the pickers were never built, and the button stays
     * disabled.
     */
    private void checkPageField () {

        disablePagerButton(nextText);

        if (documentPicker != null && !(documentPicker.getEditButton().getText().equals("")  || documentPicker.getEditButton().getText().equals("Scegli un'opzione")) && !documentNumberEditText.getText().equals("") && documentNumberEditText.getText().length() > 0 && !(issuerPicker.getEditButton().getText().equals("") || issuerPicker.getEditButton().getText().equals("Scegli un'opzione"))
                && !(documentFromPicker.getEditButton().getText().equals("") || documentFromPicker.getEditButton().getText().equals("Scegli un'opzione")) && !(documentToPicker.getEditButton().getText().equals("") || documentToPicker.getEditButton().getText().equals("Scegli un'opzione")) && !issuePlaceEditText.getText().equals("") && issuePlaceEditText.getText().length() > 0) {

            enablePagerButton(nextText);

            // The click listener is set again on every tick that passes the check, and each set
            // replaces the previous one. A click broadcasts the save request.
            nextText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //SEND DATA HERE
                    sendMessage();
                    startPagerAnimation();

                }
            });


        }
        else {

            // Whenever any input is missing, the text also gets its opacity and grey colour back.
            disablePagerButton(nextText);
            cancelPagerAnimation(nextText);

        }

    }

    /**
     * Both helpers do nothing for a null view; enabled uses the shader1 colour and disabled uses
     * Gray.
     */
    private void enablePagerButton(TextView nextTextView) {

        if (nextTextView != null) {

            nextTextView.setEnabled(true);
            nextTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.shader1));
        }

    }

    private void disablePagerButton(TextView nextTextView) {

        if (nextTextView != null) {

            nextTextView.setEnabled(false);
            nextTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.Gray));
        }

    }


    /**
     * Restores full opacity and the grey colour; it does not change the enabled state.
     */
    private void cancelPagerAnimation(TextView nextText) {

        nextText.setAlpha(1.0f);
        nextText.setTextColor(ContextCompat.getColor(getContext(), R.color.Gray));

    }

    private void startPagerAnimation() {

    }

    /**
     * Moves documentLayout horizontally and fades it together, both linear over 300 ms. Called
     * with (width, 0, 0, 1) to enter from the right and with (0, -width, 1, 0) to leave to the
     * left.
     */
    private void sideAnimation(int fromX, int toX, int fromAlpha, int toAlpha) {

        ObjectAnimator animation = ObjectAnimator.ofFloat(documentLayout, "translationX", fromX, toX);
        animation.setDuration(300);

        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);

        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(documentLayout, "alpha", fromAlpha, toAlpha);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(interpolator);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animation, animationAlpha);
        set.start();

    }

    /**
     * Builds a save request for the page fe_user_player_profile, with the token and domain from
     * HelperClass and the document content, and broadcasts it as the userPlayerDocumentData extra
     * of a customService intent. setPackage limits delivery to this app's package. If building the
     * JSON fails, the empty string is still sent. The reply arrives on broadcastSaveDocumentData,
     * which the receiver below handles.
     */
    private void sendMessage () {

        JSONObject jsonIstruction = null;
        String istruction = "";

        try {

            jsonIstruction = new JSONObject();

            jsonIstruction.put("action", "save");
            jsonIstruction.put("token", HelperClass.getToken());
            jsonIstruction.put("page", "fe_user_player_profile");
            jsonIstruction.put("content", getContentJsonDataDocument());
            jsonIstruction.put("message_id", "mobile");
            jsonIstruction.put("domain", HelperClass.getServerDomain());
            jsonIstruction.put("callback_id", "sendDocumentData");

            istruction = jsonIstruction.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("userPlayerDocumentData", istruction);
        getActivity().sendBroadcast(intentCustom);

        intentCustom.removeExtra("userPlayerDocumentData");

    }

    /**
     * Returns a one-element array: an object whose type is identity_document and whose data holds
     * document_info with place, type id, number, issuer id and both dates.
     */
    public JSONArray getContentJsonDataDocument() {

        JSONArray jsonArrayContent = new JSONArray();
        JSONObject jsonDataContent = new JSONObject();
        JSONObject jsonDocumentInfo = new JSONObject();
        JSONObject jsonBasicInfo = new JSONObject();


        try {

            jsonDataContent.put("rel_site", issuePlaceEditText.getText().toString());
            jsonDataContent.put("document_type", documentType);
            jsonDataContent.put("doc_numb", documentNumberEditText.getText().toString());
            // A null issuedBy or documentType leaves its key out, since put with a null value
            // removes the mapping in org.json.
            jsonDataContent.put("issued_by", issuedBy);
            jsonDataContent.put("rel_date", getFormattedDate(documentFromPicker));
            jsonDataContent.put("exp_date", getFormattedDate(documentToPicker));

            jsonDocumentInfo.put("document_info", jsonDataContent);

            jsonBasicInfo.put("data", jsonDocumentInfo);
            jsonBasicInfo.put("type", "identity_document");

            jsonArrayContent.put(jsonBasicInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArrayContent;

    }

    /**
     * Zero-pads month and day: month index 0 becomes 01 and day 7 becomes 07. The result has the
     * form year-MM-dd followed by a fixed midnight time.
     */
    private String getFormattedDate (CustomDatePicker datePicker){

        int month = datePicker.getPicker().getMonth() + 1;
        int day = datePicker.getPicker().getDayOfMonth();
        String bufferMonth = (month < 10) ? "0" + month : "" + month;
        String bufferDay = (day < 10) ? "0" + day : "" + day;

        return  datePicker.getPicker().getYear() + "-" + bufferMonth + "-" + bufferDay + " 00:00:00";
    }


    @Override
    public void onResume() {
        // The reply broadcast is received only while the fragment is resumed; onPause unregisters
        // it.
        super.onResume();

        //register broadcast
        getActivity().registerReceiver(broadcastReceiverSaveDocumentData, new IntentFilter("broadcastSaveDocumentData"));

        //manage next button color in timer every 500 mSec

        timer = new Timer();
        // Polls the form state every 500 ms, starting at once. TimerTask runs on a background
        // thread, so view work is posted to the UI thread. A new timer is made on each resume,
        // since onPause cancels it (and onDestroy cancels it again).
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick queued before onPause may run once the fragment is gone.
                        if (isAdded())
                            checkPageField();
                    }
                });
            }
        }, 0, 500);

    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again. onResume creates a new one.
        timer.cancel();


        // Unregistering a receiver that is not registered throws IllegalArgumentException. Only
        // that case is swallowed, recognised by its message text; any other cause is rethrown.
        try {
            getActivity().unregisterReceiver(broadcastReceiverSaveDocumentData);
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

        // Cancelling a Timer that is already cancelled has no effect. The unregister below usually
        // reaches the not-registered case, since onPause has already unregistered the receiver.
        timer.cancel();


        try {
            getActivity().unregisterReceiver(broadcastReceiverSaveDocumentData);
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
     * On the save reply, slides the page out to the left like the back button and pops the
     * fragment; the intent's contents are not read.
     */
    private BroadcastReceiver broadcastReceiverSaveDocumentData = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            //PROCEDI ALLO STEP SUCCESSIVO

            documentLayout.measure(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            sideAnimation(0, -documentLayout.getMeasuredWidth(), 1, 0);
            ((MainActivity) getActivity()).removeFragmentFromStack();

        }

    };

}
