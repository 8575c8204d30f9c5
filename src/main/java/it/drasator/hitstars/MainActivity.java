package it.drasator.hitstars;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import it.drasator.hitstars.Adapter.PushAdapter;
import it.drasator.hitstars.Connection.CustomService;
import it.drasator.hitstars.Connection.HelperClass;
import it.drasator.hitstars.Connection.WebRequest;
import it.drasator.hitstars.Fragments.GameFragment;
import it.drasator.hitstars.Fragments.LoggedMenuFragment;
import it.drasator.hitstars.Fragments.LoginFragment;
import it.drasator.hitstars.Fragments.MyMoneyFragment;
import it.drasator.hitstars.Fragments.PrivacyGdprFragment;
import it.drasator.hitstars.Fragments.PrivilegeFragment;
import it.drasator.hitstars.Fragments.PromoFragment;
import it.drasator.hitstars.Fragments.RankingFragment;
import it.drasator.hitstars.Fragments.RulesFragment;
import it.drasator.hitstars.Object.BonusButton;
import it.drasator.hitstars.Object.BonusPanel;
import it.drasator.hitstars.Object.ChangePasswordView;
import it.drasator.hitstars.Object.PromoNatale2018View;
import it.drasator.hitstars.Object.PushView;
import it.drasator.hitstars.Object.ServicesTermsGdprView;
import it.drasator.hitstars.Object.ServicesTermsView;
import it.drasator.hitstars.Object.SlidingMenuObject;
import it.drasator.hitstars.Object.TopBarButton;
import it.drasator.hitstars.Object.TopBarNavigation;
import it.drasator.hitstars.Object.TopBarNavigationCell;

/**
 * The start of the app. It holds the panes (left_side and, on a tablet, right_side), the top bar
 * (TopBarNavigation on a tablet, TopBarNavigationCell with its sliding menu on a phone), starts
 * CustomService and the CMS download, sends the first init_app and answers the service's
 * broadcasts that concern the whole app.
 */
public class MainActivity extends FragmentActivity {

    /** Like CustomService's own CMS task, the home is brought up to date this long after the download starts. */
    private static final int CMS_DELAY = 10000;
    /** The service started here receives broadcasts only once it is created, after this activity's start. */
    private static final int SERVICE_DELAY = 1000;

    private TopBarNavigation topBarNavigation;
    private TopBarNavigationCell topBarNavigationCell;
    private LinearLayout slidingMenu;
    private AlertDialog versionDialog;
    private AlertDialog newUserDialog;
    private RecyclerView pushList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tablet layout (layout-sw600dp) has the right pane; views inflated with it read this flag.
        HelperClass.setIsDualPane(getResources().getConfiguration().smallestScreenWidthDp >= 600);
        setContentView(R.layout.activity_main);

        if (HelperClass.isDualPane()) {
            topBarNavigation = (TopBarNavigation) findViewById(R.id.top_bar_navigation);
            setTopBarListeners();
        } else {
            topBarNavigationCell = (TopBarNavigationCell) findViewById(R.id.top_bar_navigation);
            topBarNavigationCell.setOnAccountCellClickListener(new TopBarNavigationCell.OnAccountCellClickListener() {
                @Override
                public void onAccountClick() {
                    closeMenuAnimation();
                    clearBackStack();
                    showFragment(accountFragment(), R.id.left_side, true);
                }
            });
            slidingMenu = (LinearLayout) findViewById(R.id.sliding_menu);
            addMenuEntry(android.R.drawable.ic_menu_gallery, "Giochi", new GameFragment());
            addMenuEntry(android.R.drawable.star_on, "Privilege Club", new PrivilegeFragment());
            addMenuEntry(android.R.drawable.ic_menu_today, "Hot Hit", new PromoFragment());
            addMenuEntry(android.R.drawable.ic_menu_info_details, "Regolamento", new RulesFragment());
            addMenuEntry(android.R.drawable.ic_menu_sort_by_size, "Classifica", new RankingFragment());
        }

        registerReceiver(broadcastMain, new IntentFilter(CustomService.BROADCAST_ACTION_MAIN));
        registerReceiver(broadcastLogout, new IntentFilter(CustomService.BROADCAST_ACTION_LOGOUT));
        registerReceiver(broadcastDisconnect, new IntentFilter(CustomService.BROADCAST_ACTION_DISCONNECT_BY_SERVER));
        registerReceiver(broadcastVersion, new IntentFilter(CustomService.BROADCAST_ACTION_VERSION));
        registerReceiver(broadcastLogin, new IntentFilter(CustomService.BROADCAST_ACTION_LOGIN));
        registerReceiver(broadcastBonus, new IntentFilter(CustomService.BROADCAST_ACTION_BONUS));
        registerReceiver(broadcastChangePassword, new IntentFilter(CustomService.BROADCAST_ACTION_CHANGE_PASSWORD));
        registerReceiver(broadcastEnabledContract, new IntentFilter(CustomService.BROADCAST_ACTION_ENABLED_CONTRACT));
        registerReceiver(broadcastEnabledGdprContract, new IntentFilter(CustomService.BROADCAST_ACTION_ENABLED_GDPR_CONTRACT));

        // The push token the push service saved, for init_app after the app's process restarts.
        HelperClass.setPushTokenAndroid(getSharedPreferences("hit_app_android", MODE_PRIVATE).getString("token", null));
        startService(new Intent(this, CustomService.class));

        WebRequest webRequest = new WebRequest(getApplicationContext());
        webRequest.startRequestWidget();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendInitAppIntent();
            }
        }, SERVICE_DELAY);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent(CustomService.BROADCAST_ACTION_MAIN));
            }
        }, CMS_DELAY);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastMain);
        unregisterReceiver(broadcastLogout);
        unregisterReceiver(broadcastDisconnect);
        unregisterReceiver(broadcastVersion);
        unregisterReceiver(broadcastLogin);
        unregisterReceiver(broadcastBonus);
        unregisterReceiver(broadcastChangePassword);
        unregisterReceiver(broadcastEnabledContract);
        unregisterReceiver(broadcastEnabledGdprContract);
        super.onDestroy();
    }

    /*
        PANES
     */

    /** Shows the fragment in the container: a root screen replaces the stack, any other can be removed again. */
    public void showFragment(Fragment fragment, int containerId, boolean root) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment);
        if (!root) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public void removeFragmentFromStack() {
        getSupportFragmentManager().popBackStack();
    }

    public void clearBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** The home: the lobby, with the login or the logged menu beside it on a tablet. */
    private void showHome() {
        clearBackStack();
        showFragment(new GameFragment(), R.id.left_side, true);
        if (HelperClass.isDualPane()) {
            showFragment(accountFragment(), R.id.right_side, true);
        }
    }

    /** The home brought up to date: shown if nothing is yet, its lobby renewed if on screen; a screen the user opened stays. */
    private void refreshHome() {
        Fragment left = getSupportFragmentManager().findFragmentById(R.id.left_side);
        if (left == null) {
            showHome();
        } else if (left instanceof GameFragment) {
            showFragment(new GameFragment(), R.id.left_side, true);
        }
    }

    private Fragment accountFragment() {
        return HelperClass.getLogged() == 1 ? new LoggedMenuFragment() : new LoginFragment();
    }

    /** Enables or disables the view and its whole subtree. */
    public void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                enableDisableView(group.getChildAt(i), enabled);
            }
        }
    }

    /*
        TOP BAR
     */

    public TopBarNavigation getTopBarNavigation() {
        return topBarNavigation;
    }

    /** With enable false the button marks the page on screen: selected and not clickable; every other page button is free. */
    public void enableTopBarButton(TopBarButton button, boolean enable) {
        disableLeftButton();
        button.setSelected(!enable);
        button.setEnabled(enable);
        disableRightButton();
    }

    /** Marks the account area as the one on screen, or frees it. */
    public void enableTopBarLoginButton(boolean enable) {
        disableRightButton();
        if (enable) {
            disableLeftButton();
        }
        topBarNavigation.getAccountLayout().setSelected(enable);
        topBarNavigation.getAccountButton().setSelected(enable);
        topBarNavigation.setIsAccountActive(enable);
    }

    public void enableTopBarCoinButton() {
        disableLeftButton();
        disableRightButton();
        topBarNavigation.getCoinLayout().setSelected(true);
        topBarNavigation.getCoinButton().setSelected(true);
        topBarNavigation.setIsCoinActive(true);
    }

    /** Frees the five page buttons. */
    public void disableLeftButton() {
        for (TopBarButton button : new TopBarButton[]{topBarNavigation.getGameButton(), topBarNavigation.getPrivilegeButton(),
                topBarNavigation.getHothitButton(), topBarNavigation.getRulesButton(), topBarNavigation.getRankButton()}) {
            button.setSelected(false);
            button.setEnabled(true);
        }
    }

    /** Frees the coin and account areas. */
    public void disableRightButton() {
        topBarNavigation.getCoinLayout().setSelected(false);
        topBarNavigation.getCoinButton().setSelected(false);
        topBarNavigation.getAccountLayout().setSelected(false);
        topBarNavigation.getAccountButton().setSelected(false);
        topBarNavigation.setIsCoinActive(false);
        topBarNavigation.setIsAccountActive(false);
    }

    private void setTopBarListeners() {
        topBarNavigation.getGameButton().setOnClickListener(pageListener(GameFragment.class));
        topBarNavigation.getPrivilegeButton().setOnClickListener(pageListener(PrivilegeFragment.class));
        topBarNavigation.getHothitButton().setOnClickListener(pageListener(PromoFragment.class));
        topBarNavigation.getRulesButton().setOnClickListener(pageListener(RulesFragment.class));
        topBarNavigation.getRankButton().setOnClickListener(pageListener(RankingFragment.class));
        topBarNavigation.getAccountLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(accountFragment(), R.id.right_side, true);
            }
        });
        topBarNavigation.getCoinLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HelperClass.getLogged() == 1) {
                    showFragment(new MyMoneyFragment(), R.id.right_side, false);
                }
            }
        });
    }

    private View.OnClickListener pageListener(final Class<? extends Fragment> page) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    clearBackStack();
                    enableTopBarButton((TopBarButton) v, false);
                    showFragment(page.newInstance(), R.id.left_side, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /*
        SLIDING MENU (phone)
     */

    private void addMenuEntry(int image, String text, Fragment fragment) {
        final SlidingMenuObject entry = new SlidingMenuObject(this, image, text, fragment);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenuAnimation();
                clearBackStack();
                try {
                    showFragment(entry.getFragment().getClass().newInstance(), R.id.left_side, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        slidingMenu.addView(entry);
    }

    public void openMenuAnimation() {
        slidingMenu.setVisibility(View.VISIBLE);
        slidingMenu.setTranslationX(-getResources().getDisplayMetrics().widthPixels);
        slidingMenu.animate().translationX(0).setDuration(300);
        topBarNavigationCell.setSlidingSelected(true);
    }

    public void closeMenuAnimation() {
        slidingMenu.animate().cancel();
        slidingMenu.setVisibility(View.GONE);
        topBarNavigationCell.setSlidingSelected(false);
    }

    /*
        MESSAGES TO THE SERVER
     */

    public void sendInitAppIntent() {
        Intent intentCustom = new Intent("customService");
        intentCustom.putExtra("initApp", message("init_app", CustomService.getDeviceInfo(this), "mobile"));
        sendBroadcast(intentCustom);
    }

    public void sendSignOutIntent() {
        Intent intentCustom = new Intent("customService");
        intentCustom.putExtra("signOut", message("logout", "", "logout"));
        sendBroadcast(intentCustom);
        removePushes();
        clearBackStack();
        showFragment(new LoginFragment(), HelperClass.isDualPane() ? R.id.right_side : R.id.left_side, true);
    }

    /** The envelope every screen sends; the token is the one init_app gave. */
    private String message(String action, Object content, String callbackId) {
        return message(action, "mobile", content, callbackId);
    }

    private String message(String action, String page, Object content, String callbackId) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("token", action.equals("init_app") || HelperClass.getToken() == null ? "" : HelperClass.getToken());
            json.put("page", page);
            json.put("content", content);
            json.put("message_id", "mobile");
            json.put("domain", HelperClass.getServerDomain());
            json.put("callback_id", callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** A save's content: one item of the type, its data made of the key/value pairs. */
    private JSONArray saveContent(String type, String... data) {
        JSONArray content = new JSONArray();
        try {
            JSONObject jsonData = new JSONObject();
            for (int i = 0; i < data.length; i += 2) {
                jsonData.put(data[i], data[i + 1]);
            }
            content.put(new JSONObject().put("type", type).put("data", jsonData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    private void sendToService(String key, String message) {
        Intent intentCustom = new Intent("customService");
        intentCustom.putExtra(key, message);
        sendBroadcast(intentCustom);
    }

    /** Asks for the Christmas promotion's message and shows it over the screen. */
    public void requestMessagePromoNatale2018() {
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.GET, HelperClass.getUrlPromoNatale2018(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final PromoNatale2018View promoView = new PromoNatale2018View(MainActivity.this);
                        promoView.getWebView().loadData(response, "text/html", "UTF-8");
                        promoView.getCloseButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ViewGroup) promoView.getParent()).removeView(promoView);
                            }
                        });
                        addContentView(promoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }));
    }

    /*
        BROADCASTS FROM THE SERVICE
     */

    private BroadcastReceiver broadcastMain = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HelperClass.getLogged() == 0) {
                refreshHome();
            }
        }
    };

    private BroadcastReceiver broadcastLogout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service sends it at each reconnection: already logged out, the screen stays as it is.
            if (HelperClass.getLogged() == 1) {
                HelperClass.setLogged(0);
                showLoggedOut(intent.getBooleanExtra("closeConnectionNewUser", false));
            }
        }
    };

    private BroadcastReceiver broadcastDisconnect = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean newUser = intent.getBooleanExtra("closeConnectionNewUser", false);
            if (!newUser) {
                Toast.makeText(context, "Connessione con il server interrotta", Toast.LENGTH_LONG).show();
            }
            showLoggedOut(newUser);
        }
    };

    private BroadcastReceiver broadcastVersion = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean isLocked = intent.getBooleanExtra("isLocked", false);
            final String link = intent.getStringExtra("link");
            if (versionDialog != null && versionDialog.isShowing()) {
                versionDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(isLocked ? "È necessario aggiornare l'app per continuare a giocare." : "È disponibile una nuova versione dell'app.")
                    .setCancelable(!isLocked)
                    .setPositiveButton("Aggiorna", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        }
                    });
            if (!isLocked) {
                builder.setNegativeButton("Più tardi", null);
            }
            versionDialog = builder.show();
            if (isLocked) {
                // The link opens over the dialog, which stays: a required version keeps the app locked.
                versionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                });
            }
        }
    };

    private BroadcastReceiver broadcastLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("push")) {
                // LoginFragment saves the reply's pushes to push.plist when it receives this same broadcast.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showPushes();
                    }
                });
            }
        }
    };

    /** Lists over the screen the pushes LoginFragment saved to push.plist; each close button removes one. */
    private void showPushes() {
        File filePush = new File(getExternalFilesDir(null).getAbsolutePath() + "/hitStars/", "push.plist");
        if (!filePush.exists()) {
            return;
        }
        final List<PushView> pushes = new ArrayList<>();
        try {
            for (NSObject object : ((NSArray) PropertyListParser.parse(filePush)).getArray()) {
                PushView push = new PushView();
                push.setTitle(((NSDictionary) object).objectForKey("title").toString());
                push.setContent(((NSDictionary) object).objectForKey("body").toString());
                pushes.add(push);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        filePush.delete();

        final RecyclerView pushList = new RecyclerView(this);
        this.pushList = pushList;
        final PushAdapter adapter = new PushAdapter(this, pushes);
        adapter.setOnRemoveClickListener(new PushAdapter.OnRemoveClickListener() {
            @Override
            public void onClick(PushAdapter.ViewHolder holder, PushView pushView) {
                pushes.remove(pushView);
                adapter.notifyItemRemoved(holder.getAdapterPosition());
                if (pushes.isEmpty()) {
                    ((ViewGroup) pushList.getParent()).removeView(pushList);
                }
            }
        });
        pushList.setLayoutManager(new LinearLayoutManager(this));
        pushList.setAdapter(adapter);
        addContentView(pushList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** The account's pushes leave the screen with it. */
    private void removePushes() {
        if (pushList != null && pushList.getParent() != null) {
            ((ViewGroup) pushList.getParent()).removeView(pushList);
        }
    }

    /*
        ALERTS AFTER LOGIN (CustomService asks for them when the login reply has content.alert)
     */

    private BroadcastReceiver broadcastBonus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String userId = intent.getStringExtra("userId");
            final List<String> walletIds = new ArrayList<>();
            final List<BonusButton> bonusButtons = new ArrayList<>();
            final BonusPanel bonusPanel = new BonusPanel(MainActivity.this, bonusButtons);
            try {
                JSONArray wallets = new JSONArray(intent.getStringExtra("bonus"));
                for (int i = 0; i < wallets.length(); i++) {
                    walletIds.add(wallets.getJSONObject(i).getString("id"));
                    BonusButton bonusButton = new BonusButton(MainActivity.this);
                    bonusButton.setId(i);
                    bonusButton.setBonusText(wallets.getJSONObject(i).getString("name"));
                    bonusButton.setBonusClickListener(new BonusButton.BonusClickListener() {
                        @Override
                        public void bonusClickListener(int id) {
                            sendToService("saveBonus", message("save", "fe_user_bonus_assign",
                                    saveContent("user_bonus_assign", "user_id", userId, "wallet_id", walletIds.get(id)), "saveWallet"));
                            ((ViewGroup) bonusPanel.getParent()).removeView(bonusPanel);
                        }
                    });
                    bonusButtons.add(bonusButton);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bonusPanel.setBonusAdapter(bonusButtons);
            bonusPanel.setCreditBonus(intent.getStringExtra("amount"));
            addContentView(bonusPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    };

    private BroadcastReceiver broadcastChangePassword = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final ChangePasswordView changePasswordView = new ChangePasswordView(MainActivity.this);
            changePasswordView.getButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String password = changePasswordView.getNewPasswordText();
                    if (!changePasswordView.controlEditText(password)) {
                        Toast.makeText(MainActivity.this, "La password deve avere da 8 a 24 caratteri, con almeno una maiuscola, una minuscola, un numero e un simbolo", Toast.LENGTH_LONG).show();
                    } else if (!password.equals(changePasswordView.getConfirmPasswordText())) {
                        Toast.makeText(MainActivity.this, "Le due password non coincidono", Toast.LENGTH_LONG).show();
                    } else {
                        sendToService("savePassword", message("save", "fe_set_new_password",
                                saveContent("set_new_password", "password", password), "savePassword"));
                        ((ViewGroup) changePasswordView.getParent()).removeView(changePasswordView);
                    }
                }
            });
            addContentView(changePasswordView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    };

    private BroadcastReceiver broadcastEnabledContract = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final ServicesTermsView servicesTermsView = new ServicesTermsView(MainActivity.this);
            servicesTermsView.getWebView().loadUrl(getString(R.string.terms_conditions_url));
            servicesTermsView.getButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendToService("saveContract", message("save", "fe_accept_term", saveContent("accept_term"), "saveContract"));
                    ((ViewGroup) servicesTermsView.getParent()).removeView(servicesTermsView);
                }
            });
            addContentView(servicesTermsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    };

    /** The new privacy terms, then PrivacyGdprFragment for the consents (it sends saveGdprContract). */
    private BroadcastReceiver broadcastEnabledGdprContract = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final ServicesTermsGdprView servicesTermsGdprView = new ServicesTermsGdprView(MainActivity.this);
            servicesTermsGdprView.getWebView().loadData(getString(R.string.privacy_informativa), "text/html", "UTF-8");
            servicesTermsGdprView.getButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) servicesTermsGdprView.getParent()).removeView(servicesTermsGdprView);
                    clearBackStack();
                    showFragment(new PrivacyGdprFragment(), R.id.left_side, true);
                }
            });
            addContentView(servicesTermsGdprView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    };

    /** The logged-out top bar and the home; after a login elsewhere with the account, says so once. */
    private void showLoggedOut(boolean newUser) {
        if (newUser && (newUserDialog == null || !newUserDialog.isShowing())) {
            newUserDialog = new AlertDialog.Builder(this).setMessage(R.string.logout_message_new_user)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
        if (HelperClass.isDualPane()) {
            topBarNavigation.setCoinButtonVisibility(View.INVISIBLE);
            topBarNavigation.getWelcomeText().setText("Benvenuto, accedi");
        } else {
            topBarNavigationCell.getCoinText().setVisibility(View.INVISIBLE);
            topBarNavigationCell.getWelcomeText().setText("Benvenuto, accedi");
        }
        removePushes();
        showHome();
    }
}
