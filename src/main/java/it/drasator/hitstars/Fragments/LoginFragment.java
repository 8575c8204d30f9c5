/*
 * Runs the login screen: it inflates the login layout, wires its buttons and exchanges JSON
 * requests and replies with other parts of the app only through broadcasts. Requests for sign-in,
 * the registration page and a push acknowledgement go out on the "customService" action, limited
 * to this app's package. Replies arrive on "broadcastLogin" and "broadcastDismissProgress", which
 * are registered only between onResume and onPause. A progress dialog is shown when a request is
 * sent, and either receiver dismisses it. A registration reply is parsed into sorted groups and
 * country lists for the signup screen; a push reply is saved as a plist file and acknowledged. Any
 * login broadcast then swaps to the logged-in screens when HelperClass reports logged state 1.
 */
package it.drasator.hitstars.Fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.widget.LikeView;

import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.Object.TopBarNavigation;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    /**
     * Scroll view holding the whole form. It slides and fades in on entry and fades out before the
     * recovery screen opens.
     */
    private ScrollView mContainer;
    private EditText usernameEdit, passwordEdit;
    /**
     * Holds the "data" object of page_data.document_type, set by readMessage. It stays null until
     * a registration reply has been parsed, and the registration branch of the receiver reads it
     * right after that parse.
     */
    private JSONObject dataDoc;
    /**
     * Parallel country lists filled by readMessage in ascending numeric id order, so index i in
     * each list describes the same country. readMessage appends to them and they are passed as-is
     * to the signup screen.
     */
    private ArrayList<String> nazioniList = new ArrayList<>(), nazioniCodeList = new ArrayList<>(), nazioniIdList = new ArrayList<>();

    private TopBarNavigation topBarNavigation;
    //TODO inizializza il CallbackManager
    private CallbackManager callbackManager;
    /**
     * Plist file under the app's external files directory at hitStars/push.plist. The path is set
     * in onViewCreated and the push branch of the login receiver writes to it.
     */
    private File filePush;
    private String TAG = "Facebook - ";
    /**
     * Created anew by each login or signup click, and dismissed by the receivers once a reply
     * broadcast arrives.
     */
    private CustomProgressDialog progress;
    private LoginButton loginButtonFacebook;
    private LikeView likeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root element's layout_* attributes are not applied, and the view
        // is not attached here; the fragment manager attaches it.
        return inflater.inflate(R.layout.fragment_login, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In dual-pane layouts, a nonzero logged state re-enables the activity's top bar login
        // button as soon as this screen's view exists.
        if (HelperClass.getLogged() != 0 && HelperClass.isDualPane()) {
            ((MainActivity) getActivity()).enableTopBarLoginButton(true);
        }

        // Only the path is built here; no directory is created at this point.
        // getExternalFilesDir(null) is the app-specific external storage root.
        File dirPList = new File(getContext().getExternalFilesDir(null).getAbsolutePath() + "/hitStars/");
        String nameFilePush="push.plist";
        filePush = new File(dirPList.getAbsolutePath(), nameFilePush);

        mContainer = (ScrollView) view.findViewById(R.id.login_container);
        TextView usernameText = (TextView) view.findViewById(R.id.username_text);
        TextView passwordText = (TextView) view.findViewById(R.id.password_text);
        TextView titleText = (TextView) view.findViewById(R.id.accedi_text_view);
        TextView recoveryPassword = (TextView) view.findViewById(R.id.recovery_password_text);
        TextView signUpText = (TextView) view.findViewById(R.id.signup_text_login);

        usernameEdit = (EditText) view.findViewById(R.id.username_edit_text);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit_text);
        CheckBox showPassword = (CheckBox) view.findViewById(R.id.check_show_password);

        ImageButton login = (ImageButton) view.findViewById(R.id.login_button);
        ImageButton signUp = (ImageButton) view.findViewById(R.id.signup_button);

        // Labels use the platform default typeface. The title is bold and painted with the shader
        // returned by FontsOverride.goldShader.
        usernameText.setTypeface(Typeface.DEFAULT);
        passwordText.setTypeface(Typeface.DEFAULT);
        showPassword.setTypeface(Typeface.DEFAULT);
        recoveryPassword.setTypeface(Typeface.DEFAULT);
        signUpText.setTypeface(Typeface.DEFAULT);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.getPaint().setShader(FontsOverride.goldShader(getContext()));

        recoveryPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recoveryAnimation();
            }
        });

        // The dialog is shown before the broadcast so that it is already up when a fast reply
        // dismisses it. Outside touches cannot close it. The keyboard is hidden only when some
        // view in the activity has focus, because its window token is needed.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress = new CustomProgressDialog(getContext());
                progress.show();
                progress.setCanceledOnTouchOutside(false);
                sendSignInIntent();
                View view = getActivity().getCurrentFocus();
                if(view != null){
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Asks for the registration page. The dialog stays up until one of the receivers handles
        // the reply.
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendIntent(0, null);
                progress = new CustomProgressDialog(getContext());
                progress.show();
            }
        });

        // Checked shows the password as plain text through HideReturnsTransformationMethod;
        // unchecked masks it again with PasswordTransformationMethod.
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TransformationMethod method ;
                if (isChecked) {
                    method = HideReturnsTransformationMethod.getInstance();
                } else {
                    method = PasswordTransformationMethod.getInstance();
                }
                passwordEdit.setTransformationMethod(method);
            }
        });

        // Stage builds show the installed versionCode through the app_version string format. A
        // NameNotFoundException for the app's own package is only printed.
        if (HelperClass.isStage()) {
            try {
                PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                int version = pInfo.versionCode;
                TextView versionApp = (TextView) view.findViewById(R.id.login_version_app);
                versionApp.setText(getString(R.string.app_version, String.valueOf(version)));
                versionApp.setTypeface(Typeface.DEFAULT);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The top bar exists only in the dual-pane layout, so this field stays null otherwise; the
        // login receiver uses it only in its dual-pane branch.
        if (HelperClass.isDualPane()) {
            topBarNavigation = (TopBarNavigation) getActivity().findViewById(R.id.top_bar_navigation);
        }

        // Runs once the views are bound, because the animation measures mContainer.
        enterAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is passed to the callback manager first, then checked for a like-dialog
        // result.
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("Facebook - onActivityResult");
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Acts only on a successful result whose protocol action is the like dialog and which
        // carries a RESULT_ARGS bundle.
        if (resultCode == Activity.RESULT_OK && data != null &&
                "com.facebook.platform.action.request.LIKE_DIALOG".equals(data.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION")) &&
                data.hasExtra("com.facebook.platform.protocol.RESULT_ARGS")) {

            // get ARGS from Facebook to see if it has liked the page or not
            Bundle results = data.getExtras().getBundle("com.facebook.platform.protocol.RESULT_ARGS");
            if(results != null) {
                // Risultato del like dialog di Facebook
                boolean object_is_liked = results.getBoolean("object_is_liked");
                int didComplete = results.getInt("didComplete");
                int like_count = results.getInt("like_count");
                String like_count_string = results.getString("like_count_string");
                String social_sentence = results.getString("social_sentence");
                String completionGesture = results.getString("completionGesture");

                System.out.println("object_is_liked: " + results.getBoolean("object_is_liked") + " - didComplete: " + results.getInt("didComplete") + " - like_count: " +  results.getInt("like_count") + " - like_count_string: " +  results.getString("like_count_string") + " - social_sentence: " +  results.getString("social_sentence") + " - completionGesture: " +  results.getString("completionGesture"));

                // A liked page hides the like button; an unliked result is only logged.
                if(results.getBoolean("object_is_liked")) {
                    System.out.println("Facebook - Gli piace");
                    likeView.setVisibility(View.GONE);
                }
                if(!results.getBoolean("object_is_liked")) {
                    System.out.println("Facebook - Non gli piace");
                }
            }
        }
    }

    // To get information from the user profile
    private Bundle getFacebookData(JSONObject object) {
        // Turns a Graph API user object into a Bundle. The profile picture URL is built from the
        // id at 200x150, then idFacebook and any optional fields present are copied in. It returns
        // null only when the URL is malformed. A JSONException, for example a missing "id", ends
        // the copying and returns the bundle as filled so far, possibly empty.
        Bundle bundle = new Bundle();
        try {
            String id = object.getString("id");
            try {
                URL profile_pic = new URL("https://graph.facebook.com/" + id + "/picture?width=200&height=150");
                System.out.println("Facebook - getFacebookData profile_pic: " + profile_pic);
                bundle.putString("profile_pic", profile_pic.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }

            bundle.putString("idFacebook", id);
            if (object.has("first_name"))
                bundle.putString("first_name", object.getString("first_name"));
            if (object.has("last_name"))
                bundle.putString("last_name", object.getString("last_name"));
            if (object.has("email"))
                bundle.putString("email", object.getString("email"));
            if (object.has("gender"))
                bundle.putString("gender", object.getString("gender"));
            if (object.has("cover"))
                bundle.putString("", object.getString("cover"));
            if (object.has("name"))
                bundle.putString("", object.getString("name"));
            if (object.has("age_range"))
                bundle.putString("", object.getString("age_range"));
            if (object.has("link"))
                bundle.putString("", object.getString("link"));
            if (object.has("locale"))
                bundle.putString("", object.getString("locale"));
            if (object.has("timezone"))
                bundle.putString("", object.getString("timezone"));
            if (object.has("update_time"))
                bundle.putString("", object.getString("update_time"));
            if (object.has("verified"))
                bundle.putString("", object.getString("verified"));
        } catch (JSONException e) {
            Log.d(TAG, "Error parsing JSON");
        }
        return bundle;
    }

    protected void getLikedPageInfo(LoginResult login_result)
    {
        // Sends an asynchronous "me" request with the user's access token. The fields parameter
        // asks for the liked pages' id, category, name, location and likes, and the callback only
        // prints the returned JSON.
        GraphRequest data_request = GraphRequest.newMeRequest(
                login_result.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject json_object,
                            GraphResponse response) {
                        try {
                            System.out.println("json " + json_object);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
        Bundle permission_param = new Bundle();
        permission_param.putString("fields", "likes{id,category,name,location,likes}");
        data_request.setParameters(permission_param);
        data_request.executeAsync();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Receivers listen only while the screen is resumed, so replies that arrive while paused
        // are not handled here. Both fields are emptied on every resume, so entered credentials do
        // not remain when the user comes back.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("broadcastLogin"));
        getActivity().registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));
        usernameEdit.setText("");
        passwordEdit.setText("");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both receivers are removed on pause. Only the "Receiver not registered"
        // IllegalArgumentException is swallowed; any other IllegalArgumentException is rethrown.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception and do nothing
            } else {
                // unCaughtException
                throw e;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // onPause has normally already unregistered both receivers by now, so this usually
            // hits the ignored "Receiver not registered" case.
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiverDismissProgress);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                //this is when there are no receivers registered, and I call unregister! Ignore this exception and do nothing
            } else {
                // unCaughtException
                throw e;
            }
        }
    }

    private void sendSignInIntent() {
        // Builds the sign-in JSON from the current fields and broadcasts it under the "signIn"
        // extra. setPackage restricts delivery to receivers inside this app. Removing the extra
        // afterwards only changes this local Intent object.
        String signIn = signIn();

        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("signIn", signIn);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("signIn");
    }

    public String signIn() {
        // Wraps the credentials in the shared request envelope, for example
        // {"action":"signin","token":…,"page":"mobile","content":{"data":{"username":"bob","password":"x"}},"message_id":"mobile","domain":…,"callback_id":"signin"}.
        // If a put fails it returns the empty string.
        String msg = "";
        JSONObject contentJson = new JSONObject();
        try {
            contentJson.put("action", "signin");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "mobile");
            contentJson.put("content", getUserInfo());
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "signin");
            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public JSONObject getUserInfo() {
        // The username is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password. The "" + prefix turns the Editable into a String.
        String username = "" + usernameEdit.getText().toString().trim();
        String password = "" + passwordEdit.getText();
        JSONObject jsonInfo = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("username", username);
            jsonObj.put("password", password);
            jsonInfo.put("data", jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInfo;
    }

    /**
     * Handles replies on "broadcastLogin". A "registration" extra opens the signup screen;
     * otherwise a "push" extra saves the push list and sends the acknowledgement. Whatever the
     * extras, the logged state is then checked and the progress dialog dismissed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundleIntent = intent.getExtras();
            if (bundleIntent != null) {
                if (bundleIntent.containsKey("registration")) {
                    String currentRegistrationMessage = intent.getExtras().getString("registration");
                    // readMessage fills dataDoc and the three country lists as side effects, so it
                    // must run before the signup arguments below are built.
                    JSONArray jsonArray = readMessage(currentRegistrationMessage);
                    Fragment signUpFragment = new SignupFragment();
                    Bundle bundleSignUp = new Bundle();
                    bundleSignUp.putString("jsonArray", jsonArray.toString());
                    bundleSignUp.putStringArrayList("listNazioni", nazioniList);
                    bundleSignUp.putStringArrayList("listCodeNazioni", nazioniCodeList);
                    bundleSignUp.putStringArrayList("listIdNazioni", nazioniIdList);
                    bundleSignUp.putString("document", dataDoc.toString());

                    signUpFragment.setArguments(bundleSignUp);

                    // Dual-pane layouts show signup in the right pane; single-pane layouts show it
                    // in the left pane.
                    if (HelperClass.isDualPane()) {
                        ((MainActivity) getActivity()).showFragment(signUpFragment, R.id.right_side, false);
                    } else {
                        ((MainActivity) getActivity()).showFragment(signUpFragment, R.id.left_side, false);
                    }

                } else if (bundleIntent.containsKey("push")) {

                    try {
                        // Only a non-empty content.user_push array is written, as a plist array of
                        // dictionaries holding each item's title and body. A JSONException or
                        // IOException skips the write, yet the acknowledgement below is still
                        // sent.
                        JSONObject jsonObjectPush = new JSONObject(intent.getExtras().getString("push"));
                        JSONObject jsonObjectContent = jsonObjectPush.getJSONObject("content");
                        if (jsonObjectContent.has("user_push")){
                            if (!jsonObjectContent.getJSONArray("user_push").equals("")){
                                if (jsonObjectContent.getJSONArray("user_push").length() != 0){
                                    // The NSArray is created with exactly the JSON array's length,
                                    // and each slot i is filled with setValue, so all slots are
                                    // set before saving.
                                    NSArray array = new NSArray(jsonObjectContent.getJSONArray("user_push").length());
                                    JSONArray jsonArrayPush = jsonObjectContent.getJSONArray("user_push");

                                    for (int i = 0; i < jsonArrayPush.length(); i++) {
                                        System.out.println("push " + jsonObjectContent.getJSONArray("user_push"));
                                        // create a dictionary object
                                        NSDictionary dict = new NSDictionary();
                                        // add basic types
                                        dict.put("title", jsonArrayPush.getJSONObject(i).getString("title"));
                                        dict.put("body", jsonArrayPush.getJSONObject(i).getString("body"));
                                        array.setValue(i, dict);
                                    }
                                    // Saves as XML, replacing the file's previous contents. For
                                    // example, two pushes produce an array of two dicts in the
                                    // same order as the JSON.
                                    PropertyListParser.saveAsXML(array, filePush);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Sent after every push-branch message, including messages whose content had
                    // no user_push entries.
                    sendNotifyPushIntent();

                }
            }
            // Checked after every broadcast on this action. A registration or push reply can
            // therefore also trigger the switch to the logged-in screens.
            if (HelperClass.getLogged() == 1) {
                if (HelperClass.isDualPane()) {
                    topBarNavigation.setCoinButtonVisibility(View.VISIBLE);

                    try {
                        // The balance shown is real.balance_currency plus
                        // real_nd.balance_currency. For example, 12.5 + 3 gives "€ 15.50".
                        // String.format uses the default locale, so some locales show a comma
                        // separator. Any parse error leaves the coin text unchanged.
                        JSONObject jsonWallets = new JSONObject(HelperClass.getUser().getString("wallets"));
                        double valuta = jsonWallets.getJSONObject("real").getDouble("balance_currency") + jsonWallets.getJSONObject("real_nd").getDouble("balance_currency");
                        String strCurrent = String.format("%.2f", valuta);
                        topBarNavigation.getCoinText().setText("€ " + strCurrent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((MainActivity) getActivity()).clearBackStack();
                    ((MainActivity) getActivity()).showFragment(new GameFragment() , R.id.left_side, true);
                    ((MainActivity) getActivity()).showFragment(new LoggedMenuFragment() , R.id.right_side, true);
                } else {
                    ((MainActivity) getActivity()).clearBackStack();
                    ((MainActivity) getActivity()).showFragment(new LoggedMenuFragment() , R.id.left_side, true);
                }
            }
            // progress was set by the click that sent the request, and this closes it after any
            // navigation above.
            progress.dismiss();
        }
    };

    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismisses only a dialog that is still showing, so a reply arriving after the login
            // receiver already closed it does nothing.
            if (progress.isShowing())
                progress.dismiss();
        }
    };

    private void enterAnimation() {
        // The container is measured before the animator is built, so the slide starts exactly one
        // measured height above the final position.
        mContainer.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Moves translationY from minus the measured height to 0 while alpha goes from 0 to 1.
        // Both take 300 ms with linear timing and run together in one AnimatorSet.
        ObjectAnimator animation = ObjectAnimator.ofFloat(mContainer, "translationY", -mContainer.getMeasuredHeight(), 0);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());

        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", 0, 1);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animation, animationAlpha);
        set.start();
    }

    private void recoveryAnimation() {
        // Fades the form from fully opaque to transparent over 300 ms, then shows the recovery
        // screen in the right pane (dual-pane) or the left pane.
        ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mContainer, "alpha", 1, 0);
        animationAlpha.setDuration(300);
        animationAlpha.setInterpolator(new LinearInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.play(animationAlpha);
        set.start();
        // The listener is attached after start(), which still works because onAnimationEnd fires
        // on a later frame, after the 300 ms run.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                if (HelperClass.isDualPane()) {
                    ((MainActivity) getActivity()).showFragment(new RecoveryDataFragment(), R.id.right_side, false);
                }else {
                    ((MainActivity) getActivity()).showFragment(new RecoveryDataFragment(), R.id.left_side, false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
    }

    private void sendIntent(int function, String code){

        // Function 0 builds the registration request and sends it under the "registration" extra
        // name on the same broadcast action used for sign-in.
        String method = null;
        String message = null;

        if (function == 0){
            message = getRegistration();
            method = "registration";
        }

        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra(method, message);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra(method);
    }

    public String getRegistration() {
        // Builds a "goto" request for page fe_user_player_insert with empty content and
        // callback_id "registration". The login receiver's registration branch handles broadcasts
        // carrying a "registration" extra. It returns the empty string if a put fails.
        String msg = "";
        JSONObject contentJson = new JSONObject();
        try {
            contentJson.put("action", "goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_player_insert");
            contentJson.put("content", "");
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "registration");
            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    private JSONArray readMessage(String currentMessage) {
        // Walks content.page.fe_user_player_insert.page_data, re-parsing each level from its
        // string form. It stores document_type.data into dataDoc and returns the detail groups
        // sorted by "sort". It also appends the countries, sorted by id, to the three lists. Any
        // JSONException stops the walk at that point, leaving the results gathered so far and
        // returning an empty array if it failed before the group sort.
        JSONArray registrationPageSort = new JSONArray();
        try {
            JSONObject jsonContent = new JSONObject(currentMessage);
            JSONObject jsonContentData = jsonContent.getJSONObject("content");
            JSONObject jsonPage = new JSONObject(jsonContentData.toString()).getJSONObject("page");
            JSONObject jsonFePlayerInsert = new JSONObject(jsonPage.toString()).getJSONObject("fe_user_player_insert");
            JSONObject jsonPageData = new JSONObject(jsonFePlayerInsert.toString()).getJSONObject("page_data");
            JSONObject jsonSignup = new JSONObject(jsonPageData.toString()).getJSONObject("signup");
            JSONObject jsonfeGroups = new JSONObject(jsonPageData.toString()).getJSONObject("detail_groups");
            JSONObject jsondocumentType = new JSONObject(jsonPageData.toString()).getJSONObject("document_type");
            JSONObject jsondocument = new JSONObject(jsondocumentType.toString()).getJSONObject("data");
            dataDoc = jsondocument;

            // Only object-valued entries of detail_groups are kept, each wrapped as {"sort": n,
            // "name": group}. For example, groups a{sort:2} and b{sort:1} come out as [b-wrapper,
            // a-wrapper].
            Iterator i = jsonfeGroups.keys();
            JSONArray names = new JSONArray();
            while(i.hasNext()){
                String key = (String) i.next();
                if (jsonfeGroups.get(key) instanceof JSONObject){
                    JSONObject jsonRegistrationSort = new JSONObject();
                    // A group without an integer "sort" throws here and aborts the whole parse,
                    // including the country lists.
                    jsonRegistrationSort.put("sort", jsonfeGroups.getJSONObject(key).getInt("sort"));
                    jsonRegistrationSort.put("name", jsonfeGroups.getJSONObject(key));
                    names.put(jsonRegistrationSort);
                }
            }
            registrationPageSort = getSortedList(names, "sort");

            JSONObject jsonCountries = new JSONObject(jsonPageData.toString()).getJSONObject("countries");
            JSONObject jsonNazioni = new JSONObject(jsonCountries.toString()).getJSONObject("data");
            Iterator iterator = jsonNazioni.keys();
            JSONArray nazioni = new JSONArray();
            while(iterator.hasNext()){
                String key = (String) iterator.next();
                // Each country keeps code, id and name as strings. The later sort still orders ids
                // numerically because getInt parses numeric strings, so "10" comes after "9".
                if (jsonNazioni.get(key) instanceof JSONObject){
                    JSONObject jsonRegistrationSort = new JSONObject();
                    jsonRegistrationSort.put("code", ((JSONObject)jsonNazioni.get(key)).getString("code"));
                    jsonRegistrationSort.put("id", ((JSONObject)jsonNazioni.get(key)).getString("id"));
                    jsonRegistrationSort.put("name", ((JSONObject)jsonNazioni.get(key)).getString("name"));
                    nazioni.put(jsonRegistrationSort);
                }
            }
            // Sorting by "id" fixes the order that the parallel lists below are filled in.
            nazioni = getSortedList(nazioni, "id");
            System.out.println("nazioni = " + nazioni);

            for (int j = 0; j < nazioni.length(); j++) {
                nazioniList.add(nazioni.getJSONObject(j).getString("name"));
                nazioniCodeList.add(nazioni.getJSONObject(j).getString("code"));
                nazioniIdList.add(nazioni.getJSONObject(j).getString("id"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return registrationPageSort;
    }
    public static JSONArray getSortedList(JSONArray array, final String keySort) {
        // Copies every element into a list and sorts ascending by the integer value of keySort.
        // Collections.sort is stable, so equal keys keep their input order. If any element is not
        // a JSON object, getJSONObject throws and the method returns null. For example, ids
        // "3","1","2" give the order 1,2,3.
        JSONArray sortedJsonArray = null;
        try {
            List<JSONObject> jsonList = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                jsonList.add(array.getJSONObject(i));
            }
            Collections.sort(jsonList, new Comparator() {
                @Override
                public int compare(Object obj1, Object obj2) {
                    JSONObject o1 = (JSONObject) obj1;
                    JSONObject o2 = (JSONObject) obj2;
                    // A missing or non-numeric key makes the comparison return 0, so those
                    // elements are treated as equal to their neighbours.
                    int comp = 0;
                    try {
                        if (o1.getInt("" + keySort) > (o2.getInt("" + keySort))){
                            comp = 1;
                        }else if((o1.getInt("" + keySort) < (o2.getInt("" + keySort)))){
                            comp = -1;
                        }
                        return comp;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return comp;
                }
                @Override
                public boolean equals(Object o) {
                    return false;
                }
            });
            // The sorted list is wrapped in a new JSONArray. The input array's own order is not
            // changed.
            sortedJsonArray = new JSONArray(jsonList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sortedJsonArray;
    }

    private void sendNotifyPushIntent() {
        // Broadcasts the push acknowledgement under the "notifyPush" extra, limited to this app's
        // package like the other requests.
        String notifyPush = notifyPush();
        Intent intentCustom = new Intent("customService");
        intentCustom.setPackage(getActivity().getPackageName());
        intentCustom.putExtra("notifyPush", notifyPush);
        getActivity().sendBroadcast(intentCustom);
        intentCustom.removeExtra("notifyPush");
    }

    public String notifyPush() {
        // Uses the same envelope as signIn, with action "notify_push" and callback_id "push". It
        // returns the empty string if a put fails.
        String msg = "";
        JSONObject contentJson = new JSONObject();
        try {
            contentJson.put("action", "notify_push");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "mobile");
            contentJson.put("content", getContentJsonPush());
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "push");
            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public JSONObject getContentJsonPush() {
        // Returns content of the form {"data":{"push_status":3,"push_id":0}}. The values are fixed
        // and do not depend on the push list that was received.
        JSONObject jsonMessage = new JSONObject();
        JSONObject jsonData = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        try {
            jsonData.put("push_status", 3);
            jsonData.put("push_id", 0);

            jsonObj.put("data", jsonData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

}
