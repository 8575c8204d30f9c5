/*
 * Keeps one long-lived server connection for the app and relays JSON requests and replies between
 * the screens and the server. Screens send a "customService" broadcast whose extras hold
 * ready-made request strings; the receiver, on its own HandlerThread, appends them to the
 * synchronized outbox messagesToSend. A worker thread (threadService) connects through
 * ServerConnector, rotating server URLs on failure, then alternately sends the outbox head and
 * reads one reply. Each reply is routed by action and callback_id into HelperClass state and
 * action-specific broadcasts. Network events and dead-worker checks call restartConnectionThread,
 * wait up to MAX_SLEEPS seconds for connectFinished, then queue init_app ahead of anything added
 * later.
 */
package it.drasator.hitstars.Connection;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import it.drasator.hitstars.ConstantsFlavor;
import it.drasator.hitstars.Object.User;
import it.drasator.hitstars.Object.Website;
import it.drasator.hitstars.R;
import it.drasator.hitstars.TypeFlavor;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the NetworkStateReceiver listener, so connectivity changes arrive here as
 * networkAvailable and networkUnavailable calls; both run on receiverThread because the receiver
 * is registered with that thread's handler.
 */
public class CustomService extends Service implements NetworkStateReceiver.NetworkStateReceiverListener  {

    /**
     * Action strings of the broadcasts this service sends back to the screens. Requests travel the
     * other way on the "customService" action registered in onCreate, so none of these actions
     * reaches this service's own receiver.
     */
    public static final String BROADCAST_ACTION_PROFILE = "broadcastProfile";
    public static final String BROADCAST_ACTION_PROVINCES = "broadcastProvinces";
    public static final String BROADCAST_ACTION_RE_PROVINCES = "broadcastReProvinces";
    public static final String BROADCAST_ACTION_MUNICIPALITY = "broadcastMunicipality";
    public static final String BROADCAST_ACTION_NAT_NUMBER = "broadcastNatNumber";
    public static final String BROADCAST_ACTION_RE_MUNICIPALITY = "broadcastReMunicipality";
    public static final String BROADCAST_ACTION_RECOVERY_CREDENTIAL = "broadcastRecuperoCredenziali";
    public static final String BROADCAST_ACTION_REGISTRAZIONE = "broadcastRegistrazione";
    public static final String BROADCAST_ACTION_LOGIN = "broadcastLogin";
    public static final String BROADCAST_ACTION_MAIN = "broadcastMain";
    public static final String BROADCAST_ACTION_LOGOUT = "broadcastLogout";
    public static final String BROADCAST_ACTION_RECHARGE = "broadcastRecharge";
    public static final String BROADCAST_ACTION_LEVY_FUNDS = "broadcastLevyFunds";
    public static final String BROADCAST_ACTION_GAME_REQUEST = "broadcastGameRequest";
    public static final String BROADCAST_ACTION_TRANSACTION = "broadcastTransaction";
    public static final String BROADCAST_ACTION_TRANSACTION_FILTERED = "broadcastTransactionFiltered";
    public static final String BROADCAST_ACTION_TRANSACTION_EXTRA_DETAIL = "broadcastTransactionExtraDetail";
    public static final String BROADCAST_ACTION_PLAY_LIST = "broadcastPlayList";
    public static final String BROADCAST_ACTION_PLAY_LIST_FILTERED = "broadcastPlayListFiltered";
    public static final String BROADCAST_ACTION_CLASSIFICA = "broadcastClassifica";
    public static final String BROADCAST_ACTION_AUTOLIMITATION = "broadcastAutolimitation";
    public static final String BROADCAST_ACTION_ACCOUNT_SUSPENSION = "broadcastAccountSuspension";
    public static final String BROADCAST_ACTION_ACCOUNT_CLOSURE = "broadcastAccountClosure";
    public static final String BROADCAST_ACTION_OPERATION_LIST = "broadcastOperationList";
    public static final String BROADCAST_ACTION_OPERATION_LIST_FILTERED = "broadcastOperationListFiltered";
    public static final String BROADCAST_ACTION_ACCESS_LIST = "broadcastAccessList";
    public static final String BROADCAST_ACTION_ACCESS_LIST_FILTERED = "broadcastAccessListFiltered";
    public static final String BROADCAST_ACTION_PHOTO_FRAGMENT = "broadcastPhotoFragment";
    public static final String BROADCAST_ACTION_DISMISS_PROGRESS = "broadcastDismissProgress";
    public static final String BROADCAST_ACTION_BONUS = "broadcastBonus";
    public static final String BROADCAST_ACTION_VERSION = "broadcastVersion";
    public static final String BROADCAST_ACTION_WALLET = "broadcastWallet";
    public static final String BROADCAST_ACTION_CHANGE_PASSWORD = "broadcastChangePassword";
    public static final String BROADCAST_ACTION_ENABLED_CONTRACT = "broadcastEnabledContract";
    public static final String BROADCAST_ACTION_ENABLED_GDPR_CONTRACT = "broadcastEnabledGdprContract";
    public static final String BROADCAST_ACTION_ENABLED_GDPR_CONTRACT_SAVE = "broadcastEnabledGdprContractSave";
    public static final String BROADCAST_ACTION_UPDATE_WALLET = "broadcastUpdateWallet";
    public static final String BROADCAST_ACTION_DISCONNECT_BY_SERVER = "broadcastDisconnectByServer";
    public static final String BROADCAST_ACTION_RECEIVE_PONG = "broadcastReceivePong";
    public static final String BROADCAST_ACTION_GET_MEDIA_CONTENT = "broadcastGetMediaContent";
    public static final String BROADCAST_ACTION_GET_DOCUMENT_DATA = "broadcastGetDocumentData";
    public static final String BROADCAST_ACTION_SAVE_DOCUMENT_DATA = "broadcastSaveDocumentData";
    public static final String BROADCAST_ACTION_CHANGE_PASSWORD_CONFIRM = "broadcastChangePasswordConfirm";

    /**
     * One Intent per outgoing action, built once in onCreate and reused by every thread. Most
     * handlers put a payload extra, send, then remove the extra, so the next broadcast of the same
     * shared Intent does not carry an earlier reply's payload.
     */
    Intent intentMain;
    Intent intentRegistrazione;
    Intent intentRecuperoCredenziali;
    Intent intentLogin;
    Intent intentProfile;
    Intent intentLogOut;
    Intent intentRecharge;
    Intent intentLevyFunds;
    Intent intentGameRequest;
    Intent intentTransaction;
    Intent intentTransactionFiltered;
    Intent intentTransactionExtraDetail;
    Intent intentPlayList;
    Intent intentPlayListFiltered;
    Intent intentClassifica;
    Intent intentAutolimitation;
    Intent intentAccountSuspension;
    Intent intentAccountClosure;
    Intent intentOperationList;
    Intent intentOperationListFiltered;
    Intent intentAccessList;
    Intent intentAccessListFiltered;
    Intent intentProvinces;
    Intent intentMunicipality;
    Intent intentReProvinces;
    Intent intentReMunicipality;
    Intent intentPhotoFragment;
    Intent intentDismissProgress;
    Intent intentBonus;
    Intent intentVersion;
    Intent intentWallet;
    Intent intentChangePassword;
    Intent intentEnabledContract;
    Intent intentEnabledGdprContract;
    Intent intentEnabledGdprContractSave;
    Intent intentDisconnectByServer;
    Intent intentReceivePong;
    Intent intentMediaContent;
    Intent intentGetDocumentData;
    Intent intentSaveDocumentData;
    Intent intentNatNumber;
    /**
     * Starts true; the worker sets it false after it sends its first message.
     */
    Boolean fs = true;
    /**
     * Current connector. connect() replaces it with a new ServerConnector for the next server
     * index after each failed attempt, so code must read this field each time instead of keeping
     * its own reference.
     */
    ServerConnector connection = new ServerConnector(this);
    /**
     * Outbox of JSON request strings, sent oldest first. The receiver thread, the worker itself
     * (follow-up requests), the main-thread handler and Timer threads all append, so it is a
     * synchronized list, and the worker takes the head while holding the list's lock.
     */
    private List<String> messagesToSend = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Failed attempts in the current connect() run. It also selects the server index for the
     * replacement connector and is reset to 0 when connect() ends, whether it succeeded or not.
     */
    private int consecutiveConnectionAttempts = 0;
    /**
     * Milliseconds before the first run and between later runs of the balance reloads scheduled
     * after a gameLogout request.
     */
    private static final int DELAY = 5000;
    /**
     * Timer of the balance reloads started by gameLogout; it cancels itself after its third run
     * and sets this field back to null.
     */
    Timer timer;
    /**
     * Worker thread running threadService. onStartCommand creates it the first time; after it has
     * died, restartConnectionThread replaces it with a new thread.
     */
    Thread t = null;

    /**
     * Set when the user signs out or a logged user is disconnected by the server; while set, the
     * connection-failure toasts posted by connect() are not shown.
     */
    boolean signout = false;
    /**
     * Cleared at the start of connect() and by restartConnectionThread, set when connect() ends.
     * It marks that the attempts are over, not that a connection exists: a run that used up all
     * attempts also sets it.
     */
    boolean connectFinished = false;
    /**
     * True until the first connectivity event arrives; that first event only clears it and does
     * not reconnect.
     */
    boolean firstConnect = true;
    /**
     * Armed only when the first connectivity event reports no network; the next reconnect after
     * networkAvailable then runs WebRequestTask once and clears it.
     */
    boolean mustDoWebRequest = false;
    /**
     * Set by a close_connection_new_user message. It is forwarded in the disconnect and logout
     * broadcasts, and reconnect() clears it instead of reconnecting once.
     */
    boolean closeConnectionNewUser = false;
    boolean initAppBoolean = false;
    boolean logged = false;

    /**
     * Per-server attempt budget; multiplied below by the number of server URLs.
     */
    public static final int MAX_CONSECUTIVE_CONNECTION_ATTEMPTS_PER_SERVER = 3; // 3 tentativi per server
    /**
     * Total attempts in one connect() run, fixed when the class loads from HelperClass's URL list:
     * with two server URLs it is 2 × 3 = 6.
     */
    public static final int MAX_CONSECUTIVE_CONNECTION_ATTEMPTS = HelperClass.getUrlServers().length * MAX_CONSECUTIVE_CONNECTION_ATTEMPTS_PER_SERVER;
    private NetworkStateReceiver networkStateReceiver;
    // Both receivers may wait up to MAX_SLEEPS seconds for a new connection: they run on this thread, not the main one.
    private HandlerThread receiverThread;

    /**
     * Callback id strings placed in request JSON and compared with a reply's callback_id.
     */
    String kCBSignin = "1";
    String kCBRegistrationComplete = "2";
    /**
     * Tags the get_game_data request built by startGameWithName; the show_data handler compares
     * replies' callback_id with it to recognise game-start answers.
     */
    String kCBGameStart = "3";
    String kCBDepositSkrill = "4";
    String kCBDepositAci = "5";
    String kCBCredentialUsername = "6";
    String kCBCredentialPassword = "7";
    String kCBSaveDoc = "8";
    String kCBWithdrawSkrill = "9";
    String kCBWithdrawBB = "10";

    /**
     * Upper bound of the one-second polls on connectFinished, so the receiver and reconnect()
     * block for at most about 20 seconds.
     */
    private static final int MAX_SLEEPS = 20;
    /**
     * Created from the login reply in the signin branch of the show handler; the balanceNetent
     * reply later stores the external balance in it.
     */
    User userClass;

    @Override
    public void onCreate() {
        super.onCreate();

        intentMain = new Intent(BROADCAST_ACTION_MAIN);
        intentRegistrazione = new Intent(BROADCAST_ACTION_REGISTRAZIONE);
        intentProvinces = new Intent(BROADCAST_ACTION_PROVINCES);
        intentMunicipality = new Intent(BROADCAST_ACTION_MUNICIPALITY);
        intentRecuperoCredenziali = new Intent(BROADCAST_ACTION_RECOVERY_CREDENTIAL);
        intentProfile = new Intent(BROADCAST_ACTION_PROFILE);
        intentReMunicipality = new Intent(BROADCAST_ACTION_RE_MUNICIPALITY);
        intentReProvinces = new Intent(BROADCAST_ACTION_RE_PROVINCES);
        intentNatNumber = new Intent(BROADCAST_ACTION_NAT_NUMBER);
        intentLogin = new Intent(BROADCAST_ACTION_LOGIN);
        intentRecharge = new Intent(BROADCAST_ACTION_RECHARGE);
        intentLevyFunds = new Intent(BROADCAST_ACTION_LEVY_FUNDS);
        intentGameRequest = new Intent(BROADCAST_ACTION_GAME_REQUEST);
        intentTransaction = new Intent(BROADCAST_ACTION_TRANSACTION);
        intentTransactionFiltered = new Intent(BROADCAST_ACTION_TRANSACTION_FILTERED);
        intentTransactionExtraDetail = new Intent(BROADCAST_ACTION_TRANSACTION_EXTRA_DETAIL);
        intentPlayList = new Intent(BROADCAST_ACTION_PLAY_LIST);
        intentPlayListFiltered = new Intent(BROADCAST_ACTION_PLAY_LIST_FILTERED);
        intentClassifica = new Intent(BROADCAST_ACTION_CLASSIFICA);
        intentAutolimitation = new Intent(BROADCAST_ACTION_AUTOLIMITATION);
        intentAccountSuspension = new Intent(BROADCAST_ACTION_ACCOUNT_SUSPENSION);
        intentAccountClosure = new Intent(BROADCAST_ACTION_ACCOUNT_CLOSURE);
        intentOperationList = new Intent(BROADCAST_ACTION_OPERATION_LIST);
        intentOperationListFiltered = new Intent(BROADCAST_ACTION_OPERATION_LIST_FILTERED);
        intentAccessList = new Intent(BROADCAST_ACTION_ACCESS_LIST);
        intentAccessListFiltered = new Intent(BROADCAST_ACTION_ACCESS_LIST_FILTERED);
        intentLogOut = new Intent(BROADCAST_ACTION_LOGOUT);
        intentPhotoFragment = new Intent(BROADCAST_ACTION_PHOTO_FRAGMENT);
        intentDismissProgress = new Intent(BROADCAST_ACTION_DISMISS_PROGRESS);
        intentBonus = new Intent(BROADCAST_ACTION_BONUS);
        intentVersion = new Intent(BROADCAST_ACTION_VERSION);
        intentWallet = new Intent(BROADCAST_ACTION_WALLET);
        intentChangePassword = new Intent(BROADCAST_ACTION_CHANGE_PASSWORD);
        intentEnabledContract = new Intent(BROADCAST_ACTION_ENABLED_CONTRACT);
        intentEnabledGdprContract = new Intent(BROADCAST_ACTION_ENABLED_GDPR_CONTRACT);
        intentEnabledGdprContractSave = new Intent(BROADCAST_ACTION_ENABLED_GDPR_CONTRACT_SAVE);
        intentDisconnectByServer = new Intent(BROADCAST_ACTION_DISCONNECT_BY_SERVER);
        intentReceivePong = new Intent(BROADCAST_ACTION_RECEIVE_PONG);
        intentMediaContent = new Intent(BROADCAST_ACTION_GET_MEDIA_CONTENT);
        intentGetDocumentData = new Intent(BROADCAST_ACTION_GET_DOCUMENT_DATA);
        intentSaveDocumentData = new Intent(BROADCAST_ACTION_SAVE_DOCUMENT_DATA);

        // Receivers get a dedicated looper so their blocking waits never stall the main thread.
        receiverThread = new HandlerThread("CustomServiceReceivers");
        receiverThread.start();
        Handler receiverHandler = new Handler(receiverThread.getLooper());

        // From Android 13 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits senders to this app, and onReceive runs on
        // receiverHandler's thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, new IntentFilter("customService"), null, receiverHandler, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Other apps' broadcasts reach it too here, unless the sender must hold the app's own signature permission.
            registerReceiver(broadcastReceiver, new IntentFilter("customService"), "it.drasator.hitstars.permission.CUSTOM_SERVICE", receiverHandler);
        }

        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current network
        // state at once; firstConnect absorbs that first callback.
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION), null, receiverHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Start a new thread. Why? Because we don't wanna block the UI and another thread is best...
        if (t == null) {
            t = new Thread(new threadService());
            t.start();
        }


        // The base class decides the restart policy; no extra handling of the start intent is
        // needed because requests arrive by broadcast.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops accepting requests and network events before the receiver thread goes away.
        unregisterReceiver(broadcastReceiver);

        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
        // quit() ends receiverThread's looper and discards messages still queued on it.
        receiverThread.quit();

        System.gc();
        System.out.println("stop service custom");
    }

    /**
     * Started-only service: binding returns null, so clients communicate through broadcasts alone.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created when the service object is constructed, which happens on the main thread, so
     * runnables posted by the gameLogout timer run balanceRequest on the main looper.
     */
    final Handler handler = new Handler();

    /**
     * Request receiver, running on receiverThread. Each known extra key names a request and its
     * value is the JSON text to send, queued unchanged; documentSend instead carries a document id
     * used to build the upload. Keys are checked in a fixed order, so one intent with several keys
     * queues them in that order.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            System.out.println("La custom ha ricevuto un intent: " + intent.getExtras());

            if (intent != null) {

                Bundle b = intent.getExtras();

                if (b != null) {

                    // Cleared when there is no network or the worker could not be restarted in
                    // time; every request key is then dropped, though still removed from the
                    // bundle.
                    boolean okToSend = true;
                    // read before sendInitAppIntent below, whose logout broadcast sets it to 0 on the main thread meanwhile
                    boolean wasLogged = HelperClass.getLogged() == 1;

                    // When online but the worker has died, restart it and block this thread until
                    // connect() finishes or MAX_SLEEPS seconds pass.
                    if (isOnline(context))
                    {
                        if(!t.isAlive()){
                            System.out.println("riavvio il thread!!");
                            restartConnectionThread();

                            int sleeps = 0;
                            while (!connectFinished && sleeps < MAX_SLEEPS) {
                                sleeps++;
                                try {
                                    System.out.println("dormo un po'... 2");
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // connectFinished is true both after success and after the attempts
                            // ran out; init_app is queued now, so it precedes this intent's
                            // request in the outbox.
                            if (connectFinished) {
                                sendInitAppIntent();
                            } else {

                                okToSend = false;

                                // The request will not be sent, so screens waiting on it are told
                                // to drop their progress indicator.
                                sendBroadcast(intentDismissProgress);

                                showToastNoConnection();
                            }
                        }
                    } else {

                        okToSend = false;

                        sendBroadcast(intentDismissProgress);

                        showToastNoConnection();
                    }


                    // Each key below is handled the same way: queue its value when okToSend, then
                    // remove the key from the local bundle.
                    if (b.containsKey("initApp")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("initApp"));

                        b.remove("initApp");
                    }

                    if (b.containsKey("signIn")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("signIn"));

                        b.remove("signIn");
                    }

                    if (b.containsKey("registration")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("registration"));

                        b.remove("registration");
                    }

                    if (b.containsKey("bicity")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("bicity"));

                        b.remove("bicity");

                    }

                    if (b.containsKey("bimunic")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("bimunic"));

                        b.remove("bimunic");

                    }

                    if (b.containsKey("recity")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("recity"));

                        b.remove("recity");

                    }

                    if (b.containsKey("remunic")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("remunic"));

                        b.remove("remunic");

                    }

                    if (b.containsKey("natnumber")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("natnumber"));

                        b.remove("natnumber");

                    }

                    if (b.containsKey("recoveryCredential")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("recoveryCredential"));

                        b.remove("recoveryCredential");

                    }

                    if (b.containsKey("profile")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("profile"));

                        b.remove("profile");

                    }

                    if (b.containsKey("recharge")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("recharge"));

                        b.remove("recharge");

                    }

                    if (b.containsKey("levyFunds")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("levyFunds"));

                        b.remove("levyFunds");

                    }

                    if (b.containsKey("gameFragment")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("gameFragment"));

                        b.remove("gameFragment");

                    }

                    if (b.containsKey("keepAlive")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("keepAlive"));

                        b.remove("keepAlive");

                    }

                    // Besides queuing the request, marks the user logged out locally at once and
                    // sets signout so later connection-failure toasts are suppressed; when the
                    // request is dropped offline, neither happens.
                    if (b.containsKey("signOut")) {

                        if (okToSend) {
                            messagesToSend.add(b.getString("signOut"));

                            HelperClass.setLogged(0);

                            signout = true;
                        }

                        b.remove("signOut");

                    }

                    if (b.containsKey("userTransactionList")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("userTransactionList"));

                        b.remove("userTransactionList");

                    }

                    if (b.containsKey("transactionList")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("transactionList"));

                        b.remove("transactionList");

                    }

                    if (b.containsKey("transactionListFiltered")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("transactionListFiltered"));

                        b.remove("transactionListFiltered");

                    }

                    if (b.containsKey("transactionListExtraDetail")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("transactionListExtraDetail"));

                        b.remove("transactionListExtraDetail");

                    }

                    if (b.containsKey("recoveryCredentialUserPassword")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("recoveryCredentialUserPassword"));

                        b.remove("recoveryCredentialUserPassword");

                    }

                    if (b.containsKey("userPlayList")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("userPlayList"));

                        b.remove("userPlayList");

                    }

                    if (b.containsKey("playList")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("playList"));

                        b.remove("playList");

                    }

                    if (b.containsKey("playListFiltered")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("playListFiltered"));

                        b.remove("playListFiltered");

                    }

                    if (b.containsKey("classificaList")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("classificaList"));

                        b.remove("classificaList");

                    }

                    if (b.containsKey("requestClassifica")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("requestClassifica"));

                        b.remove("requestClassifica");

                    }

                    if (b.containsKey("autolimitation")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("autolimitation"));

                        b.remove("autolimitation");

                    }

                    if (b.containsKey("suspension")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("suspension"));

                        b.remove("suspension");

                    }

                    if (b.containsKey("closure")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("closure"));

                        b.remove("closure");

                    }

                    if (b.containsKey("userOperationList")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("userOperationList"));

                        b.remove("userOperationList");

                    }

                    if (b.containsKey("operationList")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("operationList"));

                        b.remove("operationList");

                    }

                    if (b.containsKey("operationListFiltered")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("operationListFiltered"));

                        b.remove("operationListFiltered");

                    }

                    if (b.containsKey("accessList")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("accessList"));

                        b.remove("accessList");

                    }

                    if (b.containsKey("accessListFiltered")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("accessListFiltered"));

                        b.remove("accessListFiltered");

                    }

                    if (b.containsKey("registrationSend")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("registrationSend"));

                        b.remove("registrationSend");

                    }

                    if (b.containsKey("notifyPush")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("notifyPush"));

                        b.remove("notifyPush");

                    }

                    // The value is a document id, not a message: it is stored in documentId first
                    // because getContentJsonDocument reads that field while sendDocumentPhoto
                    // builds the upload from the cached photo.
                    if (b.containsKey("documentSend")) {

                        if (okToSend) {
                            documentId = b.getString("documentSend");
                            messagesToSend.add(sendDocumentPhoto());
                        }

                        b.remove("documentSend");

                    }

                    if (b.containsKey("balanceNetent")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("balanceNetent"));

                        b.remove("balanceNetent");
                    }

                    if (b.containsKey("saveBonus")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("saveBonus"));

                        b.remove("saveBonus");
                    }

                    // Besides the request, schedules three balance reloads at 5, 10 and 15
                    // seconds.
                    if (b.containsKey("gameLogout")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("gameLogout"));

                        b.remove("gameLogout");

                        // Each tick posts balanceRequest to the main-thread handler, so the reload
                        // requests are queued from the main thread; the tick that brings counter
                        // to 3 cancels the timer and clears the field.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            private int counter = 0;
                            @Override
                            public void run() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (counter <= 3) {
                                            balanceRequest();
                                        }
                                    }
                                });

                                if (++counter == 3) {
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                }
                            }

                        }, DELAY, DELAY);
                    }

                    if (b.containsKey("balanceTotal")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("balanceTotal"));

                        b.remove("balanceTotal");
                    }

                    if (b.containsKey("saveContract")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("saveContract"));

                        b.remove("saveContract");
                    }

                    if (b.containsKey("saveGdprContract")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("saveGdprContract"));

                        b.remove("saveGdprContract");
                    }

                    if (b.containsKey("sendPassword")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("sendPassword"));

                        b.remove("sendPassword");
                    }

                    if (b.containsKey("savePassword")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("savePassword"));

                        b.remove("savePassword");
                    }

                    if (b.containsKey("sendAcceptTerm")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("sendAcceptTerm"));

                        b.remove("sendAcceptTerm");
                    }

                    if (b.containsKey("sendAcceptGdprTerm")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("sendAcceptGdprTerm"));

                        b.remove("sendAcceptGdprTerm");
                    }

                    if (b.containsKey("deleteRequestLevyFunds")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("deleteRequestLevyFunds"));

                        b.remove("deleteRequestLevyFunds");
                    }

                    if (b.containsKey("confermaNickname")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("confermaNickname"));

                        b.remove("confermaNickname");
                    }

                    if (b.containsKey("ping")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("ping"));

                        b.remove("ping");
                    }

                    if (b.containsKey("getMediaContent")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("getMediaContent"));

                        b.remove("getMediaContent");
                    }

                    if (b.containsKey("userPlayerDocument")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("userPlayerDocument"));

                        b.remove("userPlayerDocument");
                    }

                    if (b.containsKey("userPlayerDocumentData")) {

                        if (okToSend)
                            messagesToSend.add(b.getString("userPlayerDocumentData"));

                        b.remove("userPlayerDocumentData");
                    }

                    // The disconnection is forwarded to the screens, with the
                    // closeConnectionNewUser flag, even when the device is offline.
                    if (b.containsKey("disconnectByServer")) {

                        System.out.println("Custom: disconnessione dal server");

                        intentDisconnectByServer.putExtra("closeConnectionNewUser", closeConnectionNewUser);
                        sendBroadcast(intentDisconnectByServer);

                        if (okToSend) {
                            System.out.println("Disconnessione dal server fuori");

                            // Only a user who was logged in when this intent arrived is logged out
                            // locally and reconnected.
                            if (wasLogged) {
                                System.out.println("Disconnessione dal server dentro");

                                sendBroadcast(intentDismissProgress);

                                HelperClass.setLogged(0);
                                signout = true;

                                // The reconnect runs after 1 second on this Timer's own thread,
                                // where reconnect() may block for up to MAX_SLEEPS seconds without
                                // holding up receiverThread.
                                Timer t = new Timer();
                                t.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        reconnect(false);
                                    }
                                }, 1000);
                            }
                        }
                    }
                }
            }
        }

        // Uses the active network's connected state; no active network counts as offline.
        public boolean isOnline(Context c) {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            Log.d("isOnline", "ris: " + (netInfo != null && netInfo.isConnected()));
            return netInfo != null && netInfo.isConnected();
        }
    };


    /**
     * Callers run on background threads, so the toast is posted to the main looper, where Toast is
     * shown; each call waits 500 ms before showing.
     */
    public void showToast(final String responseValue) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        responseValue,
                        Toast.LENGTH_LONG).show();
            }
        }, 500);

    }

    /**
     * Same scheduling as showToast, with a fixed message asking the user to start an internet
     * connection.
     */
    public void showToastNoConnection() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        "Per utilizzare l'applicazione, avviare una connessione internet",
                        Toast.LENGTH_LONG).show();
            }
        }, 500);
    }

    /**
     * Delegates to connectWS on the current connector; any exception it throws counts as one
     * failed attempt in connect().
     */
    public void connectToServer() throws Exception {
        connection.connectWS();
    }


    /**
     * Worker body: connect, then loop sending and reading while the connection stays up. When the
     * loop ends the thread dies, and the next request or network event starts a new one through
     * restartConnectionThread.
     */
    private class threadService implements Runnable {

        /**
         * synchronized gives the thread this threadService instance's monitor, which wait(2000)
         * needs; each restart builds a new instance.
         */
        private synchronized void connect() {

            connectFinished = false;

            // Ends on success or after MAX_CONSECUTIVE_CONNECTION_ATTEMPTS failures; a connector
            // already connected skips the loop entirely.
            while (!connection.isConnected() && consecutiveConnectionAttempts < MAX_CONSECUTIVE_CONNECTION_ATTEMPTS) {

                try {

                    connectToServer();

                } catch (Exception e) {

                    e.printStackTrace();
                    try {

                        // Posted 500 ms ahead, inside the 2-second wait and before the counter is
                        // incremented, so the toast numbers the attempt that just failed: the
                        // first failure shows attempt 1 of 6 with two servers.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                if (!signout) {
                                    Toast.makeText(getApplicationContext(),
                                            "Impossibile contattare il server!\nTentativo " +
                                                    (consecutiveConnectionAttempts + 1) + " di " +
                                                    MAX_CONSECUTIVE_CONNECTION_ATTEMPTS,
                                            Toast.LENGTH_LONG).show();
                                }

                            }
                        }, 500);

                        System.out.println("prima del wait");
                        // Pause between attempts; an interrupt lands in the catch below and
                        // abandons the remaining attempts.
                        wait(2000);
                        System.out.println("dopo del wait");
                        // Server index is attempts / 3 modulo the server count: with two URLs,
                        // replacement connectors for attempts 1 and 2 use index 0, for 3 to 5
                        // index 1, and reaching 6 ends the loop.
                        consecutiveConnectionAttempts++;
                        // after the last server's attempts, the next connect() starts again at the first one
                        connection = new ServerConnector(connection.getContext(),
                                consecutiveConnectionAttempts / MAX_CONSECUTIVE_CONNECTION_ATTEMPTS_PER_SERVER % HelperClass.getUrlServers().length);
                    } catch (Exception e1) {
                        // An interrupted wait or a failing connector construction stops retrying;
                        // connect() still marks itself finished below.
                        System.out.println("fusse che fusse un wait");
                        break;
                    }
                }

                Log.v("avvio", "sono nel service");
            }

            // Set whatever the outcome, releasing callers polling it in the receiver and
            // reconnect().
            connectFinished = true;

            // Reset so a later worker's connect() gets the full attempt budget again.
            consecutiveConnectionAttempts = 0;
        }

        public void run() {
            connect();

            // Runs while connected; an exception in one iteration is printed and the loop
            // continues, so a dropped connection is what ends the worker.
            while (connection.isConnected()) {
                try {

                    // One message per iteration: the head is sent and removed under the list lock
                    // so producers adding at the tail cannot interleave with get and remove. If
                    // send throws, the head stays and is retried next iteration.
                    synchronized (messagesToSend) {

                        if (messagesToSend.size() > 0) {

                           Log.v("CustomService", "Sto mandando un messaggio");

                            connection.send(messagesToSend.get(0));
                            messagesToSend.remove(0);
                            fs = false;

                        }
                    }

                    // At most one incoming message is handled per iteration, alternating with
                    // sends.
                    if (connection.isThereIncomingMessages()) {

                        String currentMessage;
                        currentMessage = connection.read();

                        Log.v("CustomService", "Sto ricevendo: " + currentMessage);
                        Log.v("CustomService", "Lunghezza messaggio ricevuto: " + currentMessage.length());

                        // The pong reply is plain text rather than JSON, so it is matched before
                        // parsing; empty messages are skipped.
                        if (currentMessage.equals("__pong__")) {

                            intentReceivePong.putExtra("pong", 0);
                            sendBroadcast(intentReceivePong);

                        } else if (!currentMessage.isEmpty()) {

                            try {

                                String msgType;
                                JSONObject obj = new JSONObject(currentMessage);

                                msgType = obj.getString("action");//azione
                                String responseCode = "";
                                String responseValue = "";

                                // Only the last entry's e_code and value survive this loop: for
                                // [{e_code 1000}, {e_code 2044}] responseCode ends as 2044, which
                                // the show branch then acts on. An empty array leaves both empty.
                                JSONArray response = new JSONArray(obj.getString("response"));

                                for (int i = 0; i < response.length(); i++) {

                                    responseCode = response.getJSONObject(i).getString("e_code");
                                    responseValue = response.getJSONObject(i).getString("value");

                                    System.out.println("responseCode= " + responseCode + " responseValue= " + responseValue);

                                }

                                // Dispatch on action; within each action, callback_id (echoed from
                                // the request) picks the handler. Replies for one screen share one
                                // Intent and are told apart by extra name.
                                switch (msgType) {

                                    case "show_data":
                                    {
                                        Log.v("messaggi", "msgType: " + msgType);

                                        JSONObject json = new JSONObject(currentMessage);

                                        // Provinces and municipalities are stored in HelperClass
                                        // and their broadcasts carry no payload, so screens read
                                        // the data from there; the bi and re prefixed ids decide
                                        // which of the two screens is told.
                                        if (json.getString("callback_id").equals("bicity")) {

                                            HelperClass.setItalianProvinces(currentMessage);

                                            sendBroadcast(intentProvinces);

                                        } else if (json.getString("callback_id").equals("recity")) {

                                            HelperClass.setItalianProvinces(currentMessage);

                                            sendBroadcast(intentReProvinces);

                                        } else if (json.getString("callback_id").equals("bimunic")) {

                                            HelperClass.setMunicipality(currentMessage);

                                            sendBroadcast(intentMunicipality);

                                        } else if (json.getString("callback_id").equals("remunic")) {

                                            HelperClass.setMunicipality(currentMessage);

                                            sendBroadcast(intentReMunicipality);

                                        } else if (json.getString("callback_id").equals("transactionList")) {

                                            intentTransaction.putExtra("transactionList", currentMessage);

                                            sendBroadcast(intentTransaction);

                                            intentTransaction.removeExtra("transactionList");

                                        } else if (json.getString("callback_id").equals("transactionListFiltered")) {

                                            intentTransactionFiltered.putExtra("transactionListFiltered", currentMessage);

                                            sendBroadcast(intentTransactionFiltered);

                                            intentTransactionFiltered.removeExtra("transactionListFiltered");

                                        } else if (json.getString("callback_id").equals("transactionListExtraDetail")) {

                                            intentTransactionExtraDetail.putExtra("transactionListExtraDetail", currentMessage);

                                            sendBroadcast(intentTransactionExtraDetail);

                                            intentTransactionExtraDetail.removeExtra("transactionListExtraDetail");

                                        } else if (json.getString("callback_id").equals("playList")) {

                                            intentPlayList.putExtra("playList", currentMessage);

                                            sendBroadcast(intentPlayList);

                                            intentPlayList.removeExtra("playList");

                                        } else if (json.getString("callback_id").equals("playListFiltered")) {

                                            intentPlayListFiltered.putExtra("playListFiltered", currentMessage);

                                            sendBroadcast(intentPlayListFiltered);

                                            intentPlayListFiltered.removeExtra("playListFiltered");

                                        } else if (json.getString("callback_id").equals("operationList")) {

                                            intentOperationList.putExtra("operationList", currentMessage);

                                            sendBroadcast(intentOperationList);

                                            intentOperationList.removeExtra("operationList");

                                        } else if (json.getString("callback_id").equals("operationListFiltered")) {

                                            intentOperationListFiltered.putExtra("operationListFiltered", currentMessage);

                                            sendBroadcast(intentOperationListFiltered);

                                            intentOperationListFiltered.removeExtra("operationListFiltered");

                                        } else if (json.getString("callback_id").equals("accessList")) {

                                            intentAccessList.putExtra("accessList", currentMessage);

                                            sendBroadcast(intentAccessList);

                                            intentAccessList.removeExtra("accessList");
                                        } else if (json.getString("callback_id").equals("classificaList")) {

                                            intentClassifica.putExtra("classificaList", currentMessage);

                                            sendBroadcast(intentClassifica);

                                            intentClassifica.removeExtra("classificaList");
                                        } else if (json.getString("callback_id").equals("requestClassifica")) {

                                            intentClassifica.putExtra("requestClassifica", currentMessage);

                                            sendBroadcast(intentClassifica);

                                            intentClassifica.removeExtra("requestClassifica");
                                        } else if (json.getString("callback_id").equals("accessListFiltered")) {

                                            intentAccessListFiltered.putExtra("accessListFiltered", currentMessage);

                                            sendBroadcast(intentAccessListFiltered);

                                            intentAccessListFiltered.removeExtra("accessListFiltered");
                                        } else if (json.getString("callback_id").equals("natnumber")) {

                                            // Only the get_nat_number string inside content is
                                            // broadcast, not the whole message.
                                            intentNatNumber.putExtra("natnumber", json.getJSONObject("content").getString("get_nat_number"));

                                            sendBroadcast(intentNatNumber);

                                            intentNatNumber.removeExtra("natnumber");
                                        } else if (json.getString("callback_id").equals("balanceNetent")) {

                                            // Without content the reply is ignored; otherwise the
                                            // balance string is stored on userClass, created
                                            // earlier in the signin branch.
                                            if(json.has("content")) {

                                                JSONObject getExternalBalance = json.getJSONObject("content").getJSONObject("get_external_balance");

                                                userClass.setSaldoNetent(getExternalBalance.getString("balance"));
                                            }
                                        } else if (json.getString("callback_id").equals("balanceTotal")) {

                                            intentWallet.putExtra("balanceTotal", currentMessage);

                                            sendBroadcast(intentWallet);
                                        } else if (json.getString("callback_id").equals("reloadUserData")) {


                                            // Replaces the stored user with reload_user_data; the
                                            // summed real and real_nd balance is only printed,
                                            // e.g. 10.5 + 2.0 logs 12.5.
                                            if(json.has("content")) {

                                                JSONObject contentJson = json.getJSONObject("content");

                                                JSONObject user = new JSONObject(contentJson.toString())
                                                        .getJSONObject("reload_user_data");

                                                HelperClass.setUser(user);

                                                JSONObject saldi = new JSONObject(HelperClass.getUser().getString("wallets"));
                                                Double saldo = saldi.getJSONObject("real").getDouble("balance_currency") + saldi.getJSONObject("real_nd").getDouble("balance_currency");

                                                System.out.println("reload user data + credito aggiornato " + saldo);
                                            }

                                        } else if (json.getString("callback_id").equals("get_media_content_guest")) {

                                            intentMediaContent.putExtra("get_media_content_guest", currentMessage);

                                            sendBroadcast(intentMediaContent);
                                        }

                                        // Every show_data message with content passes here, not
                                        // only game-start replies: a reply without get_game_data
                                        // takes the else branch and resets the nickname-panel flag
                                        // even when its callback is, for instance, bicity.
                                        if (json.has("content") || !json.getString("callback_id").equals(kCBGameStart)) {

                                            System.out.println("content gioco = " + json);

                                            if (json.getJSONObject("content").has("get_game_data")) {

                                                // A get_game_data value of "-1" sets the
                                                // nickname-panel flag and notifies the game screen;
                                                // the later confermaNickname and sendNickname
                                                // replies lead to startGameWithName running again.
                                                if (json.getJSONObject("content").getString("get_game_data").equals("-1")) {

                                                    System.out.println("Mostro pannello cambio nickname!");

                                                    HelperClass.setShowNickNamePanel(true);

                                                    intentGameRequest.putExtra("response", "response");
                                                    sendBroadcast(intentGameRequest);
                                                    intentGameRequest.removeExtra("response");

                                                }

                                            } else {

                                                HelperClass.setShowNickNamePanel(false);

                                                // HTML5 game start: url_transfer sets the transfer
                                                // flag and stores its URL plus the optional replay
                                                // URL; the game URL is then classified by host
                                                // substring.
                                                if (json.getString("callback_id").equals(kCBGameStart) && json.getJSONObject("content").has("url_game_html5")) {

                                                    System.out.println("ricevo url gioco HTML5 ");
                                                    System.out.println("content: " + json.toString());

                                                    if (json.getJSONObject("content").has("url_transfer")) {

                                                        HelperClass.setNetent(true);

                                                        HelperClass.setUrlTransfer(json.getJSONObject("content").getString("url_transfer"));

                                                        if (json.getJSONObject("content").has("url_replay")) {

                                                            HelperClass.setUrlMGameHistory(json.getJSONObject("content").getString("url_replay"));
                                                        }

                                                    } else {

                                                        HelperClass.setNetent(false);
                                                    }

                                                    // These host checks are independent ifs, so one URL
                                                    // may match several; the if/else-if chain that
                                                    // follows decides between the live-casino host, the
                                                    // open-world-match rewrite and the plain URL.
                                                    if (json.getJSONObject("content").getString("url_game_html5").contains("modulocm.livewebsrv.com")) {

                                                        System.out.println("replace url per medialive");

                                                        HelperClass.setUrlGame(json.getJSONObject("content").getString("url_game_html5"));
                                                        HelperClass.setMedialive(true);
                                                        HelperClass.setMedialive2(true);
                                                    }

                                                    if (json.getJSONObject("content").getString("url_game_html5").contains("tomtest2.livewebsrv.com")) {

                                                        System.out.println("replace url per medialive");

                                                        HelperClass.setUrlGame(json.getJSONObject("content").getString("url_game_html5"));
                                                        HelperClass.setMedialive(true);
                                                        HelperClass.setMedialive2(true);
                                                    }

                                                    if (json.getJSONObject("content").getString("url_game_html5").contains("wstest.livewebsrv.com")) {

                                                        System.out.println("replace url per medialive");

                                                        HelperClass.setUrlGame(json.getJSONObject("content").getString("url_game_html5"));
                                                        HelperClass.setMedialive(true);
                                                    }

                                                    if (json.getJSONObject("content").getString("url_game_html5").contains("webservices.medialivecasino.it")) {

                                                        System.out.println("replace url per casino live");

                                                        HelperClass.setUrlGame(json.getJSONObject("content").getString("url_game_html5"));
                                                        HelperClass.setMedialive(true);

                                                    } else if (json.getJSONObject("content").getString("url_game_html5").contains(HelperClass.getOpenWorldMatch())) {

                                                        // e.g. "G?id=7" becomes
                                                        // "G?id=7&toggle=0&lobbyURL=<live agent>&app=1";
                                                        // replace below removes every "_mobile_html", so
                                                        // "game_mobile_html.html" turns into "game.html".
                                                        String url = json.getJSONObject("content").getString("url_game_html5") + "&toggle=0&lobbyURL=" + HelperClass.getLiveAgent() + "&app=1";

                                                        if (url.contains("_mobile_html"))
                                                            url = url.replace("_mobile_html", "");

                                                        System.out.println("replace url per worldmatch - nuova url: " + url);

                                                        HelperClass.setUrlGame(url);
                                                        HelperClass.setMedialive(true);
                                                        HelperClass.setNetent(false);

                                                    } else {

                                                        HelperClass.setUrlGame(json.getJSONObject("content").getString("url_game_html5"));

                                                        System.out.println("URL: " + HelperClass.getUrlGame());
                                                    }

                                                    System.out.println("URL FUORI:  = " + HelperClass.getUrlGame());

                                                    // Tested on the final stored URL; a match sets its
                                                    // flag and appends fixed bankingURL and lobbyURL
                                                    // parameters.
                                                    if (HelperClass.getUrlGame().contains("http://mobile2.gameassists.it")) {

                                                        HelperClass.setMicrogaming(true);

                                                        String url = HelperClass.getUrlGame() + "&bankingURL=microgamingBankingUrl&lobbyURL=microgamingLobbyUrl";

                                                        HelperClass.setUrlGame(url);
                                                    }

                                                    intentGameRequest.putExtra("response", "response");
                                                    sendBroadcast(intentGameRequest);
                                                    intentGameRequest.removeExtra("response");

                                                } else if (json.getString("callback_id").equals(kCBGameStart) && !json.getJSONObject("content").has("url_game_html5")) {

                                                    System.out.println("ricevo url gioco non in HTML5");
                                                    System.out.println("URL " + json);

                                                    if (json.getJSONObject("content").has("lobbyUrl")) {

                                                        // The loader name is swapped for the mobile one and
                                                        // the whole lobby URL is percent-encoded, so it
                                                        // travels as a single parameter of the redirect
                                                        // page; new URL throws on a malformed result, caught
                                                        // below.
                                                        URL url = new URL(HelperClass.getKWirexRedirectPage() + URLEncoder.encode(json.getJSONObject("content").getString("lobbyUrl").replace("lobbyWidgetLoaderJS", "lobbyMobileLoaderJS"), "UTF-8"));

                                                        HelperClass.setUrlGame(url.toString());

                                                        intentGameRequest.putExtra("response", "response");
                                                        sendBroadcast(intentGameRequest);
                                                        intentGameRequest.removeExtra("response");

                                                        System.out.println("casino live = " + url.toString());

                                                    } else {

                                                        if (json.getJSONObject("content").has("gioco")) {

                                                            String token = json.getJSONObject("content").getString("token");
                                                            String idNetwork = json.getJSONObject("content").getString("id_network");

                                                            // token and id_network are appended as received
                                                            // after the page URL, followed by fixed mode, skin
                                                            // and game parameters.
                                                            URL url = new URL(json.getJSONObject("content").getString("page") + "&token=" + token + "&id_network=" + idNetwork + "&mod=M&skin=ACTIVEGAMES&gioco=SC");

                                                            HelperClass.setMedialive(true);
                                                            HelperClass.setNetent(false);
                                                            HelperClass.setUrlGame(url.toString());

                                                            HelperClass.setSkillGame(true);

                                                            intentGameRequest.putExtra("response", "response");
                                                            sendBroadcast(intentGameRequest);
                                                            intentGameRequest.removeExtra("response");

                                                        } else {

                                                            if (json.getJSONObject("content").has("Data")) {

                                                                URL url = new URL(json.getJSONObject("content").getJSONObject("Data").getString("ServiceUrl"));

                                                                HelperClass.setUrlGame(url.toString());

                                                                HelperClass.setScommesse(true);

                                                                intentGameRequest.putExtra("response", "response");
                                                                sendBroadcast(intentGameRequest);
                                                                intentGameRequest.removeExtra("response");

                                                            } else {

                                                                if (json.getJSONObject("content").has("url_game")) {

                                                                    if (json.getJSONObject("content").getString("url_game").contains("microgame")) {

                                                                        HelperClass.setUrlGame(json.getJSONObject("content").getString("url_game"));

                                                                        HelperClass.setMicrogame(true);
                                                                        HelperClass.setTokenMicrogame(json.getJSONObject("content").getString("token"));

                                                                        intentGameRequest.putExtra("response", "response");
                                                                        sendBroadcast(intentGameRequest);
                                                                        intentGameRequest.removeExtra("response");

                                                                    } else {

                                                                        HelperClass.setBingo(true);

                                                                        String[] idSala = json.getJSONObject("content").getString("url_game")
                                                                                .split("\\?")[1]
                                                                                .split("&idSala");

                                                                        URL url;

                                                                        // Single-pane layouts get the extra appType
                                                                        // parameter; dual-pane ones load the local lobby
                                                                        // page without it.
                                                                        if (!HelperClass.isDualPane())
                                                                            url = new URL("file:///android_asset/bingo/bingo_lobby.html?" + idSala[0] + "&appType=iPhone");
                                                                        else
                                                                            url = new URL("file:///android_asset/bingo/bingo_lobby.html?" + idSala[0]);

                                                                        HelperClass.setUrlGame(url.toString());

                                                                        intentGameRequest.putExtra("response", "response");
                                                                        sendBroadcast(intentGameRequest);
                                                                        intentGameRequest.removeExtra("response");
                                                                    }

                                                                } else {

                                                                    if (json.getJSONObject("content").has("url")) {

                                                                        URL url = new URL(json.getJSONObject("content").getString("url"));

                                                                        HelperClass.setUrlGame(url.toString());

                                                                        intentGameRequest.putExtra("response", "response");
                                                                        sendBroadcast(intentGameRequest);
                                                                        intentGameRequest.removeExtra("response");

                                                                    } else {

                                                                        // Fallback when no known URL key exists; base_url,
                                                                        // c_id and s_id are required here, and a missing one
                                                                        // throws, dropping the message without a broadcast.
                                                                        URL url = new URL("http://" + HelperClass.getServerDomain() + "/betting-exchange.php?exchangeBaseUrl=" + json.getJSONObject("content").getString("base_url") + "&cID=" + json.getJSONObject("content").getString("c_id") + "&sID=" + json.getJSONObject("content").getString("s_id"));

                                                                        HelperClass.setUrlGame(url.toString());

                                                                        intentGameRequest.putExtra("response", "response");
                                                                        sendBroadcast(intentGameRequest);
                                                                        intentGameRequest.removeExtra("response");
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                }
                                            }

                                        } else if (!json.has("content") && json.getString("callback_id").equals(kCBGameStart)) {

                                            showToast(responseValue);
                                            intentGameRequest.putExtra("responseProblem", "response");
                                            sendBroadcast(intentGameRequest);
                                            intentGameRequest.removeExtra("responseProblem");
                                        }

                                        break;
                                    }

                                    case "show":
                                    {
                                        Log.v("messaggi", "msgType: " + msgType);

                                        // Response codes are checked before callback_id, so these
                                        // codes route by code alone, whatever request they answer.
                                        if (responseCode.equals("1000") || responseCode.equals("1001") || responseCode.equals("1007") || responseCode.equals("5001")) {

                                            showToast(responseValue);
                                            sendBroadcast(intentLogin);

                                        } else if (responseCode.equals("1003") || responseCode.equals("1006")) {

                                            showToast(responseValue);
                                            intentRegistrazione.putExtra("erroreRegistrazione", "");
                                            sendBroadcast(intentRegistrazione);
                                            intentRegistrazione.removeExtra("erroreRegistrazione");

                                        } else if (responseCode.equals("1033") || (responseCode.equals("1020") && !obj.optString("callback_id").equals("sendDataBank"))) {

                                            intentRecharge.putExtra("errorRecharge", responseValue);
                                            sendBroadcast(intentRecharge);
                                            intentRecharge.removeExtra("errorRecharge");

                                        } else if (responseCode.equals("2044") || responseCode.equals("1012")) {

                                            showToast(responseValue);
                                            sendBroadcast(intentDismissProgress);

                                        } else {

                                            JSONObject json = new JSONObject(currentMessage);

                                            if (json.getString("callback_id").equals("recoveryCredential")) {

                                                showToast(responseValue);

                                            } else if (json.getString("callback_id").equals("registrationSend")) {

                                                showToast(responseValue);

                                                intentRegistrazione.putExtra("registrazioneFinita", "");
                                                sendBroadcast(intentRegistrazione);
                                                intentRegistrazione.removeExtra("registrazioneFinita");

                                            } else if (json.getString("callback_id").equals("autolimitationSend")) {

                                                showToast(responseValue);

                                                intentAutolimitation.putExtra("autolimitationSend", "");
                                                sendBroadcast(intentAutolimitation);

                                            } else if (json.getString("callback_id").equals("suspensionSend")) {

                                                showToast(responseValue);

                                                intentAccountSuspension.putExtra("suspensionSend", "");
                                                sendBroadcast(intentAccountSuspension);

                                            } else if (json.getString("callback_id").equals("closureSend")) {

                                                showToast(responseValue);

                                                intentAccountClosure.putExtra("closureSend", "");
                                                sendBroadcast(intentAccountClosure);

                                            } else if (json.getString("callback_id").equals("savePassword")) {

                                                showToast(responseValue);

                                            } else if (json.getString("callback_id").equals("saveContract")) {

                                                showToast(responseValue);

                                            } else if (json.getString("callback_id").equals("saveGdprContract")) {

                                                intentEnabledGdprContractSave.putExtra("saveGdprContract", "saveGdprContract");
                                                sendBroadcast(intentEnabledGdprContractSave);

                                            } else if (json.getString("callback_id").equals("sendDataBank") && responseCode.equals("1020")) {

                                                showToast("L'importo richiesto è inferiore al minimo consentito");

                                            } else if (json.getString("callback_id").equals("sendDataBank") && (responseCode.equals("1024") || responseCode.equals("1020"))) {

                                                showToast("Per poter prelevare con questo gateway, devi aver effettuato almeno un versamento");

                                            } else if (json.getString("callback_id").equals("deleteRequestLevyFunds")) {

                                                showToast(responseValue);

                                                intentLevyFunds.putExtra("deleteRequestLevyFunds", "");
                                                sendBroadcast(intentLevyFunds);
                                                intentLevyFunds.removeExtra("deleteRequestLevyFunds");

                                            } else if (json.getString("callback_id").equals("sendDataBank")) {

                                                showToast(responseValue);

                                                intentLevyFunds.putExtra("sendDataBank", "");
                                                sendBroadcast(intentLevyFunds);
                                                intentLevyFunds.removeExtra("sendDataBank");

                                            } else if (json.getString("callback_id").equals("sendDocumentData")) {

                                                sendBroadcast(intentSaveDocumentData);

                                            } else if (json.has("content") && json.getString("callback_id").equals("signin")) {

                                                json = new JSONObject(currentMessage)
                                                        .getJSONObject("content");
                                                JSONObject user = new JSONObject(json.toString())
                                                        .getJSONObject("user");

                                                HelperClass.setUser(user);

                                                // The logged value comes from the top-level message,
                                                // not from content.
                                                HelperClass.setLogged(obj.getInt("logged"));

                                                userClass = new User(HelperClass.getLogged(), HelperClass.getUser());

                                                intentLogin.putExtra("push", currentMessage);
                                                sendBroadcast(intentLogin);
                                                intentLogin.removeExtra("push");

                                                //codice saldo netent
                                                printMessage(currentMessage);

                                                // Queues the external-balance request right after
                                                // login; its reply fills userClass in the
                                                // balanceNetent branch of show_data.
                                                balanceNetent();

                                                // Each alert flag queues a follow-up goto request
                                                // answered in the goto branch: a pending bonus asks
                                                // for userBonusRequest, a password change for
                                                // sendPassword, a contract value of 0 for
                                                // sendAcceptTerm, a new contract for
                                                // sendAcceptGdprTerm. getInt throws when a flag is
                                                // absent, skipping the rest after login was already
                                                // broadcast.
                                                if (json.has("alert")) {

                                                    System.out.println("Ho un alert" + json);

                                                    int pendingBonus = json.getJSONObject("alert").getInt("pending_bonus");
                                                    int changePassword = json.getJSONObject("alert").getInt("change_password");
                                                    int enabledContract = json.getJSONObject("alert").getInt("enabled_contract");
                                                    int newContract = json.getJSONObject("alert").getInt("new_contract");

                                                    System.out.println("pendingBonus:" + pendingBonus + " - changePassword:" + changePassword + " - enabledContract:" + enabledContract + " - newContract:" + newContract);

                                                    if (pendingBonus == 1) {
                                                        messagesToSend.add(bonusRequest());
                                                    }

                                                    if (changePassword == 1) {
                                                        messagesToSend.add(changePasswordRequest());
                                                    }

                                                    if (enabledContract == 0) {
                                                        messagesToSend.add(contractRequest());
                                                    }

                                                    if (newContract == 1) {
                                                        messagesToSend.add(contractGdprRequest());
                                                    }
                                                }

                                            } else if ((json.has("content") && json.getString("callback_id").equals("sendDataSkrill")) || (json.has("content") && json.getString("callback_id").equals("sendDataCreditCard")) || (json.has("content") && json.getString("callback_id").equals("sendDataBank"))) {

                                                showToast(responseValue);

                                                intentRecharge.putExtra("rechargeWebView", currentMessage);
                                                sendBroadcast(intentRecharge);
                                                intentRecharge.removeExtra("rechargeWebView");

                                            } else if (json.getString("callback_id").equals("sendDocumentFile")) {

                                                showToast(responseValue);

                                                sendBroadcast(intentPhotoFragment);

                                            } else if (json.getString("callback_id").equals("saveWallet")) {

                                                showToast(responseValue);

                                                // A saved wallet triggers a new init_app so the
                                                // stored website and user data are refreshed from
                                                // its reply.
                                                messagesToSend.add(initApp());
                                            } else if (json.getString("callback_id").equals("sendNickname")) {

                                                HelperClass.setShowNickNamePanel(false);

                                                // Nickname saved: clears the panel flag and retries
                                                // the game start with the game name, product id and
                                                // mode kept in HelperClass.
                                                startGameWithName(HelperClass.getGameName(), HelperClass.getProductId(), HelperClass.getCheck());

                                            } else {

                                                // Any other show reply, including a signin reply
                                                // without content, marks the user logged out
                                                // locally.
                                                HelperClass.setLogged(0);
                                            }
                                        }

                                        break;
                                    }

                                    // Navigation replies: most hand the raw message to one screen
                                    // as an extra; recoveryCredential, 1profile and registration
                                    // also store it through setMessaggioRegistrazione for the
                                    // screen to read.
                                    case "goto":
                                    {
                                        Log.v("messaggi", "msgType: " + msgType);

                                        JSONObject json = new JSONObject(currentMessage);

                                        if (json.getString("callback_id").equals("recoveryCredential")) {

                                            HelperClass.setMessaggioRegistrazione(currentMessage);
                                            sendBroadcast(intentRecuperoCredenziali);

                                        } else if (json.getString("callback_id").equals("1profile")) {

                                            HelperClass.setMessaggioRegistrazione(currentMessage);
                                            sendBroadcast(intentProfile);

                                        } else if (json.getString("callback_id").equals("registration")) {

                                            HelperClass.setMessaggioRegistrazione(currentMessage);

                                            intentLogin.putExtra("registration", currentMessage);
                                            sendBroadcast(intentLogin);
                                            intentLogin.removeExtra("registration");

                                        } else if (json.getString("callback_id").equals("recharge")) {

                                            intentRecharge.putExtra("recharge", currentMessage);
                                            sendBroadcast(intentRecharge);
                                            intentRecharge.removeExtra("recharge");

                                        } else if (json.getString("callback_id").equals("rechargeSkrill")) {

                                            intentRecharge.putExtra("rechargeSkrill", currentMessage);
                                            sendBroadcast(intentRecharge);
                                            intentRecharge.removeExtra("rechargeSkrill");

                                        } else if (json.getString("callback_id").equals("levyFunds1")) {

                                            intentLevyFunds.putExtra("levyFunds1", currentMessage);
                                            sendBroadcast(intentLevyFunds);
                                            intentLevyFunds.removeExtra("levyFunds1");

                                        } else if (json.getString("callback_id").equals("levyFundsSkrill")) {

                                            intentLevyFunds.putExtra("levyFundsSkrill", currentMessage);
                                            sendBroadcast(intentLevyFunds);
                                            intentLevyFunds.removeExtra("levyFundsSkrill");

                                        } else if (json.getString("callback_id").equals("levyFundsBank")) {

                                            intentLevyFunds.putExtra("levyFundsBank", currentMessage);
                                            sendBroadcast(intentLevyFunds);
                                            intentLevyFunds.removeExtra("levyFundsBank");

                                        } else if (json.getString("callback_id").equals("userTransactionList")) {

                                            intentTransaction.putExtra("userTransactionList", currentMessage);
                                            sendBroadcast(intentTransaction);
                                            intentTransaction.removeExtra("userTransactionList");

                                        } else if (json.getString("callback_id").equals("userPlayList")) {

                                            intentPlayList.putExtra("userPlayList", currentMessage);
                                            sendBroadcast(intentPlayList);
                                            intentPlayList.removeExtra("userPlayList");

                                        } else if (json.getString("callback_id").equals("autolimitation")) {

                                            intentAutolimitation.putExtra("autolimitation", currentMessage);
                                            sendBroadcast(intentAutolimitation);
                                            intentAutolimitation.removeExtra("autolimitation");

                                        } else if (json.getString("callback_id").equals("suspension")) {

                                            intentAccountSuspension.putExtra("suspension", currentMessage);
                                            sendBroadcast(intentAccountSuspension);
                                            intentAccountSuspension.removeExtra("suspension");

                                        } else if (json.getString("callback_id").equals("closure")) {

                                            intentAccountClosure.putExtra("closure", currentMessage);
                                            sendBroadcast(intentAccountClosure);
                                            intentAccountClosure.removeExtra("closure");

                                        } else if (json.getString("callback_id").equals("userOperationList")) {

                                            intentOperationList.putExtra("userOperationList", currentMessage);
                                            sendBroadcast(intentOperationList);
                                            intentOperationList.removeExtra("userOperationList");

                                        } else if (json.getString("callback_id").equals("userBonusRequest")) {

                                            // Bonus assignment page, parsed into a wallet list by
                                            // readMessageWallet, which sends the bonus broadcast
                                            // itself.
                                            readMessageWallet(currentMessage);

                                        } else if (json.getString("callback_id").equals("sendPassword")) {

                                            sendBroadcast(intentChangePassword);

                                        } else if (json.getString("callback_id").equals("sendAcceptTerm")) {

                                            sendBroadcast(intentEnabledContract);

                                        } else if (json.getString("callback_id").equals("confermaNickname")) {

                                            // Answer to the nickname confirmation page: queues the
                                            // nickname save, whose show reply with callback
                                            // sendNickname restarts the game.
                                            sendNickNameIntent();

                                        } else if (json.getString("callback_id").equals("sendAcceptGdprTerm")) {

                                            sendBroadcast(intentEnabledGdprContract);

                                        } else if (json.getString("callback_id").equals("userDocumentRequest")) {

                                            intentGetDocumentData.putExtra("documentRequest", currentMessage);

                                            sendBroadcast(intentGetDocumentData);
                                        }

                                        break;
                                    }

                                    // Session setup reply: stores the token that every later
                                    // request carries, the website and currency settings and, for
                                    // a logged session, the user.
                                    case "init_app":
                                    {
                                        Log.v("messaggi", "msgType: " + msgType);

                                        HelperClass.setToken(obj.getString("token"));

                                        JSONObject content = new JSONObject(currentMessage)
                                                .getJSONObject("content");
                                        JSONObject website = new JSONObject(content.toString())
                                                .getJSONObject("website");
                                        JSONObject websiteCurrency = new JSONObject(content.toString())
                                                .getJSONObject("website_currency");

                                        HelperClass.setWebsite(website);
                                        HelperClass.setWebsiteCurrency(websiteCurrency);

                                        // The Website instance is not kept; only its constructor
                                        // runs.
                                        new Website(HelperClass.getWebsite(), HelperClass.getWebsiteCurrency());

                                        printMessage(currentMessage);

                                        if (content.has("user")) {

                                            System.out.println("init_app da loggato");

                                            JSONObject user = new JSONObject(content.toString())
                                                    .getJSONObject("user");

                                            HelperClass.setUser(user);

                                            // The summed balance is only printed, e.g. real 5.0
                                            // plus real_nd 1.5 logs 6.5.
                                            JSONObject saldi = new JSONObject(HelperClass.getUser().getString("wallets"));
                                            Double saldo = saldi.getJSONObject("real").getDouble("balance_currency") + saldi.getJSONObject("real_nd").getDouble("balance_currency");

                                            System.out.println("Credito loggato " + saldo);
                                        }

                                        if (content.has("mobile_data")) {

                                            JSONObject mobileData = content.getJSONObject("mobile_data");

                                            int andVer = new JSONObject(mobileData.toString()).getJSONObject("s_and_vers").getInt("value");
                                            int andReq = new JSONObject(mobileData.toString()).getJSONObject("s_and_req").getInt("value");
                                            String link = new JSONObject(mobileData.toString()).getJSONObject("s_and_link").getString("value");

                                            int verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

                                            System.out.println("verCode " + verCode + " andreq " + andReq + " andver " + andVer);

                                            // Compares the installed versionCode with the required
                                            // and latest values: 40 with required 42 sends a
                                            // locked update notice, 43 with required 42 and latest
                                            // 45 an optional one, and 45 sends nothing.
                                            if (verCode < andReq) {

                                                intentVersion.putExtra("isLocked", true);
                                                intentVersion.putExtra("link", link);
                                                sendBroadcast(intentVersion);

                                            } else if (verCode < andVer) {

                                                intentVersion.putExtra("isLocked", false);
                                                intentVersion.putExtra("link", link);
                                                sendBroadcast(intentVersion);
                                            }
                                        }

                                        // sendInitAppIntent sets the init-app flag before queuing,
                                        // so replies to init_app queued after a restart do not
                                        // broadcast intentMain; with the flag clear and nobody
                                        // logged in, the main screen is told to proceed.
                                        if (!HelperClass.isInitAppBoolean() && HelperClass.getLogged() == 0) {

                                            System.out.println("initApp boolean custom");

                                            sendBroadcast(intentMain);
                                        }

                                        break;
                                    }

                                    case "notify_push":
                                    {
                                        Log.v("messaggi", "msgType: " + msgType);
                                        break;
                                    }

                                    case "keep_alive":
                                    {
                                        Log.v("messaggi", "msgType: " + msgType);

                                        break;
                                    }

                                    // Only sets the flag; it travels with the next disconnect or
                                    // logout broadcast, and reconnect() consumes it to skip one
                                    // reconnection.
                                    case "close_connection_new_user":
                                    {
                                        closeConnectionNewUser = true;

                                        Log.v("messaggi", "msgType: " + msgType);
                                        Log.v("messaggi", getString(R.string.logout_message_new_user));

                                        break;
                                    }

                                    // Unknown actions are logged and otherwise ignored.
                                    default:
                                    {
                                        System.out.println("Arrivato messaggio sconosciuto: " + msgType + " - " + currentMessage);
                                    }
                                }
                            } catch (Exception e) {
                                // A malformed or unexpected reply is printed and dropped; the
                                // worker keeps running.
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("THREAD MORTO IN EXCEPTION");
                }
            }

            System.out.println("THREAD MORTO");
        }
    }

    /**
     * The first event is the state delivered at registration, so it only clears firstConnect;
     * later ones call reconnect(true), which blocks receiverThread until connect() finishes or
     * MAX_SLEEPS seconds pass.
     */
    @Override
    public void networkAvailable() {

        System.out.println("networkAvailable");
        System.out.println("firstConnect: " + firstConnect + ", mustDoWebRequest: " + mustDoWebRequest + ", connectFinished: " + connectFinished);

        if (!firstConnect)
            reconnect(true);
        else
            firstConnect = false;
    }

    /**
     * synchronized on the service, so callers on receiverThread and Timer threads check and
     * replace t one at a time.
     */
    private synchronized void restartConnectionThread() {
        // A running thread keeps the connection: a second one would send and read on it too.
        if (t != null && t.isAlive())
            return;

        // Cleared before the new thread starts, so a caller polling it cannot mistake the true
        // left by the previous worker for this run's result.
        connectFinished = false;

        t = new Thread(new threadService());
        t.start();
    }

    /**
     * Used by networkAvailable (argument true) and by the disconnect-by-server timer (false); the
     * argument only decides whether a pending WebRequestTask may run.
     */
    private void reconnect(boolean networkAvailable) {

        // A server close for a new user consumes the flag and skips this one reconnection.
        if (closeConnectionNewUser) {
            closeConnectionNewUser = false;
        } else {

            restartConnectionThread();

            int sleeps = 0;

            while (!connectFinished && sleeps < MAX_SLEEPS) {
                sleeps++;
                try {
                    System.out.println("dormo un po'...");
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (connectFinished) {
                // Runs only when connect() finished within the wait; otherwise nothing is queued.
                sendInitAppIntent();

                // The web request runs at most once: only when the first connectivity event was a
                // loss, and the flag is cleared once execution has been started.
                if (networkAvailable && mustDoWebRequest) {
                    new WebRequestTask().execute();
                    mustDoWebRequest = false;
                }
            }
        }
    }

    /**
     * Synchronized on the service, like restartConnectionThread. Only the first event can arm
     * mustDoWebRequest; later losses just leave firstConnect false.
     */
    @Override
    synchronized public void networkUnavailable() {
        System.out.println("networkUnavailable");
        System.out.println("firstConnect: " + firstConnect);

        if (firstConnect)
            mustDoWebRequest = true;

        firstConnect = false;
    }

    /**
     * Runs WebRequest off the calling thread, then announces the main screen after a delay.
     */
    private class WebRequestTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            WebRequest webRequest = new WebRequest(getApplicationContext());

            try {

                // createJson runs before startRequestWidget; any exception is printed, so
                // onPostExecute still follows.
                webRequest.createJson();
                webRequest.startRequestWidget();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Ten seconds later intentMain is broadcast from this Timer's thread.
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendBroadcast(intentMain);
                }
            }, 10000);

        }

    }

    /**
     * Called after a successful restart: sets the init-app flag, tells screens the session was
     * reset through the logout broadcast, then queues init_app. Because callers run this before
     * queuing their own request, the server receives init_app first.
     */
    private void sendInitAppIntent() {

        System.out.println("initapp intent logout");

        HelperClass.setInitAppBoolean(true);

        intentLogOut.putExtra("closeConnectionNewUser", closeConnectionNewUser);

        sendBroadcast(intentLogOut);

        messagesToSend.add(initApp());
    }

    /**
     * Splits long messages into 4000-character prints; 9500 characters give chunkCount 2 and
     * chunks [0,4000), [4000,8000) and from 8000 to the end. Exactly 8000 prints a third, empty
     * chunk.
     */
    private void printMessage(String currentMessage) {

        if (currentMessage.length() > 4000) {

            System.out.println("currentMessage.length = " + currentMessage.length());

            int chunkCount = currentMessage.length() / 4000;     // integer division

            for (int i = 0; i <= chunkCount; i++) {

                int max = 4000 * (i + 1);

                if (max >= currentMessage.length()) {
                    System.out.println("chunk " + i + " of " + chunkCount + ":" + currentMessage.substring(4000 * i));
                } else {
                    System.out.println("chunk " + i + " of " + chunkCount + ":" + currentMessage.substring(4000 * i, max));
                }
            }
        } else {
            System.out.println(currentMessage);
        }
    }

    /**
     * Builds the init_app request with an empty token, the device info and the server domain; on a
     * JSON error the empty string is returned and callers queue it like any message.
     */
    public String initApp() {

        JSONObject contentJson = new JSONObject(); //oggetto per costruire il json string di init_app

        String msg = "";

        try {

            contentJson.put("action", "init_app"); //azione: init_app
            contentJson.put("token", ""); //token: vuoto per la prima chiamata di init_app
            contentJson.put("page", "mobile"); //pagina: mobile
            contentJson.put("content", getDeviceInfo(this)); //content: le informazioni sul device, sis. op., app version etc.
            contentJson.put("message_id", "mobile"); //message_id: qui per noi è "mobile"
            contentJson.put("domain", HelperClass.getServerDomain()); //domain: dominio del server
            contentJson.put("callback_id", "mobile"); //callback_id: qui per noi è "mobile"

            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;

    }

    /**
     * Static, so any Context can use it. Collects push token, device id, app and system versions,
     * model and the device owner's profile name into info, then returns {"info": ..., "hash":
     * ...}.
     */
    public static JSONObject getDeviceInfo(Context context) {

        String kAppType = "Android";

        JSONObject info = new JSONObject();
        JSONObject deviceInfo = new JSONObject();

        // Queries the profile contact's display name; when the cursor is empty, name is sent as an
        // empty string.
        Cursor c = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, new String[]{ContactsContract.Profile.DISPLAY_NAME}, null, null, null);
        boolean moveToFirst = c.moveToFirst();

        System.out.println("move: " + moveToFirst);

        // verCode stays 0 if the package lookup fails.
        int verCode = 0;
        String verName;

        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            verName = pInfo.versionName;
            verCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        System.out.println("token Android presente: " + (HelperClass.getPushTokenAndroid() != null));

        String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {

            info.put("pushToken", HelperClass.getPushTokenAndroid()); //pushToken: il token push del dispositivo
            // The SEMPREVIP flavor prefixes the ANDROID_ID with "VIP_", so the same device reports
            // a different uuid per flavor.
            info.put("uuid", (ConstantsFlavor.type == TypeFlavor.SEMPREVIP ? "VIP_" + uuid : uuid)); //uuid: android ID
            info.put("appType", kAppType); //appType: Android
            info.put("appVersion", verCode); //appVersion: versionCode (integer)
            info.put("systemVersion", android.os.Build.VERSION.SDK_INT); //systemVersion: sempre int "19"
            info.put("systemName", "Android"); //systemName: Android
            info.put("model", android.os.Build.MODEL); //model: modello del dispositivo
            info.put("name", moveToFirst ? c.getString(c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME)) : "");

            System.out.println("nameeee: " + info.get("name"));

            c.close();

            deviceInfo.put("info", info);
            // Hashed while deviceInfo holds only info, so the hash is the SHA-1 of the text
            // {"info":{...}}, added alongside it.
            deviceInfo.put("hash", SHA1(deviceInfo.toString()));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return deviceInfo;
    }

    /**
     * Hex SHA-1 of the text. ISO-8859-1 gives one byte per character, which is why text.length()
     * can serve as the byte count; characters outside that charset are encoded as '?'.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(text.getBytes("iso-8859-1"), 0, text.length());

        byte[] sha1hash = md.digest();

        return convertToHex(sha1hash);

    }

    /**
     * Two lowercase hex digits per byte, high nibble first; a 20-byte SHA-1 digest yields 40
     * characters.
     */
    private static String convertToHex(byte[] data) {

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < data.length; i++) {

            // Masking with 0x0F removes the sign extension of negative bytes: -93 (0xA3) shifted
            // right gives 0x0FFFFFFA, masked to 0xA, so the pair printed is "a3".
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;

            // The do-while runs twice per byte: first the high nibble, then the low one loaded at
            // the end of the first pass.
            do {

                if ((0 <= halfbyte) && (halfbyte <= 9)) {

                    buf.append((char) ('0' + halfbyte));

                } else {

                    buf.append((char) ('a' + halfbyte - 10));
                }

                halfbyte = data[i] & 0x0F;

            } while (two_halfs++ < 1);
        }

        return buf.toString();
    }

    /**
     * Queues a get_data request for the external balance; its reply is handled by the
     * balanceNetent branch of show_data, which writes into userClass.
     */
    private void balanceNetent() {

        JSONObject contentJson = new JSONObject(); //oggetto per costruire il json string

        try {

            contentJson.put("action", "get_data");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "mobile");
            contentJson.put("content", getContentJson());
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "balanceNetent");

            messagesToSend.add(contentJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Content array of the external-balance request: one get_external_balance entry for product id
     * 4.
     */
    public JSONArray getContentJson() {

        JSONArray jsonContent = new JSONArray();

        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();

        try {

            jsonObj.put("type", "get_external_balance");

            jsonInfo.put("product_id", 4);

            jsonObj.put("data", jsonInfo);

            jsonContent.put(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonContent;

    }

    /**
     * Document id set by the receiver just before sendDocumentPhoto runs; read by
     * getContentJsonDocument.
     */
    String documentId;

    /**
     * Builds the document upload; its show reply with callback sendDocumentFile toasts the result
     * and notifies the photo screen.
     */
    public String sendDocumentPhoto() {

        JSONObject contentJson = new JSONObject(); //oggetto per costruire il json string

        String msg = "";

        try {

            contentJson.put("action", "save");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_player_profile");
            contentJson.put("content", getContentJsonDocument());
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "sendDocumentFile");

            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Loads the composed document photo from the external cache, re-encodes it as JPEG at quality
     * 100 and embeds it as Base64 with the document id; Base64.DEFAULT wraps lines, which JSON
     * escapes inside the string.
     */
    public JSONArray getContentJsonDocument() {

        JSONArray jsonContent = new JSONArray();

        JSONObject jsonData = new JSONObject();
        JSONObject jsonFileParameters = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        try {

            Bitmap bitmapOrg = BitmapFactory.decodeFile(getApplicationContext().getExternalCacheDir() + "/document/completeDocument.jpg");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            String encodedFile = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            jsonFileParameters.put("file_type", "");
            jsonFileParameters.put("doc_id", documentId);
            jsonFileParameters.put("ext_file", "jpg");

            jsonData.put("file_parameters", jsonFileParameters);
            jsonData.put("file", encodedFile);

            jsonObj.put("data", jsonData);
            jsonObj.put("type", "identity_doc_file");

            jsonContent.put(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonContent;

    }

    /**
     * Goto request for the bonus assignment page; the reply comes back with callback
     * userBonusRequest and is parsed by readMessageWallet.
     */
    public String bonusRequest() {

        JSONObject contentJson = new JSONObject(); //oggetto per costruire il json string

        String msg = "";

        try {

            contentJson.put("action", "goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_user_bonus_assign");
            contentJson.put("content", "");
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "userBonusRequest");

            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;

    }

    /**
     * Goto request for the new-password page; the reply with callback sendPassword broadcasts
     * intentChangePassword.
     */
    public String changePasswordRequest() {

        JSONObject contentJson = new JSONObject(); //oggetto per costruire il json string

        String msg = "";

        try {

            contentJson.put("action", "goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_set_new_password");
            contentJson.put("content", "");
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "sendPassword");

            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;

    }

    /**
     * Goto request for the terms page; the reply with callback sendAcceptTerm broadcasts
     * intentEnabledContract.
     */
    public String contractRequest() {

        JSONObject contentJson = new JSONObject(); //oggetto per costruire il json string

        String msg = "";

        try {

            contentJson.put("action", "goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_accept_term");
            contentJson.put("content", "");
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "sendAcceptTerm");

            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;

    }

    /**
     * Goto request for the contract page; the reply with callback sendAcceptGdprTerm broadcasts
     * intentEnabledGdprContract.
     */
    public String contractGdprRequest() {

        JSONObject contentJson = new JSONObject(); //oggetto per costruire il json string

        String msg = "";

        try {

            contentJson.put("action", "goto");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_accept_contract");
            contentJson.put("content", "");
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "sendAcceptGdprTerm");

            msg = contentJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;

    }

    /**
     * Walks content.page.fe_user_bonus_assign.page_value: for page_value {"123": {"amount": "10",
     * "wallet": {"a": {"wallet_id": "1", "name": "X"}}}} it broadcasts userId "123", amount "10",
     * numBonus 1 and bonus [{"id": "1", "name": "X"}].
     */
    public void readMessageWallet(String currentMessage) {

        JSONArray walletSort = new JSONArray();
        JSONObject jsonWallet = new JSONObject();
        String keyPageValue = null;
        String amount = null;

        try {
            JSONObject content = new JSONObject(currentMessage)
                    .getJSONObject("content");
            JSONObject page = new JSONObject(content.toString())
                    .getJSONObject("page");
            JSONObject feUserBonusAssign = new JSONObject(page.toString())
                    .getJSONObject("fe_user_bonus_assign");
            JSONObject pageValue = new JSONObject(feUserBonusAssign.toString())
                    .getJSONObject("page_value");

            Iterator<?> pageValueKeys = pageValue.keys();

            while (pageValueKeys.hasNext()) {

                String key = (String) pageValueKeys.next();

                // Only object values count; when several exist, the last one the iterator returns
                // supplies the id, user key and amount.
                if (pageValue.get(key) instanceof JSONObject) {

                    jsonWallet.put("id", pageValue.getJSONObject(key));
                    keyPageValue = key;
                    amount = pageValue.getJSONObject(key).getString("amount");

                }
            }

            // If no key held an object, jsonWallet has no id and this throws; the catch prints it
            // and no bonus broadcast is sent.
            JSONObject jsonId = new JSONObject(jsonWallet.toString())
                    .getJSONObject("id");
            JSONObject contentId = new JSONObject(jsonId.toString())
                    .getJSONObject("wallet");

            Iterator<?> walletKeys = contentId.keys();

            while (walletKeys.hasNext()) {

                String key = (String) walletKeys.next();

                // Non-object entries under wallet are skipped; each object entry adds one {id,
                // name} pair in iteration order.
                if (contentId.get(key) instanceof JSONObject) {

                    JSONObject wallet = new JSONObject();

                    wallet.put("id", contentId.getJSONObject(key).getString("wallet_id"));
                    wallet.put("name", contentId.getJSONObject(key).getString("name"));

                    walletSort.put(wallet);

                }
            }

            intentBonus.putExtra("bonus", walletSort.toString());
            intentBonus.putExtra("numBonus", walletSort.length());
            intentBonus.putExtra("userId", keyPageValue);
            intentBonus.putExtra("amount", amount);

            sendBroadcast(intentBonus);

            // Extras are removed after sending so the shared intentBonus starts clean for the next
            // bonus reply.
            intentBonus.removeExtra("bonus");
            intentBonus.removeExtra("numBonus");
            intentBonus.removeExtra("userId");
            intentBonus.removeExtra("amount");

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Queues a reload_user_data request; the show_data reloadUserData branch replaces
     * HelperClass's user with the reply. Run three times by the gameLogout timer.
     */
    private void balanceRequest() {

        JSONObject contentJson = new JSONObject(); //oggetto per costruire il json string

        try {

            contentJson.put("action", "get_data");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "mobile");
            contentJson.put("content", getContentJsonBalance());
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "reloadUserData");

            messagesToSend.add(contentJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Content array of the reload request: one reload_user_data entry with empty data.
     */
    public JSONArray getContentJsonBalance() {

        JSONArray jsonContent = new JSONArray();

        JSONObject jsonObj = new JSONObject();

        try {

            jsonObj.put("type", "reload_user_data");
            jsonObj.put("data", "");

            jsonContent.put(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonContent;

    }

    /**
     * Queues a save request registering HelperClass's nickname for the current product; the show
     * reply with callback sendNickname clears the panel flag and calls startGameWithName.
     */
    public void sendNickNameIntent() {

        JSONObject contentJson = new JSONObject(); //oggetto per costruire il json string

        try {

            contentJson.put("action", "save");
            contentJson.put("token", HelperClass.getToken());
            contentJson.put("page", "fe_index");
            contentJson.put("content", getContentJsonNickname());
            contentJson.put("message_id", "mobile");
            contentJson.put("domain", HelperClass.getServerDomain());
            contentJson.put("callback_id", "sendNickname");

            messagesToSend.add(contentJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Content array of the nickname save: one reg_product_request entry with the nickname and
     * product id from HelperClass.
     */
    public JSONArray getContentJsonNickname() {

        JSONArray jsonContent = new JSONArray();

        JSONObject jsonObj = new JSONObject();
        JSONObject jsonInfo = new JSONObject();

        try {

            jsonObj.put("type", "reg_product_request");

            jsonInfo.put("nickname", HelperClass.getNickName());
            jsonInfo.put("product_id", HelperClass.getProductId());

            jsonObj.put("data", jsonInfo);

            jsonContent.put(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonContent;

    }
    /**
     * Records the product id in HelperClass's current-game products before building the request,
     * so it is recorded even if building fails.
     */
    public void startGameWithName(String gameName, int productId, int check) {

        HelperClass.getCurrentGameProducts().add(productId);

        try {

            JSONObject jsonData = new JSONObject();

            JSONObject jsonDataTot = new JSONObject();
            JSONArray content = new JSONArray();
            JSONObject msgJson =  new JSONObject();

            jsonData.put("game_id", gameName);
            jsonData.put("product_id", productId);
            // check is sent as the game mode; buy_in is always 0 and is_mobile always 1.
            jsonData.put("mode", check);
            jsonData.put("buy_in", 0);
            jsonData.put("is_mobile", 1);

            jsonDataTot.put("type", "get_game_data");
            jsonDataTot.put("data", jsonData);
            content.put(jsonDataTot);

            msgJson.put("action", "get_data");
            msgJson.put("token", HelperClass.getToken());
            msgJson.put("page", "fe_user_player_info");
            msgJson.put("content", content);
            msgJson.put("message_id", "mobile");
            msgJson.put("domain", HelperClass.getServerDomain());
            // Tagged with kCBGameStart so the show_data handler recognises the reply and runs the
            // game-start branch.
            msgJson.put("callback_id", kCBGameStart);

            messagesToSend.add(msgJson.toString());

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


}
