/*
 * Builds and drives a paged signup form. Field descriptions passed as JSON in the fragment's
 * arguments become DinamicView rows on ListView pages inside a HorizontalPager, and the fifth and
 * sixth pages, for the identity document and the consents, are built locally. Lookups for
 * provinces, municipalities and the fiscal code, and the final save, go out as "customService"
 * broadcasts. The answers come back through receivers registered in onResume, which fill the
 * pickers and fields. A timer started in onResume re-checks the current page every 100 ms and
 * enables the next button only when that page's fields pass. Picker choices are kept in shared
 * fields such as biCountryCode, documentType and issuedBy, and getContentJsonRegistration reads
 * them when the last page's next button sends the registration.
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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import it.drasator.hitstars.Adapter.PageRegistrationAdapter;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.CodiceFiscaleView;
import it.drasator.hitstars.Object.CustomDatePicker;
import it.drasator.hitstars.Object.CustomNumberPicker;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.Object.CustomSelect;
import it.drasator.hitstars.Object.DinamicView;
import it.drasator.hitstars.Object.HorizontalPager;
import it.drasator.hitstars.Object.PagerControl;
import it.drasator.hitstars.Object.PrivacyView;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the focus listener of every field set up by createEditText and
 * createEditTextPhoneNumber. onFocusChange looks up the field's rule in infoEditTextMap, so a
 * field gets note and border handling only if one of those two methods configured it.
 */
public class SignupFragment extends Fragment implements View.OnFocusChangeListener {

    /**
     * Root view inflated in onCreateView. createDataRow reads its width to size each row's label
     * and control, and enterAnimation slides and fades it in.
     */
    private View view;
    private TextView title;
    /**
     * Built by the "natnumber" row. Its check box is part of the page 0 rule, and
     * broadcastReceiverNatNumber writes the received value into its text field.
     */
    private CodiceFiscaleView codiceFiscale;
    /**
     * Birth country picker over nazioniList. Its confirm button chooses between the Italy path,
     * which asks for provinces, and the foreign path, which records the country at once.
     */
    private CustomNumberPicker nationPicker;
    /**
     * Birth date picker. Every "date" form type assigns this field, so if the JSON pages hold more
     * than one date field, the last row built is the one that checkPageField, getContentJsonCodFis
     * and the payload read.
     */
    private CustomDatePicker datePicker;
    /**
     * Issue and expiry dates of the identity document. Confirming the issue date writes its label
     * through showDate and opens the expiry picker.
     */
    private CustomDatePicker documentFromPicker;
    private CustomDatePicker documentToPicker;
    /**
     * Province and municipality pickers for the birth place. They are built empty and grey and
     * become usable only when broadcastReceiverProvinces and broadcastReceiverMunicipality fill
     * them.
     */
    private CustomNumberPicker cityPicker;
    private CustomNumberPicker municPicker;
    private CustomNumberPicker documentPicker;
    private CustomNumberPicker issuerPicker;
    private HorizontalPager pager;
    /**
     * Holds the current page index. checkPageField, setPagerButtons and onFocusChange all read it,
     * and the pager's scroll-finished callback updates it.
     */
    private PagerControl control;
    /**
     * The six page lists in pager order. createView fills it and walks it to attach the
     * keyboard-hiding scroll listener.
     */
    private List<ListView> layoutList = new ArrayList<>();
    /**
     * Consent rows on the last page. The first three must have their select set for the page 5
     * rule to pass, and privacyComunicazioni also drives the newsletter and promo flags in the
     * payload.
     */
    private PrivacyView privacyContratto;
    private PrivacyView privacyCondizioni;
    private PrivacyView privacyInformativa;
    private PrivacyView privacyComunicazioni;
    private PrivacyView privacyCookie;
    /**
     * Pickers whose confirm handlers store the chosen option's id in secque and wlimit, not its
     * label.
     */
    private CustomNumberPicker secureQuestionPicker;
    private CustomNumberPicker limitPicker;
    /**
     * Residence counterparts of the birth place pickers. broadcastReceiverReProvinces and
     * broadcastReceiverReMunicipality fill them.
     */
    private CustomNumberPicker reNationPicker;
    private CustomNumberPicker reCityPicker;
    private CustomNumberPicker reMunicPicker;
    /**
     * Shown by sendRegistrationIntent and hidden by the registration and dismiss-progress
     * receivers. Those receivers act only while it is showing.
     */
    private CustomProgressDialog progress;
    /**
     * Page lists in pager order. Several handlers scroll them by adapter position with
     * setSelection after a picker opens.
     */
    private ListView page1;
    private ListView page2;
    private ListView page3;
    private ListView page4;
    private ListView page5;
    private ListView page6;
    /**
     * Rows for each page, handed to that page's PageRegistrationAdapter. createView fills the
     * first lists from the JSON pages in order, createDocumentPage appends to dinamicList5 and
     * createPrivacyPage to dinamicList6.
     */
    private List<DinamicView> dinamicList1 = new ArrayList<>();
    private List<DinamicView> dinamicList2 = new ArrayList<>();
    private List<DinamicView> dinamicList3 = new ArrayList<>();
    private List<DinamicView> dinamicList4 = new ArrayList<>();
    private List<DinamicView> dinamicList5 = new ArrayList<>();
    private List<DinamicView> dinamicList6 = new ArrayList<>();
    /**
     * The same six lists indexed by page number. createView uses index i for JSON page i, and
     * onFocusChange uses the current page index to test whether a focused field's row is on that
     * page.
     */
    private List<List<DinamicView>> dinamicList = new ArrayList<>();
    /**
     * Parallel lists taken from the arguments. The same index in nazioniList and nazioniIdList
     * gives a country's label and its id, so a country picker's selected index yields both.
     */
    private ArrayList<String> nazioniList = new ArrayList<>();
    private ArrayList<String> nazioniCodeList = new ArrayList<>();
    private ArrayList<String> nazioniIdList = new ArrayList<>();
    /**
     * Page titles in pager order: the JSON page names, then the document, terms and send labels.
     * setPagerButtons also reads the entry one past the current page for the next button's label.
     */
    private ArrayList<String> pageNameList = new ArrayList<>();
    /**
     * Province names and codes as parallel lists, cleared and refilled by codeProvinces. Confirm
     * handlers read the code at the picker's selected index.
     */
    private List<String> cityList = new ArrayList<>();
    private List<String> cityCodeList = new ArrayList<>();
    /**
     * Municipality names, refilled by codeMunicipality. The municipality pickers built at startup
     * copy it while it is still empty.
     */
    private List<String> municList = new ArrayList<>();
    /**
     * Document type names and ids, parallel and sorted by numeric id. buildDocument fills them
     * before createDocumentPicker copies the names.
     */
    private List<String> documentList = new ArrayList<>();
    private List<String> documentIdList = new ArrayList<>();
    /**
     * Issuer names and ids for the confirmed document type, refilled by chooseIssuer. issuerArray
     * is the copy the issuer picker shows, and its confirm handler reads the label from it.
     */
    private List<String> issuerList = new ArrayList<>();
    private String[] issuerArray;
    private List<String> issuerIdList = new ArrayList<>();
    /**
     * Ids parallel to the option labels of the security question and limit pickers. They are
     * cleared and refilled when those rows are built.
     */
    private List<String> secureQuestionIdList = new ArrayList<>();
    private List<String> limitIdList = new ArrayList<>();
    /**
     * Labels of the birth and residence place pickers. Receivers turn them white when data arrive,
     * and disablePicker turns them grey again.
     */
    private TextView cityTextView;
    private TextView municTextView;
    private TextView reCityTextView;
    private TextView reMunicTextView;
    /**
     * Pager buttons. checkPageField sets their enabled state and colour, setPagerButtons sets
     * their text, and nextText's click action changes on the last page.
     */
    private TextView prevText;
    private TextView nextText;
    private TextView titlePage;
    private TextView numPage;
    /**
     * Sex selector. Its isMaleIsOpen state picks the sex code sent with both the fiscal code
     * request and the registration.
     */
    private CustomSelect select;
    /**
     * Container height read in onCreateView. enterAnimation uses it as the start offset of the
     * slide-in.
     */
    private int viewHeight;
    /**
     * Polling timer. onResume creates it, and onPause and onDestroy cancel it.
     */
    private Timer timer;
    /**
     * Province array from the last codeProvinces call. Confirm handlers index it with the picker
     * value to get province_code, so its order must match cityList, which codeProvinces builds
     * from it in the same pass.
     */
    private JSONArray italianProvinces = new JSONArray();
    /**
     * Municipality array from the last codeMunicipality call.
     */
    private JSONArray munic = new JSONArray();
    /**
     * Document types keyed by id, each holding a name and an issuer object. It is parsed from the
     * "document" argument and read again by chooseIssuer.
     */
    private JSONObject jsonDocument = null;
    private EditText nameEditText;
    private EditText lastnameEditText;
    private EditText mailEditText;
    private EditText ripetiMailEditText;
    private EditText phoneNumberEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText ripetiPasswordEditText;
    private EditText secureAnswerEditText;
    private EditText addressEditText;
    private EditText zipcodeEditText;
    private EditText addnumberEditText;
    private EditText documentNumberEditText;
    private EditText issuePlaceEditText;
    private EditText nicknameEditText;
    private EditText bonusCodeEditText;
    /**
     * Validation rule and live TextWatcher of each field configured by createEditText, keyed by
     * the EditText instance. onDestroy clears it.
     */
    private Map<EditText, InfoEditText> infoEditTextMap = new HashMap<>();
    /**
     * Target height for the picker open animations, computed once in onCreateView.
     */
    private int pickerHeight;
    /**
     * Field patterns, captured in createView by the field's display name. checkPageField tests
     * email and phone with String.matches. While a pattern is still empty only empty text matches
     * it, so a non-empty email or phone number cannot pass page 1.
     */
    private String regexpEmail = "";
    private String regexpNome = "";
    private String regexpCognome = "";
    private String regexpUsername = "";
    private String regexpNickname = "";
    private String regexpPassword = "";
    private String regexpCellulare = "";
    /**
     * Ids and codes chosen in pickers, read by getContentJsonRegistration. Each stays null until
     * its confirm handler runs, and createIssuerPicker sets issuedBy back to null whenever the
     * issuer list is rebuilt.
     */
    private String documentType;
    private String issuedBy;
    private String secque;
    private String wlimit;
    /**
     * Birth and residence country id and label, taken from the country lists at the selected
     * index. On the Italy path reCountryCode is set to "1" directly, and the payload branches on
     * whether each code equals "1".
     */
    private String biCountryCode;
    private String biCountryName;
    private String biCity;
    private String reCountryCode;
    private String reCountryName;
    private String reCity;

    /**
     * Hides the progress dialog when a "broadcastDismissProgress" broadcast arrives. A broadcast
     * while the dialog is hidden does nothing.
     */
    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progress.isShowing()){
                progress.dismiss();
            }
        }
    };

    /**
     * Handles the outcome of the save request. Both outcomes are ignored unless the progress
     * dialog is showing, so only a reply that follows sendRegistrationIntent takes effect.
     */
    private BroadcastReceiver broadcastReceiverRegistrazione = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent intent) {
            Bundle alertBundle = intent.getExtras();
            if (alertBundle != null) {
                // An error only hides the dialog and prints a line. The form keeps all its values
                // and the current page.
                if (alertBundle.containsKey("erroreRegistrazione")) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                        System.out.println("errore nella registrazione");
                    }
                } else if (alertBundle.containsKey("registrazioneFinita")) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                        System.out.println("registrazione completata con successo");
                        // On success the end screen replaces this one in the right pane when
                        // HelperClass reports a dual-pane layout, and in the left pane otherwise.
                        if (HelperClass.isDualPane()) {
                            ((MainActivity) getActivity()).showFragment(new SignupEndFragment(), R.id.right_side, true);
                        } else {
                            ((MainActivity) getActivity()).showFragment(new SignupEndFragment(), R.id.left_side, true);
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs when province data are ready. It rebuilds the birth province picker from codeProvinces,
     * makes it white and clickable, and installs a confirm handler that records the province and
     * asks for its municipalities.
     */
    private BroadcastReceiver broadcastReceiverProvinces = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context c, Intent intent) {
            // codeProvinces refills cityList, cityCodeList and italianProvinces, which the confirm
            // handler below reads by the same index.
            final String[] provinces = codeProvinces();
            cityPicker.getPicker().setDisplayedValues(provinces);
            cityPicker.getEditButton().setEnabled(true);
            cityPicker.getPicker().setMinValue(0);
            // With N provinces the range is 0 to N - 1; for 20 names the values run 0 to 19.
            cityPicker.getPicker().setMaxValue(provinces.length - 1);
            cityPicker.getPicker().setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int i, int i1) {
                    picker.setValue(i1);
                }
            });
            cityPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text);
            cityTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            cityPicker.setDividerColor(cityPicker.getPicker(), getResources().getColor(R.color.GoldColor));
            // Opens the picker only when it is closed. The isOpen flag keeps a second tap from
            // running the animation again.
            cityPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!cityPicker.isOpen()) {
                        cityPicker.pickerAnimation();
                        cityPicker.setIsOpen(true);
                    }
                }
            });
            // Confirming sets the label, asks for the chosen province's municipalities, stores its
            // code in biCity, then grows the municipality picker open and scrolls page1.
            cityPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cityPicker.isOpen()) {
                        cityPicker.pickerAnimation();
                        cityPicker.getEditButton().setText(provinces[cityPicker.getPicker().getValue()]);
                        cityPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        try {
                            // sendIntent(2, code) sends a municipality request for this
                            // province_code under the extra key "bimunic".
                            // broadcastReceiverMunicipality handles the answer.
                            sendIntent(2, italianProvinces.getJSONObject(cityPicker.getPicker().getValue()).getString("province_code"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // cityCodeList and italianProvinces come from the same codeProvinces pass,
                        // so this code equals the province_code sent just above.
                        biCity = cityCodeList.get(cityPicker.getPicker().getValue());
                        cityPicker.setIsOpen(false);

                        // Grows the municipality picker's layout from 0 to pickerHeight pixels
                        // over 700 ms, setting the height and requesting layout on each frame.
                        // With pickerHeight 400, the frame halfway through gives 200.
                        ValueAnimator va = ValueAnimator.ofInt(0, pickerHeight);
                        int mDuration = 700; //in millis
                        va.setDuration(mDuration);

                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                municPicker.getPickerLayout().getLayoutParams().height = value.intValue();
                                municPicker.getPickerLayout().requestLayout();
                            }
                        });

                        va.start();
                        // Marked open at once, so the picker's own edit and confirm handlers treat
                        // it as open while it is still growing.
                        municPicker.setIsOpen(true);

                        page1.invalidate();

                        // The listener is attached after start, but the end callback still arrives
                        // because the animation finishes 700 ms later.
                        va.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Scrolls only when the picker sits three parents below a
                                // DinamicView row. The scroll is posted so it runs after the
                                // layout pass caused by the last height change, and
                                // setSelection(5) puts adapter position 5 at the top of page1.
                                if (municPicker.getParent().getParent().getParent() instanceof DinamicView) {
                                    DinamicView parent = (DinamicView) municPicker.getParent().getParent().getParent();
                                    page1.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            page1.setSelection(5);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Runs when municipality data are ready. It refills the birth municipality picker from
     * codeMunicipality and installs a confirm handler that records the birth country and asks for
     * the fiscal code.
     */
    private BroadcastReceiver broadcastReceiverMunicipality = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context c, Intent intent) {

            final String[] munics = codeMunicipality();

            municPicker.getEditButton().setEnabled(true);
            // The old names are taken away while the range changes to the new list's length.
            municPicker.getPicker().setDisplayedValues(null);
            municPicker.getPicker().setMinValue(0);
            // For 12 municipality names the range becomes 0 to 11, matching the displayed values
            // set on the next line.
            municPicker.getPicker().setMaxValue(munics.length - 1);
            municPicker.getPicker().setDisplayedValues(munics);
            municPicker.getPicker().setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int i, int i1) {
                    picker.setValue(i1);
                }
            });
            municPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text);
            municTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            municPicker.setDividerColor(municPicker.getPicker(), getResources().getColor(R.color.GoldColor));
            municPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!municPicker.isOpen()) {
                        municPicker.pickerAnimation();
                        municPicker.setIsOpen(true);
                    }
                }
            });
            municPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (municPicker.isOpen()) {
                        municPicker.pickerAnimation();
                        // Reads the munics array captured when this reply was handled. A later
                        // reply installs a new listener with its own array.
                        municPicker.getEditButton().setText(munics[municPicker.getPicker().getValue()]);
                        municPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                        // Reads nationPicker's current position, not this picker's, to record the
                        // birth country id and label.
                        biCountryCode = nazioniIdList.get(nationPicker.getPicker().getValue());
                        biCountryName = nazioniList.get(nationPicker.getPicker().getValue());

                        // The fiscal code is requested only after a municipality is confirmed,
                        // because getContentJsonCodFis sends this picker's label as bimunic.
                        getCodFisIntent();

                        municPicker.setIsOpen(false);
                    }
                }
            });
        }
    };

    /**
     * Residence version of the province receiver. It sets up reCityPicker the same way, and its
     * confirm handler asks for municipalities under "remunic" and opens reMunicPicker on page4.
     */
    private BroadcastReceiver broadcastReceiverReProvinces = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context c, Intent intent) {
            final String[] provinces = codeProvinces();
            reCityPicker.getEditButton().setEnabled(true);
            reCityPicker.getPicker().setDisplayedValues(provinces);
            reCityPicker.getPicker().setMinValue(0);
            reCityPicker.getPicker().setMaxValue(provinces.length - 1);
            reCityPicker.getPicker().setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int i, int i1) {
                    picker.setValue(i1);
                }
            });
            reCityPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text);
            reCityTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            reCityPicker.setDividerColor(reCityPicker.getPicker(), getResources().getColor(R.color.GoldColor));
            reCityPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!reCityPicker.isOpen()) {
                        reCityPicker.pickerAnimation();
                        reCityPicker.setIsOpen(true);
                    }
                }
            });
            reCityPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (reCityPicker.isOpen()) {
                        reCityPicker.pickerAnimation();
                        reCityPicker.getEditButton().setText(provinces[reCityPicker.getPicker().getValue()]);
                        reCityPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        // reCity comes from the shared cityCodeList, which both province receivers
                        // refill through codeProvinces.
                        reCity = cityCodeList.get(reCityPicker.getPicker().getValue());

                        try {
                            // sendIntent(4, code) asks for the municipalities of this province
                            // under the extra key "remunic".
                            sendIntent(4, italianProvinces.getJSONObject(reCityPicker.getPicker().getValue()).getString("province_code"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        reCityPicker.setIsOpen(false);

                        ValueAnimator va = ValueAnimator.ofInt(0, pickerHeight);
                        int mDuration = 700; //in millis
                        va.setDuration(mDuration);

                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                reMunicPicker.getPickerLayout().getLayoutParams().height = value.intValue();
                                reMunicPicker.getPickerLayout().requestLayout();
                            }
                        });

                        va.start();
                        reMunicPicker.setIsOpen(true);

                        page4.invalidate();

                        va.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (reMunicPicker.getParent().getParent().getParent() instanceof DinamicView) {
                                    DinamicView parent = (DinamicView) reMunicPicker.getParent().getParent().getParent();
                                    page4.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posted after layout; it puts adapter position 2 of
                                            // page4 at the top.
                                            page4.setSelection(2);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Runs when residence municipality data are ready and refills reMunicPicker. Its confirm only
     * sets the label, which getContentJsonRegistration later sends as remunic.
     */
    private BroadcastReceiver broadcastReceiverReMunicipality = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context c, Intent intent) {

            final String[] munics = codeMunicipality();

            reMunicPicker.getEditButton().setEnabled(true);
            // The old names are taken away while the range changes to the new list's length.
            reMunicPicker.getPicker().setDisplayedValues(null);
            reMunicPicker.getPicker().setMinValue(0);
            reMunicPicker.getPicker().setMaxValue(munics.length - 1);
            reMunicPicker.getPicker().setDisplayedValues(munics);
            reMunicPicker.getPicker().setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int i, int i1) {
                    picker.setValue(i1);
                }
            });
            reMunicPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text);
            reMunicTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            reMunicPicker.setDividerColor(reMunicPicker.getPicker(), getResources().getColor(R.color.GoldColor));
            reMunicPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!reMunicPicker.isOpen()) {
                        reMunicPicker.pickerAnimation();
                        reMunicPicker.setIsOpen(true);
                    }
                }
            });
            reMunicPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (reMunicPicker.isOpen()) {
                        reMunicPicker.pickerAnimation();
                        reMunicPicker.getEditButton().setText(munics[reMunicPicker.getPicker().getValue()]);
                        reMunicPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        reMunicPicker.setIsOpen(false);
                    }
                }
            });
        }
    };

    /**
     * Writes the value of a "natnumber" extra into the fiscal code field. The check box must still
     * be ticked before page 0 allows moving on.
     */
    private BroadcastReceiver broadcastReceiverNatNumber = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle alertBundle = intent.getExtras();
            if (alertBundle != null && alertBundle.containsKey("natnumber")) {
                String natnumber = alertBundle.getString("natnumber");
                codiceFiscale.getCodiceFiscale().setText(natnumber);
            }
        }
    };


    /**
     * Reads the form description from the arguments, builds every page and returns the root. It
     * expects "jsonArray" holding the JSON pages, "document" holding the document types, and the
     * three country lists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root gets no layout parameters from the container
        // here.
        view = inflater.inflate(R.layout.fragment_signup, null);
        // The container's height at this moment; enterAnimation starts the root this many pixels
        // above its place.
        viewHeight = container.getHeight();
        // Adds a third of the picker height dimension, using integer division: 150 px gives 150 +
        // 50 = 200, and 100 px gives 100 + 33 = 133.
        pickerHeight = (int) getResources().getDimension(R.dimen.date_picker_height) + ((int) getResources().getDimension(R.dimen.date_picker_height) / 3);

        progress = new CustomProgressDialog(getContext());
        progress.setCanceledOnTouchOutside(false);

        // Both strings must hold valid JSON. If either fails to parse, the catch only prints it,
        // leaving jsonArray or jsonDocument null and the document lists empty.
        Bundle bundle = getArguments();
        JSONArray jsonArray = null;
        String registrationReceive = bundle.getString("jsonArray");
        String document = bundle.getString("document");

        try {
            jsonArray = new JSONArray(registrationReceive);
            jsonDocument = new JSONObject(document);
            // Fills documentList and documentIdList now, before createView builds the document
            // picker from them.
            buildDocument(jsonDocument, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These lists replace the empty ones the fields started with. The country pickers copy
        // nazioniList later, when their rows are built.
        nazioniList = bundle.getStringArrayList("listNazioni");
        nazioniCodeList = bundle.getStringArrayList("listCodeNazioni");
        nazioniIdList = bundle.getStringArrayList("listIdNazioni");

        try {
            // Each page carries its title at name.name. The catch takes any exception, so a
            // malformed page stops the titles at that point.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject pageName = jsonArray.getJSONObject(i).getJSONObject("name");
                pageNameList.add(pageName.getString("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Titles of the two local pages and the send label. With four JSON pages and a pager of
        // six children this gives seven entries: indexes 0 to 5 title the pages, and index 6 is
        // read only as the next label on the last page.
        pageNameList.add(getString(R.string.profile_documenti));
        pageNameList.add(getString(R.string.signup_terms_of_service));
        pageNameList.add(getString(R.string.send));

        // Order matters here. initView creates the EditText instances and finds the views,
        // setFontType styles them, and createView configures those same instances while building
        // the rows.
        initView();

        setFontType();

        createView(jsonArray);

        return view;
    }

    /**
     * Applies the current page's rule to the pager buttons; the timer in onResume calls it every
     * 100 ms. Pages 1 to 4 first reset next to disabled and prev to enabled, then enable next
     * again if the rule passes. All of this runs in one UI-thread call, so only the final state is
     * drawn.
     */
    private void checkPageField() {
        switch (control.getCurrentPage()) {
            case 0:
                // Page 0 moves on only with the fiscal-code check ticked, name and surname typed,
                // birth date and birth country chosen, and the birth country recorded (for Italy,
                // on the municipality confirm). A picker counts as chosen when its text is neither
                // empty nor the literal "Scegli un'opzione".
                if (codiceFiscale.getCheckCodice().isChecked() && biCountryCode != null && !nameEditText.getText().equals("") && nameEditText.getText().length() > 0 && !lastnameEditText.getText().equals("") && lastnameEditText.getText().length() > 0 &&
                        !datePicker.getEditButton().getText().equals("") && !datePicker.getEditButton().getText().equals("Scegli un'opzione") &&
                        !nationPicker.getEditButton().getText().equals("") && !nationPicker.getEditButton().getText().equals("Scegli un'opzione")) {
                    // While the rule passes, every tick starts a new fade animation on nextText.
                    enablePagerButton(nextText);
                    startPagerAnimation(nextText);
                } else {
                    disablePagerButton(nextText);
                    cancelPagerAnimation(nextText);
                }
                break;
            case 1:
                disablePagerButton(nextText);
                enablePagerButton(prevText);
                cancelPagerAnimation(nextText);

                // Email and its repeat must be equal after trimming, and both must match
                // regexpEmail through String.matches, which tests the whole text; the phone must
                // match regexpCellulare. The pattern test uses the untrimmed text, so an email
                // with a trailing space passes the equality test but must also fit the pattern as
                // typed.
                if (mailEditText.getText().length() > 0 && ripetiMailEditText.getText().length() > 0 &&
                        mailEditText.getText().toString().trim().equals(ripetiMailEditText.getText().toString().trim()) &&
                        phoneNumberEditText.getText().length() > 0 && phoneNumberEditText.getText().toString().matches(regexpCellulare) &&
                        mailEditText.getText().toString().matches(regexpEmail) &&
                        ripetiMailEditText.getText().toString().matches(regexpEmail)) {
                    enablePagerButton(nextText);
                    startPagerAnimation(nextText);
                } else {
                    disablePagerButton(nextText);
                    cancelPagerAnimation(nextText);
                }
                break;
            case 2:
                disablePagerButton(nextText);
                enablePagerButton(prevText);
                cancelPagerAnimation(nextText);

                // Username, nickname, both passwords and the security answer must be non-empty.
                // The two passwords must be equal exactly, with no trimming, and both pickers must
                // show something other than the placeholder text.
                if (!usernameEditText.getText().equals("") && usernameEditText.getText().length() > 0 &&
                        !nicknameEditText.getText().equals("") && nicknameEditText.getText().length() > 0 &&
                        !passwordEditText.getText().equals("") && passwordEditText.getText().length() > 0 &&
                        !ripetiPasswordEditText.getText().equals("") && ripetiPasswordEditText.getText().length() > 0 &&
                        passwordEditText.getText().toString().equals(ripetiPasswordEditText.getText().toString())
                        && !secureQuestionPicker.getEditButton().getText().equals("") && !secureQuestionPicker.getEditButton().getText().equals("Scegli un'opzione") &&
                        !secureAnswerEditText.getText().equals("") && secureAnswerEditText.getText().length() > 0 &&
                        !limitPicker.getEditButton().getText().equals("") && !limitPicker.getEditButton().getText().equals("Scegli un'opzione")) {
                    enablePagerButton(nextText);
                    startPagerAnimation(nextText);
                } else {
                    disablePagerButton(nextText);
                    cancelPagerAnimation(nextText);
                }
                break;
            case 3:
                disablePagerButton(nextText);
                enablePagerButton(prevText);
                cancelPagerAnimation(nextText);

                // Only the residence country picker and the address, street number and zip code
                // fields gate this page.
                if (!reNationPicker.getEditButton().getText().equals("") && !reNationPicker.getEditButton().getText().equals("Scegli un'opzione") &&
                        !addressEditText.getText().equals("") && addressEditText.getText().length() > 0 &&
                        !addnumberEditText.getText().equals("") && addnumberEditText.getText().length() > 0 &&
                        !zipcodeEditText.getText().equals("") && zipcodeEditText.getText().length() > 0) {
                    enablePagerButton(nextText);
                    startPagerAnimation(nextText);
                } else {
                    disablePagerButton(nextText);
                    cancelPagerAnimation(nextText);
                }
                break;
            case 4:
                disablePagerButton(nextText);
                enablePagerButton(prevText);
                cancelPagerAnimation(nextText);

                // Document type, issuer, both dates and the two text fields must all be filled.
                // Whenever a new type is confirmed, createIssuerPicker resets the issuer label and
                // issuedBy.
                if (!documentPicker.getEditButton().getText().equals("") && !documentPicker.getEditButton().getText().equals("Scegli un'opzione") &&
                        !documentNumberEditText.getText().equals("") && documentNumberEditText.getText().length() > 0 &&
                        !issuerPicker.getEditButton().getText().equals("") && !issuerPicker.getEditButton().getText().equals("Scegli un'opzione") &&
                        !documentFromPicker.getEditButton().getText().equals("") && !documentFromPicker.getEditButton().getText().equals("Scegli un'opzione") &&
                        !documentToPicker.getEditButton().getText().equals("") && !documentToPicker.getEditButton().getText().equals("Scegli un'opzione") &&
                        !issuePlaceEditText.getText().equals("") && issuePlaceEditText.getText().length() > 0) {
                    enablePagerButton(nextText);
                    startPagerAnimation(nextText);
                } else {
                    disablePagerButton(nextText);
                    cancelPagerAnimation(nextText);
                }
                break;
            case 5:
                enablePagerButton(prevText);
                // Page 5 sets nextText's disabled state and shader1 colour directly before
                // applying its rule.
                nextText.setEnabled(false);
                nextText.setTextColor(ContextCompat.getColor(getContext(), R.color.shader1));
                cancelPagerAnimation(nextText);

                // Contract, terms and privacy notice must each have their select set. The
                // communications and cookie rows do not gate sending.
                if (privacyContratto.getSelect().isMaleIsOpen() && privacyCondizioni.getSelect().isMaleIsOpen() && privacyInformativa.getSelect().isMaleIsOpen()) {
                    enablePagerButton(nextText);
                    startPagerAnimation(nextText);
                } else {
                    disablePagerButton(nextText);
                    cancelPagerAnimation(nextText);
                }
                break;
        }
    }

    /**
     * Null-safe; an enabled button uses the shader1 colour.
     */
    private void enablePagerButton(TextView textView) {
        if (textView != null) {
            textView.setEnabled(true);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.shader1));
        }
    }

    /**
     * Null-safe; a disabled button turns Gray.
     */
    private void disablePagerButton(TextView textView) {
        if (textView != null) {
            textView.setEnabled(false);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.Gray));
        }
    }

    /**
     * Fades the alpha from 1.0 to 0.4 over one second at a linear rate. setRepeatMode matters only
     * together with a repeat count, which keeps its default of 0, so each call runs a single fade.
     */
    private void startPagerAnimation(TextView textView) {
        ObjectAnimator animationAlphaClose = ObjectAnimator.ofFloat(textView, "alpha", 1.0f, 0.4f);
        animationAlphaClose.setDuration(1000);
        animationAlphaClose.setInterpolator(new LinearInterpolator());
        animationAlphaClose.setRepeatMode(ValueAnimator.RESTART);

        AnimatorSet animatorSetClose = new AnimatorSet();
        animatorSetClose.play(animationAlphaClose);
        animatorSetClose.setInterpolator(new LinearInterpolator());
        animatorSetClose.start();
    }

    /**
     * Sets full alpha and the Gray text colour on the button.
     */
    private void cancelPagerAnimation(TextView textView) {
        textView.setAlpha(1.0f);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.Gray));
    }

    /**
     * Finds the pager, labels and six page lists in the inflated root, and creates the EditText
     * instances that addViewToPage and the page builders later configure and place. createEditText
     * returns the instance it is given, so each field keeps its identity as a map key.
     */
    private void initView() {
        pager = (HorizontalPager) view.findViewById(R.id.pager);
        control = (PagerControl) view.findViewById(R.id.control);
        pager.setCasinoPager(false);
        title = (TextView) view.findViewById(R.id.signup_title);
        titlePage = (TextView) view.findViewById(R.id.title_page);
        numPage = (TextView) view.findViewById(R.id.num_page);
        prevText = (TextView) view.findViewById(R.id.previous_page_text);
        nextText = (TextView) view.findViewById(R.id.next_page_text);
        page1 = (ListView) view.findViewById(R.id.signup_page_1);
        page2 = (ListView) view.findViewById(R.id.signup_page_2);
        page3 = (ListView) view.findViewById(R.id.signup_page_3);
        page4 = (ListView) view.findViewById(R.id.signup_page_4);
        page5 = (ListView) view.findViewById(R.id.signup_page_5);
        page6 = (ListView) view.findViewById(R.id.signup_page_6);

        nameEditText = new EditText(getContext());
        lastnameEditText = new EditText(getContext());
        mailEditText = new EditText(getContext());
        ripetiMailEditText = new EditText(getContext());
        phoneNumberEditText = new EditText(getContext());
        usernameEditText = new EditText(getContext());
        passwordEditText = new EditText(getContext());
        ripetiPasswordEditText = new EditText(getContext());
        secureAnswerEditText = new EditText(getContext());
        addressEditText = new EditText(getContext());
        zipcodeEditText = new EditText(getContext());
        addnumberEditText = new EditText(getContext());
        documentNumberEditText = new EditText(getContext());
        issuePlaceEditText = new EditText(getContext());
        nicknameEditText = new EditText(getContext());
        bonusCodeEditText = new EditText(getContext());
    }

    /**
     * Page title, counter and pager buttons are bold, and the title text is drawn with the shader
     * from FontsOverride.goldShader.
     */
    private void setFontType() {
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.getPaint().setShader(FontsOverride.goldShader(getContext()));
        titlePage.setTypeface(Typeface.DEFAULT_BOLD);
        numPage.setTypeface(Typeface.DEFAULT_BOLD);
        nextText.setTypeface(Typeface.DEFAULT_BOLD);
        prevText.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Registers the seven receivers on the activity for their action strings. Picker data, fiscal
     * code and save results therefore arrive only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(broadcastReceiverRegistrazione, new IntentFilter("broadcastRegistrazione"));
        getActivity().registerReceiver(broadcastReceiverProvinces, new IntentFilter("broadcastProvinces"));
        getActivity().registerReceiver(broadcastReceiverMunicipality, new IntentFilter("broadcastMunicipality"));
        getActivity().registerReceiver(broadcastReceiverReProvinces, new IntentFilter("broadcastReProvinces"));
        getActivity().registerReceiver(broadcastReceiverReMunicipality, new IntentFilter("broadcastReMunicipality"));
        getActivity().registerReceiver(broadcastReceiverNatNumber, new IntentFilter("broadcastNatNumber"));
        getActivity().registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));

        // A fresh Timer is needed on every resume because a java.util.Timer cannot schedule again
        // once cancelled.
        timer = new Timer();
        // Polls every 100 ms from the first tick and re-evaluates on the UI thread whether the
        // current page allows moving on. The pager buttons are driven only by this loop, not by
        // per-field listeners. onPause cancels it, so each resume starts a new one.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the check is handed to the UI
                // thread, where views may be touched.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // A tick queued before onPause may run once the fragment is gone.
                        if (isAdded())
                            checkPageField();
                    }
                });
            }
        }, 0, 100);
    }

    /**
     * Stops polling and unregisters every receiver. The calls run in order. An
     * IllegalArgumentException whose message contains "Receiver not registered" is swallowed,
     * which also skips the calls after it; any other is rethrown.
     */
    @Override
    public void onPause() {
        super.onPause();
        timer.cancel();
        try {
            getActivity().unregisterReceiver(broadcastReceiverRegistrazione);
            getActivity().unregisterReceiver(broadcastReceiverProvinces);
            getActivity().unregisterReceiver(broadcastReceiverMunicipality);
            getActivity().unregisterReceiver(broadcastReceiverReMunicipality);
            getActivity().unregisterReceiver(broadcastReceiverReProvinces);
            getActivity().unregisterReceiver(broadcastReceiverNatNumber);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e) {
            if (!e.getMessage().contains("Receiver not registered")) {
                throw e;
            }
        }
    }

    /**
     * Repeats the cleanup of onPause. In the usual lifecycle onPause has already unregistered the
     * receivers, so the first call here throws "Receiver not registered", which is swallowed. The
     * field map is then cleared and a garbage collection is requested.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        try {
            getActivity().unregisterReceiver(broadcastReceiverRegistrazione);
            getActivity().unregisterReceiver(broadcastReceiverProvinces);
            getActivity().unregisterReceiver(broadcastReceiverMunicipality);
            getActivity().unregisterReceiver(broadcastReceiverReMunicipality);
            getActivity().unregisterReceiver(broadcastReceiverReProvinces);
            getActivity().unregisterReceiver(broadcastReceiverNatNumber);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e) {
            if (!e.getMessage().contains("Receiver not registered")) {
                throw e;
            }
        }
        infoEditTextMap.clear();
        System.gc();
    }

    /**
     * Relabels the pager for the current page. nextPage also serves as the one-based page number:
     * on page index 2 of 6 the counter reads "3/6", the title is pageNameList[2], next shows
     * pageNameList[3] and prev shows pageNameList[1].
     */
    private void setPagerButtons() {

        if (control.getCurrentPage() == 0) {
            // The first page has nothing before it, so prev is hidden there.
            prevText.setVisibility(View.INVISIBLE);
            nextText.setVisibility(View.VISIBLE);
        } else {
            prevText.setVisibility(View.VISIBLE);
            nextText.setVisibility(View.VISIBLE);
        }

        int nextPage = control.getCurrentPage() + 1;
        int prevPage = control.getCurrentPage() - 1;

        // nextPage is clamped to numPages, so on the last index, 5 of 6, it stays 6 and the next
        // label reads pageNameList[6], the send label. prevPage is clamped to 0 on the first page.
        if (nextPage > control.getNumPages()) nextPage = control.getNumPages();
        if (prevPage < 0) prevPage = 0;

        titlePage.setText(pageNameList.get(control.getCurrentPage()).toUpperCase());
        numPage.setText(nextPage + "/" + control.getNumPages());
        nextText.setText(pageNameList.get(nextPage).toUpperCase() + " >");
        prevText.setText("< " + pageNameList.get(prevPage).toUpperCase());

        // On the last page, next sends the registration instead of scrolling.
        if (control.getCurrentPage() == control.getNumPages() - 1) {
            nextText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendRegistrationIntent();
                }
            });
        }
    }

    /**
     * Builds all pages. It registers the lists and pager callbacks, turns each JSON page's fields
     * into rows, adds the document and privacy pages, and only then creates the adapters.
     */
    private void createView(final JSONArray registrationPageSort) {

        layoutList.add(0, page1);
        layoutList.add(1, page2);
        layoutList.add(2, page3);
        layoutList.add(3, page4);
        layoutList.add(4, page5);
        layoutList.add(5, page6);

        dinamicList.add(dinamicList1);
        dinamicList.add(dinamicList2);
        dinamicList.add(dinamicList3);
        dinamicList.add(dinamicList4);
        dinamicList.add(dinamicList5);
        dinamicList.add(dinamicList6);

        // The page count comes from the pager's children in the layout, not from the JSON data.
        control.setNumPages(pager.getChildCount());
        control.setCurrentPage(0);

        // Both buttons are disabled while the pager scrolls. When it settles they are enabled
        // again, the current page is stored, the labels are refreshed, and next is rebound to send
        // on the last page or scroll right elsewhere. The enabling is provisional: the next timer
        // tick, at most 100 ms later, applies the page rule to nextText again.
        pager.addOnScrollListener(new HorizontalPager.OnScrollListener() {
            @Override
            public void onScroll(int scrollX) {
                nextText.setEnabled(false);
                prevText.setEnabled(false);
            }

            @Override
            public void onViewScrollFinished(int currentPage) {
                nextText.setEnabled(true);
                prevText.setEnabled(true);
                control.setCurrentPage(currentPage);
                setPagerButtons();
                if (control.getCurrentPage() == control.getNumPages() - 1) {
                    setPagerButtons();
                    nextText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendRegistrationIntent();
                        }
                    });
                } else {
                    nextText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pager.scrollRight();
                        }
                    });
                }
            }
        });

        // Initial next action; onViewScrollFinished replaces it after each scroll.
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.scrollRight();
            }
        });

        prevText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.scrollLeft();
            }
        });

        try {
            // JSON page i fills dinamicList.get(i). The document and privacy pages append to the
            // fifth and sixth lists, so a JSON page at index 4 or 5 would share its list with
            // them, and an index of 6 or more is outside dinamicList.
            for (int i = 0; i < registrationPageSort.length(); i++) {

                // pageRegistration flattens the page's details into field objects sorted by their
                // numeric sort value.
                JSONArray pageRegistrationSort = pageRegistration(registrationPageSort.getJSONObject(i).getJSONObject("name"));

                for (int k = 0; k < pageRegistrationSort.length(); k++) {

                    // Every field must carry all nine keys. A missing one throws JSONException,
                    // which is caught outside both loops, so the remaining fields and pages are
                    // not built.
                    String name = pageRegistrationSort.getJSONObject(k).getString("name");
                    String description = pageRegistrationSort.getJSONObject(k).getString("description");
                    String min = pageRegistrationSort.getJSONObject(k).getString("min");
                    String max = pageRegistrationSort.getJSONObject(k).getString("max");
                    String require = pageRegistrationSort.getJSONObject(k).getString("require");
                    String form_type = pageRegistrationSort.getJSONObject(k).getString("form_type");
                    String regexp = pageRegistrationSort.getJSONObject(k).getString("regexp");
                    String code = pageRegistrationSort.getJSONObject(k).getString("code");
                    String form_option = pageRegistrationSort.getJSONObject(k).getString("form_option");

                    // Patterns are picked by the field's display name, compared exactly and
                    // case-sensitively, so a field with another name leaves its pattern empty.
                    if (name.equals("email")) {
                        regexpEmail = regexp;
                    }
                    if (name.equals("Nome")) {
                        regexpNome = regexp;
                    }
                    if (name.equals("Cognome")) {
                        regexpCognome = regexp;
                    }
                    if (name.equals("Username")) {
                        regexpUsername = regexp;
                    }
                    if (name.equals("nickname")) {
                        regexpNickname = regexp;
                    }
                    if (name.equals("Password")) {
                        regexpPassword = regexp;
                    }
                    if (name.equals("Cellulare")) {
                        regexpCellulare = regexp;
                    }

                    // Rows are added in the loop's order, which is the sorted order from
                    // pageRegistration.
                    addViewToPage(dinamicList.get(i), name, description, min, max, require, form_type, regexp, code, form_option);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The local pages are built after the JSON pages.
        createDocumentPage();
        createPrivacyPage();

        // Adapters are created only now, after every row has been added to its list.
        page1.setAdapter(new PageRegistrationAdapter(getContext(), dinamicList1));
        page2.setAdapter(new PageRegistrationAdapter(getContext(), dinamicList2));
        page3.setAdapter(new PageRegistrationAdapter(getContext(), dinamicList3));
        page4.setAdapter(new PageRegistrationAdapter(getContext(), dinamicList4));
        page5.setAdapter(new PageRegistrationAdapter(getContext(), dinamicList5));
        page6.setAdapter(new PageRegistrationAdapter(getContext(), dinamicList6));

        for (int i = 0; i < layoutList.size(); i++) {

            layoutList.get(i).setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The keyboard is hidden as soon as a page list starts moving.
                    if (SCROLL_STATE_TOUCH_SCROLL == scrollState || SCROLL_STATE_FLING == scrollState) {
                        // getCurrentFocus returns null when nothing in the activity has focus, and
                        // then there is no window token to hide the keyboard from.
                        View v = getActivity().getCurrentFocus();
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Turns one field description into rows on the given page. form_type chooses the widget
     * family, and for inputs and selects the code chooses the exact field; a type or code not
     * listed here adds nothing. Only JSONException from option parsing is caught, so a non-numeric
     * min or max still throws NumberFormatException out of createEditText.
     */
    private void addViewToPage(List<DinamicView> page, String name, String description, String min, String max, String require, String form_type, String regexp, String code, String form_option) {
        try {
            switch (form_type) {
                case "input":
                    // Every input row gets its own DinamicView whose note label shows the field's
                    // description. It is final because focus listeners below capture it.
                    final DinamicView dinamicView = new DinamicView(getContext());
                    dinamicView.getNoteLabel().setText(description);

                    switch (code) {
                        case "name":
                            // White label, and the name field configured through createEditText
                            // with the field's min, max, pattern and require flag.
                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), createEditText(nameEditText, min, max, dinamicView, regexp, require));
                            // IME next moves focus to the last name field. Returning true consumes
                            // every editor action, so the default handling never runs for this
                            // field.
                            nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                                        if (lastnameEditText != null) {
                                            lastnameEditText.requestFocus();
                                        }
                                    }
                                    return true;
                                }
                            });
                            break;

                        case "last_name":
                            // IME next on the last name hides the keyboard, opens the birth date
                            // picker by animating its layout height, then scrolls page1 to
                            // position 2. Returning false lets the default next action run as
                            // well; it moves focus forward, looking first for the view whose id
                            // was set just before, the date picker's button.
                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), createEditText(lastnameEditText, min, max, dinamicView, regexp, require));
                            lastnameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                                        if (datePicker != null) {

                                            // Set only when it differs, so repeated next presses
                                            // leave it as it is.
                                            if (lastnameEditText.getNextFocusForwardId() != datePicker.getEditButton().getId()) {
                                                lastnameEditText.setNextFocusForwardId(datePicker.getEditButton().getId());
                                            }

                                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                            // Marks the date picker open and measures it before
                                            // its height is animated up from 0.
                                            datePicker.setOpen(true);
                                            datePicker.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                            ValueAnimator va = ValueAnimator.ofInt(0, pickerHeight);
                                            int mDuration = 700; //in millis
                                            va.setDuration(mDuration);

                                            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    Integer value = (Integer) animation.getAnimatedValue();
                                                    datePicker.getPickerLayout().getLayoutParams().height = value.intValue();
                                                    datePicker.getPickerLayout().requestLayout();
                                                }
                                            });

                                            va.start();

                                            page1.invalidate();

                                            va.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    if (datePicker.getParent().getParent().getParent() instanceof DinamicView) {
                                                        DinamicView parent = (DinamicView) datePicker.getParent().getParent().getParent();
                                                        page1.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                page1.setSelection(2);
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animator) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {
                                                }
                                            });
                                        }
                                    }
                                    return false;
                                }
                            });
                            break;

                        // Birth country row. The picker copies nazioniList now, which is why
                        // onCreateView reads the country lists before createView runs.
                        case "bicountry":
                            String[] natArray = new String[nazioniList.size()];
                            nazioniList.toArray(natArray);
                            nationPicker = new CustomNumberPicker(getContext(), natArray);
                            // The row's note is shown only while the picker's button has focus.
                            nationPicker.getEditButton().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (hasFocus) {
                                        dinamicView.setNoteVisibility(View.VISIBLE);
                                    } else {
                                        dinamicView.setNoteVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                            nationPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!nationPicker.isOpen()) {
                                        nationPicker.pickerAnimation();
                                        nationPicker.setIsOpen(true);
                                    }
                                }
                            });
                            nationPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (nationPicker.isOpen()) {
                                        nationPicker.pickerAnimation();
                                        // The label comes from nazioniList at the selected index.
                                        nationPicker.getEditButton().setText(nazioniList.get(nationPicker.getPicker().getValue()));
                                        nationPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                                        // The Italy path depends on the label matching the literal
                                        // "Italia" exactly; any other label takes the foreign
                                        // path.
                                        if (nationPicker.getEditButton().getText().equals("Italia")) {
                                            // A country recorded before no longer holds; the
                                            // municipality confirm records Italy.
                                            biCountryCode = null;
                                            // Asks for the province list. For id 1 sendIntent
                                            // ignores its code argument and sends a get_data
                                            // request for italian_provinces with callback bicity,
                                            // and broadcastReceiverProvinces fills cityPicker when
                                            // the data arrive.
                                            sendIntent(1, "bicity");

                                            // Opens the still-empty province picker at once,
                                            // growing it to pickerHeight over 700 ms, then scrolls
                                            // page1 so position 5 is at the top.
                                            final ValueAnimator va = ValueAnimator.ofInt(0, pickerHeight);
                                            int mDuration = 700; //in millis
                                            va.setDuration(mDuration);

                                            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    Integer value = (Integer) animation.getAnimatedValue();
                                                    cityPicker.getPickerLayout().getLayoutParams().height = value.intValue();
                                                    cityPicker.getPickerLayout().requestLayout();
                                                }
                                            });

                                            va.start();
                                            cityPicker.setIsOpen(true);

                                            page1.invalidate();

                                            va.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    // This end callback scrolls without first checking
                                                    // the picker's parents.
                                                    page1.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            page1.setSelection(5);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animator) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {
                                                }
                                            });
                                        } else {
                                            // Foreign country: both birth place pickers are
                                            // greyed, reset and disabled. This needs the bicity
                                            // and bimunic rows to have been built already.
                                            disablePicker(cityPicker, cityTextView);
                                            disablePicker(municPicker, municTextView);

                                            // Id and label come from the same index of the
                                            // parallel lists, so a foreign birth country is
                                            // recorded here directly.
                                            biCountryCode = nazioniIdList.get(nationPicker.getPicker().getValue());
                                            biCountryName = nazioniList.get(nationPicker.getPicker().getValue());

                                            page1.setSelection(page1.getCount() - 1);
                                            // No municipality is needed on this path, so the
                                            // fiscal code is requested straight away.
                                            getCodFisIntent();
                                        }
                                        nationPicker.setIsOpen(false);
                                    }
                                }
                            });
                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), nationPicker);
                            break;

                        // Birth province row. Its label is anthracite and the picker grey because
                        // cityList is still empty when rows are built; broadcastReceiverProvinces
                        // fills and colours it later.
                        case "bicity":
                            cityTextView = createTextView(name, ContextCompat.getColor(getContext(), R.color.anthracite));
                            String[] cityArray = new String[cityList.size()];
                            cityList.toArray(cityArray);
                            cityPicker = new CustomNumberPicker(getContext(), cityArray);
                            cityPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text_grey);
                            createDataRow(page, dinamicView, cityTextView, cityPicker);
                            break;

                        // Birth municipality row, grey and empty until
                        // broadcastReceiverMunicipality fills it.
                        case "bimunic":
                            municTextView = createTextView(name, ContextCompat.getColor(getContext(), R.color.anthracite));
                            String[] municArray = new String[municList.size()];
                            municList.toArray(municArray);
                            municPicker = new CustomNumberPicker(getContext(), municArray);
                            municPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text_grey);
                            createDataRow(page, dinamicView, municTextView, municPicker);
                            break;

                        case "natnumber":
                            // Fiscal code row. Its field ends with a done action, and
                            // broadcastReceiverNatNumber supplies its text.
                            codiceFiscale = new CodiceFiscaleView(getContext());
                            codiceFiscale.getCodiceFiscale().setImeOptions(EditorInfo.IME_ACTION_DONE);
                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), codiceFiscale);
                            break;

                        case "email":
                            // Adds two rows, the email and its repeat. The repeat field is
                            // registered with the first row's DinamicView, so focusing it shows
                            // and hides the email row's note rather than its own.
                            mailEditText = createEditText(mailEditText, min, max, dinamicView, regexp, require);
                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), mailEditText);

                            final DinamicView dinamicViewRipetiMail = new DinamicView(getContext());
                            ripetiMailEditText = createEditText(ripetiMailEditText, min, max, dinamicView, regexp, require);
                            createDataRow(page, dinamicViewRipetiMail, createTextView("Ripeti " + name, ContextCompat.getColor(getContext(), R.color.white)), ripetiMailEditText);
                            break;

                        case "mobnumb":
                            // Phone field with the phone input type. IME next only hides the
                            // keyboard and returns false, so the default action still runs.
                            phoneNumberEditText = createEditTextPhoneNumber(phoneNumberEditText, min, max, dinamicView, regexp, require);
                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), phoneNumberEditText);
                            phoneNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    }
                                    return false;
                                }
                            });
                            break;

                        case "username":
                            // IME next chains username to nickname and nickname to password, and
                            // both listeners consume the action.
                            usernameEditText = createEditText(usernameEditText, min, max, dinamicView, regexp, require);
                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), usernameEditText);
                            usernameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                                        if (nicknameEditText != null) {
                                            nicknameEditText.requestFocus();
                                        }
                                    }
                                    return true;
                                }
                            });
                            break;

                        case "nickname":
                            nicknameEditText = createEditText(nicknameEditText, min, max, dinamicView, regexp, require);
                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), nicknameEditText);
                            nicknameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                                        if (passwordEditText != null) {
                                            passwordEditText.requestFocus();
                                        }
                                    }
                                    return true;
                                }
                            });
                            break;

                        case "secans":
                            // Security answer row. IME next points the focus-forward id at the
                            // limit picker's button, hides the keyboard, opens that picker by
                            // animating its height and scrolls page3 to its last row. Returning
                            // false lets the default action move focus to that button.
                            secureAnswerEditText = createEditText(secureAnswerEditText, min, max, dinamicView, regexp, require);
                            secureAnswerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                                        if (limitPicker != null) {

                                            if (secureAnswerEditText.getNextFocusForwardId() != limitPicker.getEditButton().getId()) {
                                                secureAnswerEditText.setNextFocusForwardId(limitPicker.getEditButton().getId());
                                            }

                                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                            ValueAnimator va = ValueAnimator.ofInt(0, pickerHeight);
                                            int mDuration = 700; //in millis
                                            va.setDuration(mDuration);

                                            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    Integer value = (Integer) animation.getAnimatedValue();
                                                    limitPicker.getPickerLayout().getLayoutParams().height = value.intValue();
                                                    limitPicker.getPickerLayout().requestLayout();
                                                }
                                            });

                                            va.start();
                                            limitPicker.setIsOpen(true);

                                            page3.invalidate();

                                            va.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    if (limitPicker.getParent().getParent().getParent() instanceof DinamicView) {
                                                        DinamicView parent = (DinamicView) limitPicker.getParent().getParent().getParent();
                                                        page3.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                page3.setSelection(page3.getCount() - 1);
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animator) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {
                                                }
                                            });
                                        }
                                    }
                                    return false;
                                }
                            });

                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), secureAnswerEditText);
                            break;

                        // Residence country row. Its confirm mirrors the birth country one, but on
                        // the Italy path it sets reCountryCode itself.
                        case "recountry":
                            String[] reNatArray = new String[nazioniList.size()];
                            nazioniList.toArray(reNatArray);
                            reNationPicker = new CustomNumberPicker(getContext(), reNatArray);
                            reNationPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!reNationPicker.isOpen()) {
                                        reNationPicker.pickerAnimation();
                                        reNationPicker.setIsOpen(true);
                                    }
                                }
                            });
                            reNationPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (reNationPicker.isOpen()) {
                                        reNationPicker.pickerAnimation();
                                        reNationPicker.getEditButton().setText(nazioniList.get(reNationPicker.getPicker().getValue()));
                                        reNationPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                                        if (reNationPicker.getEditButton().getText().equals("Italia")) {
                                            // Asks for provinces with callback recity;
                                            // broadcastReceiverReProvinces fills reCityPicker.
                                            sendIntent(3, "recity");
                                            // Set here directly, unlike the birth path.
                                            // getContentJsonRegistration sends province and
                                            // municipality only when this equals "1".
                                            reCountryCode = "1";

                                            final ValueAnimator va = ValueAnimator.ofInt(0, pickerHeight);
                                            int mDuration = 700; //in millis
                                            va.setDuration(mDuration);

                                            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    Integer value = (Integer) animation.getAnimatedValue();
                                                    reCityPicker.getPickerLayout().getLayoutParams().height = value.intValue();
                                                    reCityPicker.getPickerLayout().requestLayout();
                                                }
                                            });

                                            va.start();
                                            reCityPicker.setIsOpen(true);

                                            page4.invalidate();

                                            va.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    if (reCityPicker.getParent().getParent().getParent() instanceof DinamicView) {
                                                        DinamicView parent = (DinamicView) reCityPicker.getParent().getParent().getParent();
                                                        page4.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                page4.setSelection(1);
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animator) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {
                                                }
                                            });
                                        } else {
                                            // Foreign residence: greys the residence place
                                            // pickers, records id and label, scrolls page4 to
                                            // position 3 and moves focus to the address field.
                                            disablePicker(reCityPicker, reCityTextView);
                                            disablePicker(reMunicPicker, reMunicTextView);

                                            reCountryCode = nazioniIdList.get(reNationPicker.getPicker().getValue());
                                            reCountryName = nazioniList.get(reNationPicker.getPicker().getValue());

                                            page4.setSelection(3);
                                            addressEditText.requestFocus();
                                        }
                                        reNationPicker.setIsOpen(false);
                                    }
                                }
                            });
                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), reNationPicker);
                            break;

                        // Residence province row, grey and empty until
                        // broadcastReceiverReProvinces fills its picker.
                        case "recity":
                            reCityTextView = new TextView(getContext());
                            reCityTextView.setText(name);
                            reCityTextView.setTextSize(16);
                            reCityTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.anthracite));
                            reCityTextView.setTypeface(Typeface.DEFAULT_BOLD);

                            String[] reCityArray = new String[cityList.size()];
                            cityList.toArray(reCityArray);
                            reCityPicker = new CustomNumberPicker(getContext(), reCityArray);
                            reCityPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text_grey);
                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), reCityPicker);
                            break;

                        // Residence municipality row, filled later by
                        // broadcastReceiverReMunicipality.
                        case "remunic":
                            reMunicTextView = new TextView(getContext());
                            reMunicTextView.setText(name);
                            reMunicTextView.setTextSize(20);
                            reMunicTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.anthracite));
                            reMunicTextView.setTypeface(Typeface.DEFAULT_BOLD);

                            String[] reMunicArray = new String[municList.size()];
                            municList.toArray(reMunicArray);
                            reMunicPicker = new CustomNumberPicker(getContext(), reMunicArray);
                            reMunicPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text_grey);
                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), reMunicPicker);
                            break;

                        case "address1":
                            addressEditText = createEditText(addressEditText, min, max, dinamicView, regexp, require);
                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), addressEditText);
                            break;

                        case "zipcode":
                            zipcodeEditText = createEditText(zipcodeEditText, min, max, dinamicView, regexp, require);
                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), zipcodeEditText);
                            break;

                        // Street number field. IME next is set on it explicitly, moves focus to
                        // the zip code and consumes the action.
                        case "addnumber":
                            addnumberEditText = createEditText(addnumberEditText, min, max, dinamicView, regexp, require);
                            addnumberEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            addnumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                                        if (zipcodeEditText != null) {
                                            zipcodeEditText.requestFocus();
                                        }
                                    }
                                    return true;
                                }
                            });
                            createDataRow(page, dinamicView, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), addnumberEditText);
                            break;
                    }
                    break;

                // Date row. Its picker is assigned to datePicker, replacing any earlier date
                // field.
                case "date":
                    DinamicView dinamicViewDate = new DinamicView(getContext());
                    dinamicViewDate.getNoteLabel().setText(description);

                    datePicker = new CustomDatePicker(getContext());
                    createDataRow(page, dinamicViewDate, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), datePicker);
                    break;

                case "select":
                    final DinamicView dinamicViewSelect = new DinamicView(getContext());
                    dinamicViewSelect.getNoteLabel().setText(description);

                    switch (code) {
                        // Sex selector with fixed button labels. Its isMaleIsOpen state is read
                        // when the fiscal code request and the registration are built.
                        case "sex":
                            select = new CustomSelect(getContext());
                            select.setMaleButtonText("UOMO");
                            select.setFemaleButtonText("DONNA");
                            select.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (hasFocus) {
                                        dinamicViewSelect.setNoteVisibility(View.VISIBLE);
                                    } else {
                                        dinamicViewSelect.setNoteVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                            createDataRow(page, dinamicViewSelect, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), select);
                            break;

                        case "secque":
                            // Options come from the form_option JSON, sorted by numeric id. Labels
                            // go to a local list captured by the confirm handler, and ids go to
                            // secureQuestionIdList at the same index.
                            JSONArray dataSecque = getFormOptionList(form_option);
                            final List<String> secureQuestionList = new ArrayList<>();
                            secureQuestionList.clear();
                            secureQuestionIdList.clear();
                            for (int i = 0; i < dataSecque.length(); i++) {
                                secureQuestionList.add(dataSecque.getJSONObject(i).getString("name"));
                                secureQuestionIdList.add(dataSecque.getJSONObject(i).getString("id"));
                            }
                            String[] secureQuestionArray = new String[secureQuestionList.size()];
                            secureQuestionList.toArray(secureQuestionArray);

                            secureQuestionPicker = new CustomNumberPicker(getContext(), secureQuestionArray);
                            secureQuestionPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!secureQuestionPicker.isOpen()) {
                                        secureQuestionPicker.pickerAnimation();
                                        secureQuestionPicker.setIsOpen(true);
                                    }
                                }
                            });
                            secureQuestionPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (secureQuestionPicker.isOpen()) {
                                        secureQuestionPicker.pickerAnimation();
                                        secureQuestionPicker.getEditButton().setText(secureQuestionList.get(secureQuestionPicker.getPicker().getValue()));
                                        secureQuestionPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                                        // Stores the id, not the label, of the chosen question.
                                        secque = secureQuestionIdList.get(secureQuestionPicker.getPicker().getValue());
                                        secureQuestionPicker.setIsOpen(false);
                                    }
                                }
                            });
                            createDataRow(page, dinamicViewSelect, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), secureQuestionPicker);
                            break;
                    }
                    break;

                case "select_limit":
                    DinamicView dinamicViewLimit = new DinamicView(getContext());
                    dinamicViewLimit.getNoteLabel().setText(description);

                    // Limit options, built like the security questions: labels in limitList and
                    // ids in limitIdList, by index.
                    final JSONArray dataLimit = getFormOptionList(form_option);
                    final List<String> limitList = new ArrayList<>();
                    limitList.clear();
                    limitIdList.clear();
                    for (int i = 0; i < dataLimit.length(); i++) {
                        limitList.add(dataLimit.getJSONObject(i).getString("name"));
                        limitIdList.add(dataLimit.getJSONObject(i).getString("id"));
                    }
                    String[] limitArray = new String[limitList.size()];
                    limitList.toArray(limitArray);

                    limitPicker = new CustomNumberPicker(getContext(), limitArray);
                    limitPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!limitPicker.isOpen()) {
                                limitPicker.pickerAnimation();
                                limitPicker.setIsOpen(true);
                            }
                        }
                    });
                    limitPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (limitPicker.isOpen()) {
                                limitPicker.pickerAnimation();
                                limitPicker.getEditButton().setText(limitList.get(limitPicker.getPicker().getValue()));
                                limitPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                                // Stores the chosen limit's id for the payload.
                                wlimit = limitIdList.get(limitPicker.getPicker().getValue());
                                limitPicker.setIsOpen(false);
                            }
                        }
                    });
                    createDataRow(page, dinamicViewLimit, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), limitPicker);
                    break;

                // The password form type adds two rows, the password and its repeat, each with its
                // own DinamicView and masked text.
                case "password":
                    DinamicView dinamicViewPassword = new DinamicView(getContext());
                    dinamicViewPassword.getNoteLabel().setText(description);

                    passwordEditText = createEditText(passwordEditText, min, max, dinamicViewPassword, regexp, require);
                    // Replaces the input type that createEditText set, and the transformation
                    // method masks the characters.
                    passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                                if (ripetiPasswordEditText != null) {
                                    ripetiPasswordEditText.requestFocus();
                                    // Also scrolls page3 so that position 3 is at the top.
                                    page3.setSelection(3);
                                }
                            }
                            return true;
                        }
                    });
                    createDataRow(page, dinamicViewPassword, createTextView(name, ContextCompat.getColor(getContext(), R.color.white)), passwordEditText);

                    final DinamicView dinamicViewRipetiPassword = new DinamicView(getContext());
                    ripetiPasswordEditText = createEditText(ripetiPasswordEditText, min, max, dinamicViewRipetiPassword, regexp, require);
                    ripetiPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ripetiPasswordEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    ripetiPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // IME next on the repeat opens the security question picker the same way the
                    // other picker openers do and scrolls page3 to position 4. Returning false
                    // lets focus move on to the picker's button.
                    ripetiPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                                if (secureQuestionPicker != null) {

                                    if (ripetiPasswordEditText.getNextFocusForwardId() != secureQuestionPicker.getEditButton().getId()) {
                                        ripetiPasswordEditText.setNextFocusForwardId(secureQuestionPicker.getEditButton().getId());
                                    }

                                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                    ValueAnimator va = ValueAnimator.ofInt(0, pickerHeight);
                                    int mDuration = 700; //in millis
                                    va.setDuration(mDuration);

                                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            Integer value = (Integer) animation.getAnimatedValue();
                                            secureQuestionPicker.getPickerLayout().getLayoutParams().height = value.intValue();
                                            secureQuestionPicker.getPickerLayout().requestLayout();
                                        }
                                    });

                                    va.start();
                                    secureQuestionPicker.setIsOpen(true);

                                    page3.invalidate();

                                    va.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            if (secureQuestionPicker.getParent().getParent().getParent() instanceof DinamicView) {
                                                DinamicView parent = (DinamicView) secureQuestionPicker.getParent().getParent().getParent();
                                                page3.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        page3.setSelection(4);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {
                                        }
                                    });
                                }
                            }
                            return false;
                        }
                    });
                    createDataRow(page, dinamicViewRipetiPassword, createTextView("Ripeti " + name, ContextCompat.getColor(getContext(), R.color.white)), ripetiPasswordEditText);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds page 5 locally. The rows are, in order: a note-only row at position 0, then type,
     * number, issuer, issue date, expiry date and issue place at positions 1 to 6. The
     * setSelection calls on page5 use these positions.
     */
    private void createDocumentPage() {

        final DinamicView dinamicView = new DinamicView(getContext());
        dinamicView.getNoteLabel().setText(getString(R.string.document_note));
        dinamicView.setNoteVisibility(View.VISIBLE);
        // The note row is added first; its body is collapsed further down so only the note shows.
        dinamicList5.add(dinamicView);

        // issuerList is empty at this point, so the issuer picker starts with no entries;
        // createIssuerPicker refills it after a type is confirmed.
        issuerArray = new String[issuerList.size()];
        issuerList.toArray(issuerArray);
        issuerPicker = new CustomNumberPicker(getContext(), issuerArray);
        issuerPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text_grey);

        createDocumentPicker();

        // Number and place fields use fixed bounds of 1 and 50 ems, no pattern and an empty
        // require flag, so checkFiled gives them the plain border whatever they hold. Their rule
        // points at the note row, so focusing either one shows the document note.
        documentNumberEditText = createEditText(documentNumberEditText, "1", "50", dinamicView, "", "");
        documentNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME next hides the keyboard and opens the issuer picker through its own
                // animation, not through a height animator.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    if (issuerPicker != null) {

                        if (documentNumberEditText.getNextFocusForwardId() != issuerPicker.getEditButton().getId()) {
                            documentNumberEditText.setNextFocusForwardId(issuerPicker.getEditButton().getId());
                        }

                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        issuerPicker.pickerAnimation();
                        issuerPicker.setIsOpen(true);
                    }
                }
                return false;
            }
        });

        issuePlaceEditText = createEditText(issuePlaceEditText, "1", "50", dinamicView, "", "");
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

        // Issue date confirm: writes the date label, closes this picker, opens the expiry picker
        // by animating its height, and scrolls page5 so position 3, the issuer row, is at the top.
        documentFromPicker = new CustomDatePicker(getContext());
        documentFromPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (documentFromPicker.isOpen()) {
                    documentFromPicker.pickerAnimation();
                    showDate(documentFromPicker.getPicker().getYear(), documentFromPicker.getPicker().getMonth(), documentFromPicker.getPicker().getDayOfMonth(), documentFromPicker);
                    documentFromPicker.setOpen(false);

                    ValueAnimator va = ValueAnimator.ofInt(0, pickerHeight);
                    int mDuration = 700; //in millis
                    va.setDuration(mDuration);

                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            documentToPicker.getPickerLayout().getLayoutParams().height = value.intValue();
                            documentToPicker.getPickerLayout().requestLayout();
                        }
                    });

                    va.start();
                    documentToPicker.setOpen(true);

                    page5.invalidate();

                    va.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (documentToPicker.getParent().getParent().getParent() instanceof DinamicView) {
                                DinamicView parent = (DinamicView) documentToPicker.getParent().getParent().getParent();
                                page5.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        page5.setSelection(3);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                }
            }
        });

        documentToPicker = new CustomDatePicker(getContext());
        // Expiry confirm: writes the label, closes the picker, scrolls to the last row and focuses
        // the issue place field.
        documentToPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (documentToPicker.isOpen()) {
                    documentToPicker.pickerAnimation();
                    showDate(documentToPicker.getPicker().getYear(), documentToPicker.getPicker().getMonth(), documentToPicker.getPicker().getDayOfMonth(), documentToPicker);
                    documentToPicker.setOpen(false);
                    page5.setSelection(page5.getCount() - 1);
                    issuePlaceEditText.requestFocus();
                }
            }
        });

        // These label texts are fixed in code. createTextView sizes them by length: "Numero
        // documento", at 16 characters, gets 12sp, and "Tipo documento", at 14, gets 14sp.
        createDataRow(dinamicList5, new DinamicView(getContext()), createTextView("Tipo documento", ContextCompat.getColor(getContext(), R.color.white)), documentPicker);
        createDataRow(dinamicList5, new DinamicView(getContext()), createTextView("Numero documento", ContextCompat.getColor(getContext(), R.color.white)), documentNumberEditText);
        createDataRow(dinamicList5, new DinamicView(getContext()), createTextView("Emesso da", ContextCompat.getColor(getContext(), R.color.white)), issuerPicker);
        createDataRow(dinamicList5, new DinamicView(getContext()), createTextView("Data rilascio", ContextCompat.getColor(getContext(), R.color.white)), documentFromPicker);
        createDataRow(dinamicList5, new DinamicView(getContext()), createTextView("Data scadenza", ContextCompat.getColor(getContext(), R.color.white)), documentToPicker);
        createDataRow(dinamicList5, new DinamicView(getContext()), createTextView("Luogo rilascio", ContextCompat.getColor(getContext(), R.color.white)), issuePlaceEditText);

        // Collapses the first row's body so only its note shows.
        dinamicList5.get(0).getBodyLayout().getLayoutParams().height = 0;

        // Starts at 1 so the note row keeps its note; the note area of every field row is
        // collapsed.
        for (int i = 1; i < dinamicList5.size(); i++) {
            dinamicList5.get(i).getNoteLayout().getLayoutParams().height = 0;
        }
    }

    /**
     * Builds page 6 locally: an optional bonus code row followed by five consent rows.
     */
    private void createPrivacyPage() {

        DinamicView dinamicView = new DinamicView(getContext());
        dinamicView.getNoteLabel().getLayoutParams().height = 0;

        // Bounds of 0 to 50 ems, no pattern and an empty require flag, so checkFiled never marks
        // the bonus field invalid.
        bonusCodeEditText = createEditText(bonusCodeEditText, "0", "50", dinamicView, "", "");
        bonusCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        privacyContratto = new PrivacyView(getContext());
        privacyCondizioni = new PrivacyView(getContext());
        privacyInformativa = new PrivacyView(getContext());
        privacyComunicazioni = new PrivacyView(getContext());
        privacyCookie = new PrivacyView(getContext());

        privacyContratto.setTitleText(getString(R.string.agreement));
        privacyContratto.setDescriptionText(getString(R.string.privacy_contratto));

        privacyCondizioni.setTitleText(getString(R.string.terms_conditions));
        privacyCondizioni.setDescriptionText(getString(R.string.privacy_condizioni));

        privacyInformativa.setTitleText(getString(R.string.info_privacy));
        privacyInformativa.setDescriptionText(getString(R.string.privacy_informativa));

        // Called only on the communications row. getContentJsonRegistration reads three entries
        // from that row's getCheckBoxGdpr list.
        privacyComunicazioni.isGdpr();
        privacyComunicazioni.setTitleText(getString(R.string.communications));
        privacyComunicazioni.setDescriptionText(getString(R.string.privacy_comunicazioni));

        privacyCookie.setTitleText(getString(R.string.cookie));
        privacyCookie.setDescriptionText(getString(R.string.privacy_cookie));
        // The cookie row's select is collapsed to zero height.
        privacyCookie.getSelectLayout().getLayoutParams().height = 0;

        createDataRow(dinamicList6, dinamicView, createTextView("Codice bonus", ContextCompat.getColor(getContext(), R.color.white)), bonusCodeEditText);
        createPrivacyDataRow(dinamicList6, new DinamicView(getContext()), privacyContratto);
        createPrivacyDataRow(dinamicList6, new DinamicView(getContext()), privacyCondizioni);
        createPrivacyDataRow(dinamicList6, new DinamicView(getContext()), privacyInformativa);
        createPrivacyDataRow(dinamicList6, new DinamicView(getContext()), privacyComunicazioni);
        createPrivacyDataRow(dinamicList6, new DinamicView(getContext()), privacyCookie);

        // Collapses the note area of every row on this page.
        for (int i = 0; i < dinamicList6.size(); i++) {
            dinamicList6.get(i).getNoteLayout().getLayoutParams().height = 0;
        }
    }

    /**
     * Builds the document type picker from documentList. Confirming shows the label, rebuilds the
     * issuers for the type's id through chooseIssuer, records documentType, scrolls to the type
     * row and focuses the number field.
     */
    private void createDocumentPicker() {
        final String[] documentArray = new String[documentList.size()];
        documentList.toArray(documentArray);
        documentPicker = new CustomNumberPicker(getContext(), documentArray);
        documentPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!documentPicker.isOpen()) {
                    documentPicker.pickerAnimation();
                    documentPicker.setIsOpen(true);
                }
            }
        });
        documentPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (documentPicker.isOpen()) {
                    documentPicker.pickerAnimation();
                    documentPicker.getEditButton().setText(documentList.get(documentPicker.getPicker().getValue()));
                    documentPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                    // chooseIssuer reads jsonDocument and rebinds the issuer picker before
                    // documentType is stored; both use the same selected index.
                    chooseIssuer(documentIdList.get(documentPicker.getPicker().getValue()));

                    documentPicker.setIsOpen(false);
                    documentType = documentIdList.get(documentPicker.getPicker().getValue());
                    page5.setSelection(1);
                    documentNumberEditText.requestFocus();
                }
            }
        });
    }

    /**
     * Rebinds the issuer picker to the current issuerList, dropping the issuer chosen for the type
     * before; with no issuer its button stays disabled. Confirming an issuer stores its id and
     * opens the issue-date picker.
     */
    private void createIssuerPicker() {

        issuerArray = new String[issuerList.size()];
        issuerList.toArray(issuerArray);

        issuedBy = null;
        issuerPicker.getEditButton().setText(R.string.choose_option);
        // The old names are taken away while the range changes to the new list's length.
        issuerPicker.getPicker().setDisplayedValues(null);
        // The button is enabled only when the type has at least one issuer. With none, the method
        // returns here and the picker keeps no displayed values.
        issuerPicker.getEditButton().setEnabled(issuerArray.length > 0);
        if (issuerArray.length == 0)
            return;
        issuerPicker.getPicker().setMinValue(0);
        // For three issuers the range becomes 0 to 2.
        issuerPicker.getPicker().setMaxValue(issuerArray.length - 1);
        issuerPicker.getPicker().setDisplayedValues(issuerArray);
        issuerPicker.getPicker().setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int i, int i1) {
                picker.setValue(i1);
            }
        });
        issuerPicker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text);
        cityTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        issuerPicker.setDividerColor(issuerPicker.getPicker(), getResources().getColor(R.color.GoldColor));
        issuerPicker.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!issuerPicker.isOpen()) {
                    issuerPicker.pickerAnimation();
                    issuerPicker.setIsOpen(true);
                }
            }
        });
        // Confirming stores the issuer id from issuerIdList at the same index used for the label,
        // then opens the issue date picker with the height animation and scrolls page5 to position
        // 3.
        issuerPicker.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (issuerPicker.isOpen()) {
                    issuerPicker.pickerAnimation();
                    issuerPicker.getEditButton().setText(issuerArray[issuerPicker.getPicker().getValue()]);
                    issuerPicker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    issuerPicker.setIsOpen(false);
                    issuedBy = issuerIdList.get(issuerPicker.getPicker().getValue());

                    ValueAnimator va = ValueAnimator.ofInt(0, pickerHeight);
                    int mDuration = 700; //in millis
                    va.setDuration(mDuration);

                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            documentFromPicker.getPickerLayout().getLayoutParams().height = value.intValue();
                            documentFromPicker.getPickerLayout().requestLayout();
                        }
                    });

                    va.start();
                    documentFromPicker.setOpen(true);

                    page5.invalidate();

                    va.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (documentFromPicker.getParent().getParent().getParent() instanceof DinamicView) {
                                DinamicView parent = (DinamicView) documentFromPicker.getParent().getParent().getParent();
                                page5.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        page5.setSelection(3);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Resets a place picker: grey border and label, the choose-option text, button disabled, and
     * closed through its animation if it was open.
     */
    private void disablePicker(CustomNumberPicker picker, TextView textview) {
        picker.getEditButton().setBackgroundResource(R.drawable.rounded_border_edit_text_grey);
        textview.setTextColor(ContextCompat.getColor(getContext(), R.color.anthracite));
        picker.getEditButton().setText(getString(R.string.choose_option));
        picker.getEditButton().setTextColor(ContextCompat.getColor(getContext(), R.color.anthracite));
        picker.getEditButton().setEnabled(false);
        if (picker.isOpen()) {
            picker.pickerAnimation();
        }
    }

    /**
     * Configures an existing EditText as a centred, single-line field without suggestions and
     * records its rule. min and max are parsed as integers and become the min and max ems, which
     * checkFiled also uses as character-length bounds. A non-numeric value throws
     * NumberFormatException, and configuring the same field again replaces its map entry.
     */
    private EditText createEditText(EditText editText, String min, String max, DinamicView dinamicView, String regex, String require) {
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setMinEms(Integer.parseInt(min));
        editText.setMaxEms(Integer.parseInt(max));
        editText.setBackgroundResource(R.drawable.rounded_border_edit_text);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editText.setSingleLine(true);
        // Callers that need another input type, such as the password fields, set it after this
        // call.
        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        editText.setTextIsSelectable(false);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // The rule keeps require and regex as given; checkFiled treats only a require of "1" as
        // required.
        infoEditTextMap.put(editText, new InfoEditText(require, regex, dinamicView));
        editText.setOnFocusChangeListener(this);
        return editText;
    }

    /**
     * Same set-up as createEditText, except for the phone input type.
     */
    private EditText createEditTextPhoneNumber(EditText editText, String min, String max, DinamicView dinamicView, String regex, String require) {
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setMinEms(Integer.parseInt(min));
        editText.setMaxEms(Integer.parseInt(max));
        editText.setBackgroundResource(R.drawable.rounded_border_edit_text);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        editText.setTextIsSelectable(false);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        infoEditTextMap.put(editText, new InfoEditText(require, regex, dinamicView));
        editText.setOnFocusChangeListener(this);
        return editText;
    }

    /**
     * Row label. Text longer than 15 characters is drawn at 12sp, otherwise at 14sp, bold, in the
     * given colour.
     */
    private TextView createTextView(String name, int color) {
        TextView textView = new TextView(getContext());
        textView.setText(name);
        if (textView.getText().length() > 15) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        textView.setTextColor(color);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        return textView;
    }

    /**
     * Adds label and control to the row's body and appends the row to the page, so the order of
     * calls is the order of rows. Rows are built while onCreateView runs, before the root is laid
     * out, so view.getWidth() is 0 and both fixed widths are 0. In a horizontal LinearLayout the
     * weights .7 and 1.3 then give the label 7/20 and the control 13/20.
     */
    private void createDataRow(List<DinamicView> page, DinamicView dinamicView, TextView textview, View customview) {
        dinamicView.getBodyLayout().addView(textview);
        dinamicView.getBodyLayout().addView(customview);
        textview.setLayoutParams(new LinearLayout.LayoutParams(view.getWidth() / 3, LinearLayout.LayoutParams.WRAP_CONTENT, .7f));
        customview.setLayoutParams(new LinearLayout.LayoutParams(view.getWidth() / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT, 1.3f));
        textview.setGravity(Gravity.CENTER_VERTICAL);
        page.add(dinamicView);
    }

    /**
     * Consent rows take the full body width.
     */
    private void createPrivacyDataRow(List<DinamicView> page, DinamicView dinamicView, View customview) {
        dinamicView.getBodyLayout().addView(customview);
        customview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
        page.add(dinamicView);
    }

    /**
     * Turns a form_option JSON object into an array of {id, name} objects sorted by numeric id,
     * skipping values that are not objects. For
     * {"a":{"id":"3","name":"X"},"b":{"id":"1","name":"Y"}} it returns Y, then X. On a JSON error
     * it returns what had been collected, unsorted, or an empty array.
     */
    private JSONArray getFormOptionList(String formOption) {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonFormOption = new JSONObject(formOption);
            Iterator keys = jsonFormOption.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (jsonFormOption.get(key) instanceof JSONObject) {
                    JSONObject object = new JSONObject();
                    object.put("id", ((JSONObject) jsonFormOption.get(key)).getString("id"));
                    object.put("name", ((JSONObject) jsonFormOption.get(key)).getString("name"));
                    jsonArray.put(object);
                }
            }
            jsonArray = getSortedList(jsonArray, "id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Builds the same sorted id and name array as getFormOptionList.
     */
    public JSONArray useFormOption(String formOption) {
        JSONArray jsonFormOptionArray = new JSONArray();
        try {
            JSONObject jsonFormOption = new JSONObject(formOption);
            Iterator keys = jsonFormOption.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (jsonFormOption.get(key) instanceof JSONObject) {
                    JSONObject object = new JSONObject();
                    object.put("id", ((JSONObject) jsonFormOption.get(key)).getString("id"));
                    object.put("name", ((JSONObject) jsonFormOption.get(key)).getString("name"));
                    jsonFormOptionArray.put(object);
                }
            }
            jsonFormOptionArray = getSortedList(jsonFormOptionArray, "id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonFormOptionArray;
    }

    /**
     * Flattens one JSON page. Each object under details becomes a field with ten string keys, and
     * its sort value is zero-padded to two digits; the result is sorted by sort. Only
     * JSONException is caught, so a sort value that is not an integer throws NumberFormatException
     * from parseInt.
     */
    JSONArray pageRegistration(final JSONObject pageRegistrazione) {

        JSONArray pagina = new JSONArray();
        try {
            // Removes each carriage-return line-feed pair from the serialized page before parsing
            // it again.
            JSONObject pageNoN = new JSONObject(pageRegistrazione.toString().replaceAll("\\r\\n", ""));
            JSONObject page = pageNoN.getJSONObject("details");
            Iterator keys = page.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (page.get(key) instanceof JSONObject) {
                    String sort = ((JSONObject) page.get(key)).getString("sort");

                    int value = Integer.parseInt(sort);
                    int padding = 2;
                    // Padding gives 7 → "07" and 12 → "12". getSortedList reads sort with getInt,
                    // so the padded text sorts the same as the number.
                    String paddedString = String.format("%0" + padding + "d", value);

                    JSONObject object = new JSONObject();
                    object.put("name", ((JSONObject) page.get(key)).getString("name"));
                    object.put("sort", paddedString);
                    object.put("description", ((JSONObject) page.get(key)).getString("description"));
                    object.put("code", ((JSONObject) page.get(key)).getString("code"));
                    object.put("min", ((JSONObject) page.get(key)).getString("min"));
                    object.put("max", ((JSONObject) page.get(key)).getString("max"));
                    object.put("require", ((JSONObject) page.get(key)).getString("require"));
                    object.put("form_type", ((JSONObject) page.get(key)).getString("form_type"));
                    object.put("regexp", ((JSONObject) page.get(key)).getString("regexp"));
                    object.put("form_option", ((JSONObject) page.get(key)).getString("form_option"));
                    pagina.put(object);
                }
            }

            pagina = getSortedList(pagina, "sort");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pagina;
    }

    /**
     * Returns a new array of the objects sorted ascending by the integer value of param. getInt
     * also accepts numeric strings, so ids "10" and "9" sort as 9, then 10, and Collections.sort
     * keeps equal values in input order. If an element is not an object the result is null, and a
     * pair whose value cannot be read as an integer compares as equal.
     */
    public static JSONArray getSortedList(JSONArray dataArray, final String param) {
        JSONArray sortedJsonList = null;
        try {
            List<JSONObject> jsonValues = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                jsonValues.add(dataArray.getJSONObject(i));
            }
            Collections.sort(jsonValues, new Comparator<JSONObject>() {

                @Override
                public int compare(JSONObject a, JSONObject b) {
                    try {
                        int valA = a.getInt("" + param);
                        int valB = b.getInt("" + param);
                        if (valA > valB) {
                            return 1;
                        } else if (valA < valB) {
                            return -1;
                        }
                        return 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return 0;
                    }
                }

                @Override
                public boolean equals(Object object) {
                    return false;
                }
            });
            sortedJsonList = new JSONArray(jsonValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sortedJsonList;
    }

    /**
     * Parses the province data held by HelperClass, expecting content.italian_provinces as an
     * array of objects with name and province_code, and refills cityList and cityCodeList in that
     * order. It returns the names, or null if parsing fails; the lists are cleared first, so after
     * a failure they are empty or only partly filled.
     */
    public String[] codeProvinces() {
        cityList.clear();
        cityCodeList.clear();
        String[] provinceArray = null;
        try {
            JSONObject provincesArray = new JSONObject(HelperClass.getItalianProvinces());
            JSONObject content = provincesArray.getJSONObject("content");
            italianProvinces = content.getJSONArray("italian_provinces");

            for (int i = 0; i < italianProvinces.length(); i++) {
                cityList.add(italianProvinces.getJSONObject(i).getString("name"));
                cityCodeList.add(italianProvinces.getJSONObject(i).getString("province_code"));
            }

            provinceArray = new String[cityList.size()];
            cityList.toArray(provinceArray);

            String[] cityCodeArray = new String[cityCodeList.size()];
            cityCodeList.toArray(cityCodeArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return provinceArray;
    }

    /**
     * Parses the municipality data held by HelperClass from content.municipality and refills
     * municList with the names. municList is cleared only after the array has been read, so a
     * failure before that keeps the earlier names; the return is null on failure.
     */
    public String[] codeMunicipality() {
        String[] municArray = null;
        try {
            JSONObject municipalityArray = new JSONObject(HelperClass.getMunicipality());
            JSONObject content = municipalityArray.getJSONObject("content");
            munic = content.getJSONArray("municipality");

            municList.clear();
            for (int i = 0; i < munic.length(); i++) {
                municList.add(munic.getJSONObject(i).getString("name"));
            }

            municArray = new String[municList.size()];
            municList.toArray(municArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return municArray;
    }

    /**
     * Sends a request to the app's own package as a "customService" broadcast. id picks the
     * message and its extra key: 0 is the registration page, 1 and 3 the province list for birth
     * or residence, and 2 and 4 the municipalities of the given province code for birth or
     * residence.
     */
    private void sendIntent(int id, String code) {
        Intent intentCustom = null;
        String registration = null;
        String to = null;

        if (id == 0) {
            registration = getRegistration();
            to = "registration";

        } else if (id == 1) {
            registration = getBicity("bicity");
            to = "bicity";

        } else if (id == 2) {
            registration = getMunicipality(code, "bimunic");
            to = "bimunic";

        } else if (id == 3) {
            registration = getBicity("recity");
            to = "recity";

        } else if (id == 4) {
            registration = getMunicipality(code, "remunic");
            to = "remunic";
        }

        intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra(to, registration);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra(to);
    }

    /**
     * Request to open the registration page: action goto, token and domain from HelperClass, empty
     * content and callback registration.
     */
    public String getRegistration() {
        JSONObject jsonMain = new JSONObject();
        String msg = "";
        try {
            jsonMain.put("action", "goto");
            jsonMain.put("token", HelperClass.getToken());
            jsonMain.put("page", "fe_user_player_insert");
            jsonMain.put("content", "");
            jsonMain.put("message_id", "mobile");
            jsonMain.put("domain", HelperClass.getServerDomain());
            jsonMain.put("callback_id", "registration");
            msg = jsonMain.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * get_data request for the province list. content is [{"data":"","type":"italian_provinces"}],
     * and callback_id tags the request with the caller's value, bicity or recity.
     */
    public String getBicity(String callback) {
        JSONObject jsonMain = new JSONObject();
        JSONObject jsonSub = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        String msg = "";
        try {
            jsonSub.put("data", "");
            jsonSub.put("type", "italian_provinces");
            jsonArray.put(jsonSub);

            jsonMain.put("action", "get_data");
            jsonMain.put("token", HelperClass.getToken());
            jsonMain.put("page", "fe_user_player_insert");
            jsonMain.put("content", jsonArray);
            jsonMain.put("message_id", "mobile");
            jsonMain.put("domain", HelperClass.getServerDomain());
            jsonMain.put("callback_id", callback);
            msg = jsonMain.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * get_data request for municipalities. content is [{"data":{"code":<province
     * code>},"type":"municipality"}], tagged bimunic or remunic.
     */
    public String getMunicipality(String bicity, String callback) {
        JSONObject jsonMain = new JSONObject();
        JSONObject jsonSub = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonData = new JSONObject();
        String msg = "";
        try {
            jsonData.put("code", bicity);
            jsonSub.put("data", jsonData);
            jsonSub.put("type", "municipality");
            jsonArray.put(jsonSub);

            jsonMain.put("action", "get_data");
            jsonMain.put("token", HelperClass.getToken());
            jsonMain.put("page", "fe_user_player_insert");
            jsonMain.put("content", jsonArray);
            jsonMain.put("message_id", "mobile");
            jsonMain.put("domain", HelperClass.getServerDomain());
            jsonMain.put("callback_id", callback);
            msg = jsonMain.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Starts the enter animation before calling super.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        enterAnimation();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Slides the root down from viewHeight pixels above its place to 0 while fading it from
     * transparent to opaque, both over 300 ms. With a 1200 px container it starts at -1200.
     */
    private void enterAnimation() {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationY", -viewHeight, 0f);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());

        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animation, animationAlpha);
        animatorSet.start();
    }

    /**
     * Sends the fiscal code request as a "customService" broadcast under the extra key
     * "natnumber", carrying the data from getContentJsonCodFis. broadcastReceiverNatNumber writes
     * a "natnumber" result into the field.
     */
    public void getCodFisIntent() {

        JSONObject jsonMain = new JSONObject();
        String msg = "";

        try {
            jsonMain.put("action", "get_data");
            jsonMain.put("token", HelperClass.getToken());
            jsonMain.put("page", "fe_user_player_insert");
            jsonMain.put("content", getContentJsonCodFis());
            jsonMain.put("message_id", "mobile");
            jsonMain.put("domain", HelperClass.getServerDomain());
            jsonMain.put("callback_id", "natnumber");
            msg = jsonMain.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("natnumber", msg);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("natnumber");
    }

    /**
     * Collects what the fiscal code request needs from the page 0 fields as they stand at call
     * time. select, municPicker, datePicker and the name fields must already be built. bimunic is
     * the municipality label and bicountry the recorded biCountryCode.
     */
    public JSONArray getContentJsonCodFis() {

        String sesso;
        String bimunic = "";

        // The selector's state picks one of two codes; getContentJsonRegistration makes the same
        // choice.
        if (select.isMaleIsOpen()) {
            sesso = "2";
        } else {
            sesso = "3";
        }

        JSONArray jsonArrayList = new JSONArray();
        JSONObject jsonData = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            if (!municPicker.getEditButton().getText().toString().equals("") && municPicker.getEditButton().getText().toString() != null && !municPicker.getEditButton().getText().toString().equals(null)) {
                bimunic = municPicker.getEditButton().getText().toString();
            }

            jsonData.put("last_name", lastnameEditText.getText().toString());
            jsonData.put("name", nameEditText.getText().toString());
            jsonData.put("bimunic", bimunic);
            // birthdate is formatted by getFormattedDate, for example "1990-03-05 00:00:00".
            jsonData.put("birthdate", getFormattedDate(datePicker));
            jsonData.put("sex", sesso);
            jsonData.put("bicountry", biCountryCode);

            jsonObject.put("data", jsonData);
            jsonObject.put("type", "get_nat_number");
            jsonArrayList.put(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArrayList;
    }

    /**
     * Lists the document types. Every key whose value is an object becomes an id paired with that
     * object's name; the pairs are sorted by numeric id and copied into documentList and
     * documentIdList at matching indexes. Any exception is caught and printed, leaving the lists
     * filled as far as they got.
     */
    public void buildDocument(JSONObject jsonText, int spinnerPosition) {
        try {
            JSONArray jsonArray = new JSONArray();
            Iterator keys = jsonText.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (jsonText.get(key) instanceof JSONObject) {
                    JSONObject object = new JSONObject();
                    object.put("id", key);
                    object.put("name", ((JSONObject) jsonText.get(key)).getString("name"));
                    jsonArray.put(object);
                }
            }
            jsonArray = getSortedList(jsonArray, "id");

            documentList.clear();
            documentIdList.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                documentList.add(jsonArray.getJSONObject(i).getString("name"));
                documentIdList.add(jsonArray.getJSONObject(i).getString("id"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds issuerList and issuerIdList for the document type keyed by id. It copies that
     * type's issuer object, turns each issuer entry into an id and name, sorts them by numeric id
     * and fills both lists in that order.
     */
    private void chooseIssuer(String id) {
        try {
            Iterator keys = jsonDocument.keys();
            issuerList.clear();
            issuerIdList.clear();

            JSONObject jsonIssuerObj = new JSONObject();

            // Keys in a JSONObject are unique, so at most one type matches id.
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (jsonDocument.get(key) instanceof JSONObject) {
                    if (key.equals(id)) {
                        jsonIssuerObj.put("issuer", ((JSONObject) jsonDocument.get(key)).getJSONObject("issuer"));
                    }
                }
            }

            // If no key matched, this lookup throws. The catch then leaves issuerList and
            // issuerIdList empty, cleared above, and the picker below offers no issuer.
            JSONObject jsonArrayIssuer = new JSONObject(jsonIssuerObj.toString());
            JSONObject jsonIssuer = jsonArrayIssuer.getJSONObject("issuer");

            // Issuer keys become the ids, each paired with its name.
            keys = jsonIssuer.keys();

            JSONArray jsonArray = new JSONArray();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (jsonIssuer.get(key) instanceof JSONObject) {
                    JSONObject object = new JSONObject();
                    object.put("id", key);
                    object.put("name", ((JSONObject) jsonIssuer.get(key)).getString("name"));
                    jsonArray.put(object);
                }
            }

            jsonArray = getSortedList(jsonArray, "id");

            for (int i = 0; i < jsonArray.length(); i++) {
                issuerList.add(jsonArray.getJSONObject(i).getString("name"));
                issuerIdList.add(jsonArray.getJSONObject(i).getString("id"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after a failure, so the issuer picker is always rebound after a document type
        // is confirmed.
        createIssuerPicker();
    }

    /**
     * Builds the save message from the whole form, broadcasts it under the extra key
     * "registrationSend" and shows the progress dialog. The registration or dismiss-progress
     * receiver hides the dialog again.
     */
    public void sendRegistrationIntent() {
        JSONObject jsonMain = new JSONObject();
        String msg = "";

        try {
            jsonMain.put("action", "save");
            jsonMain.put("token", HelperClass.getToken());
            jsonMain.put("page", "fe_user_player_insert");
            jsonMain.put("content", getContentJsonRegistration());
            jsonMain.put("message_id", "mobile");
            jsonMain.put("domain", HelperClass.getServerDomain());
            jsonMain.put("callback_id", "registrationSend");
            msg = jsonMain.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("registrationSend", msg);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("registrationSend");

        progress.show();
    }

    /**
     * Assembles the registration payload. Document fields and consent flags sit at the top level
     * of data, and user_detail holds persdata, accdata, resdata and contacts. Values come from the
     * fields and from the ids stored by the picker confirm handlers.
     */
    public JSONArray getContentJsonRegistration() {

        String sesso;

        if (select.isMaleIsOpen()) {
            sesso = "2";
        } else {
            sesso = "3";
        }

        JSONArray jsonArrayList = new JSONArray();
        JSONObject jsonData = new JSONObject();
        JSONObject user_detail = new JSONObject();
        JSONObject persdata = new JSONObject();
        JSONObject accdata = new JSONObject();
        JSONObject resdata = new JSONObject();
        JSONObject contacts = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonData.put("rel_site", issuePlaceEditText.getText().toString());
            jsonData.put("document_type", documentType);
            jsonData.put("bonus_code", bonusCodeEditText.getText().toString());
            jsonData.put("doc_numb", documentNumberEditText.getText().toString());
            jsonData.put("issued_by", issuedBy);

            // Birth place. When biCountryCode is not "1", bicity is the fixed code "EE" and
            // bimunic is the country label; otherwise they are the province code stored in biCity
            // and the municipality label. biCountryCode must already be set, which page 0's rule
            // requires.
            if (!biCountryCode.equals("1")) {
                persdata.put("bicity", "EE");
                persdata.put("bimunic", biCountryName + "");
            } else {
                persdata.put("bicity", biCity);
                persdata.put("bimunic", municPicker.getEditButton().getText().toString());
            }

            persdata.put("last_name", lastnameEditText.getText().toString());
            persdata.put("name", nameEditText.getText().toString());
            persdata.put("birthdate", getFormattedDate(datePicker));
            persdata.put("sex", sesso);
            persdata.put("natnumber", codiceFiscale.getCodiceFiscale().getText().toString());
            persdata.put("bicountry", biCountryCode);

            accdata.put("username", usernameEditText.getText().toString());
            accdata.put("secans", secureAnswerEditText.getText().toString());
            accdata.put("secque", secque);
            accdata.put("wlimit", wlimit);
            accdata.put("password", passwordEditText.getText().toString());
            accdata.put("nickname", nicknameEditText.getText().toString());

            // The residence place follows the same rule, using reCountryCode, reCity and the
            // residence municipality label. The residence country confirm sets reCountryCode.
            if (!reCountryCode.equals("1")) {
                resdata.put("recity", "EE");
                resdata.put("remunic", reCountryName + "");
            } else {
                resdata.put("recity", reCity);
                resdata.put("remunic", reMunicPicker.getEditButton().getText().toString());
            }

            resdata.put("address1", addressEditText.getText().toString());
            resdata.put("zipcode", zipcodeEditText.getText().toString());
            resdata.put("recountry", reCountryCode);
            resdata.put("addnumber", addnumberEditText.getText().toString());

            contacts.put("mobnumb", phoneNumberEditText.getText().toString());
            // The email is trimmed here, matching the trimmed comparison on page 1.
            contacts.put("email", mailEditText.getText().toString().trim());

            user_detail.put("persdata", persdata);
            user_detail.put("accdata", accdata);
            user_detail.put("resdata", resdata);
            user_detail.put("contacts", contacts);
            jsonData.put("user_detail", user_detail);

            jsonData.put("rel_date", getFormattedDate(documentFromPicker));
            jsonData.put("exp_date", getFormattedDate(documentToPicker));

            String newsletter;
            // When the communications select is set, newsletter is "1" and the three promo flags
            // are the first three getCheckBoxGdpr entries as text. Otherwise newsletter is "2" and
            // all three flags are "0".
            if (privacyComunicazioni.getSelect().isMaleIsOpen()) {
                newsletter = "1";
                jsonData.put("info_promo_email", "" + privacyComunicazioni.getCheckBoxGdpr().get(0));
                jsonData.put("info_promo_phone", "" + privacyComunicazioni.getCheckBoxGdpr().get(1));
                jsonData.put("info_promo_sms", "" + privacyComunicazioni.getCheckBoxGdpr().get(2));
            } else {
                newsletter = "2";
                jsonData.put("info_promo_email", "0");
                jsonData.put("info_promo_phone", "0");
                jsonData.put("info_promo_sms", "0");
            }
            jsonData.put("newsletter", newsletter);

            jsonObject.put("data", jsonData);
            jsonObject.put("type", "user_player_web");
            jsonArrayList.put(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArrayList;
    }

    /**
     * Formats a picker's date as year-month-day with zero padding and a midnight time. DatePicker
     * months start at 0, hence the +1: year 1990, month 2, day 5 gives "1990-03-05 00:00:00".
     */
    private String getFormattedDate(CustomDatePicker date) {
        String giorno;
        String mese;
        int month = date.getPicker().getMonth();
        month = month + 1;
        int day = date.getPicker().getDayOfMonth();

        if (month < 10) {
            mese = "0" + month;
        } else {
            mese = month + "";
        }

        if (day < 10) {
            giorno = "0" + day;
        } else {
            giorno = day + "";
        }

        return date.getPicker().getYear() + "-" + mese + "-" + giorno + " 00:00:00";
    }

    /**
     * Paints the field border from its rule: orange when invalid, plain or selected when valid.
     * focused is true while typing and false on focus loss.
     */
    private synchronized void checkFiled(EditText editText, String require, String regex, boolean focused) {
        // Only fields with require "1" are checked; any other value gets the plain border.
        if (require.equals("1")) {
            Matcher matcherRegexp = null;
            // A null pattern, or the text "null" in any case, means no pattern check.
            if (regex != null && !regex.equalsIgnoreCase("null")) {
                // The pattern is compiled on every call, so an invalid pattern throws
                // PatternSyntaxException here.
                Pattern mPattern = Pattern.compile(regex);
                matcherRegexp = mPattern.matcher(editText.getText().toString());
            }
            // An empty field turns orange only on the focus-loss check (focused false). While
            // typing, an empty field keeps whatever border it already has.
            if (editText.getText().toString().trim().equals("")) {
                if (!focused) {
                    editText.setBackgroundResource(R.drawable.rounded_border_edit_text_orange);
                }
            } else if (matcherRegexp != null && !matcherRegexp.find()) {
                editText.setBackgroundResource(R.drawable.rounded_border_edit_text_orange);
            } else {
                // The length must lie within the field's min and max ems, used here as character
                // counts. With min 2 and max 30, "A" turns orange, while "Al" passes and shows the
                // selected border while typing and the plain one after focus loss.
                if ((editText.getText().toString().length() >= editText.getMinEms()) &&
                        editText.getText().toString().length() <= editText.getMaxEms()) {
                    if (focused) {
                        editText.setBackgroundResource(R.drawable.rounded_border_selected_edit_text);
                    } else {
                        editText.setBackgroundResource(R.drawable.rounded_border_edit_text);
                    }
                } else {
                    editText.setBackgroundResource(R.drawable.rounded_border_edit_text_orange);
                }
            }
        } else {
            editText.setBackgroundResource(R.drawable.rounded_border_edit_text);
        }
    }

    /**
     * When a configured field gains focus on the current page, this shows the row's note and
     * attaches a validating TextWatcher. On focus loss it detaches the watcher, runs the final
     * check and hides the note. Fields without a map entry, or whose rule lacks a row or require
     * flag, are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            InfoEditText infoEdit = infoEditTextMap.get(editText);
            if (infoEdit != null) {
                DinamicView dinamicView = infoEdit.getDinamicView();
                String required = infoEdit.getRequired();
                String regex = infoEdit.getRegex();
                if (dinamicView != null && required != null) {
                    if (hasFocus) {
                        // A field that gains focus while its row is not on the current page gets
                        // no watcher, so its later focus loss skips the final check as well.
                        List<DinamicView> page = dinamicList.get(control.getCurrentPage());
                        if (page.contains(dinamicView)) {
                            dinamicView.setNoteVisibility(View.VISIBLE);
                            editText.setBackgroundResource(R.drawable.rounded_border_selected_edit_text);

                            // At most one watcher per field: a second focus gain while one is
                            // attached adds nothing.
                            if (infoEdit.getTextWatcher() == null) {
                                TextWatcher tw = new CustomTextWatcher(editText, required, regex);
                                infoEdit.setTextWatcher(tw);
                                editText.addTextChangedListener(tw);
                            }
                        }
                    } else {
                        TextWatcher tw = infoEdit.getTextWatcher();
                        if (tw != null) {
                            editText.removeTextChangedListener(tw);
                            infoEdit.setTextWatcher(null);
                            checkFiled(editText, required, regex, false);
                            dinamicView.setNoteVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Display-only label in day/month/year without padding: day 5, month 2, year 1990 gives
     * "5/3/1990". The payload reads the picker again through getFormattedDate.
     */
    private void showDate(int year, int month, int day, CustomDatePicker date) {
        date.getEditButton().setText(new StringBuilder().append(day)
                .append("/").append(month + 1).append("/").append(year));
    }

    /**
     * Calls checkFiled after every edit as a typing check, with focused true, for the field and
     * rule it was created with.
     */
    private class CustomTextWatcher implements TextWatcher {

        EditText editText;
        String require;
        String regex;

        public CustomTextWatcher(EditText editText, String require, String regex) {
            this.editText = editText;
            this.require = require;
            this.regex = regex;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkFiled(editText, require, regex, true);
        }
    }

    /**
     * Validation data for one field: its require flag, its pattern, the row whose note is shown,
     * and the watcher attached while the field has focus.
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
            textWatcher = null;
        }

        /**
         * All-null rule; onFocusChange skips any rule that has no row or require flag.
         */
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
}
