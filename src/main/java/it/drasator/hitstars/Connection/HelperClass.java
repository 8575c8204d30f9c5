/*
 * Holds program-wide state in static fields that callers read and write through plain static
 * getters and setters. This state includes the user JSON, session tokens, game flags, the selected
 * game, and server and web addresses that have built-in defaults. Setters overwrite the field with
 * no checks or locking, so the last value written wins and every caller shares the same object
 * references. The static initializer runs once, when the class is first loaded. If the
 * hitstars.server system property is set, it points the WebSocket addresses and most HTTP links at
 * one host before any getter can return them.
 */
package it.drasator.hitstars.Connection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * No instance state is declared: every field and method is static, so the values live for as long
 * as the class stays loaded.
 */
public class HelperClass {

    /**
     * Starts false and changes only through setIsDualPane.
     */
    private static boolean isDualPane = false;

    private static String municipality = null;

    private static String italianProvinces = null;

    private static String messaggioRegistrazione = null;

    /**
     * Held by reference, so getUser hands out the same JSONObject and any change made through it
     * is seen by every later caller.
     */
    private static JSONObject user = null;

    /**
     * Any int is accepted by setLogged, and the value is 0 until a caller sets it.
     */
    private static int logged = 0;

    private static JSONObject website = null;

    private static JSONObject websiteCurrency = null;

    /**
     * Stays null until setToken is called, so readers must handle null before a token has been
     * stored.
     */
    private static String token = null;

    private static String levyFundsSkrill = null;

    private static String levyFundsBank = null;

    private static String urlGame = null;

    private static String linkFun = null;

    private static String linkPlay = null;

    /**
     * Has no initializer, so it is null by the language default until setPushTokenAndroid runs.
     */
    private static String pushTokenAndroid;

    private static int rouletteWirex = 0;

    private static int videoWirex = 0;

    private static boolean loadNetent = false;

    private static boolean skillGame = false;

    private static String nickName = null;

    /**
     * Has no initializer, so getProductId returns 0 until setProductId is called.
     */
    private static int productId;

    private static String gameName = null;

    private static boolean showNickNamePanel = false;

    private static int check = 0;

    /**
     * These three flags start false and each changes only through its own setter.
     */
    private static boolean scommesse = false;
    private static boolean bingo = false;
    private static boolean microgame = false;

    /**
     * Starts false, and only setSessioneScaduta changes it.
     */
    private static boolean sessioneScaduta = false;

    /**
     * Null until setTokenMicrogame stores a value.
     */
    private static String tokenMicrogame = null;

    /**
     * A bare host name with no scheme; the static initializer does not touch it, so it keeps this
     * value even when hitstars.server is set.
     */
    private static String serverDomain = "casino.example";
    private static String urlServer = "wss://ws2.casino.example:443";
    private static String[] urlServers = {"wss://ws1.casino.example:8443", "wss://ws2.casino.example:443"};

    /**
     * Starts with the same text as kWirexCloseLink; both are rewritten separately by the static
     * initializer.
     */
    private static String urlWirex = "https://gateway.example/gatewayService/netentPlatform/WXNeMachineXMLService.jss";


    /**
     * No setter exists and no code in this class assigns it, so isStage returns false.
     */
    private static boolean stage = false;

    private static String urlWebRequest = "https://help.casino.example";

    private static String kWirexCloseLink = "https://gateway.example/gatewayService/netentPlatform/WXNeMachineXMLService.jss";
    private static String kWirexCloseLinkV2 = "https://gateway.example/gatewayService/game/WXGameMachineXMLServiceV2.jss";
    private static String kWirexRedirectPage = "https://casino.example/wirex-lobby.php?lobbyUrl=";
    private static String kWirexPendingSessionLink = "https://gateway.example/gatewayService/game/openTicketsByUserServlet.jss?ouid=";
    /**
     * The text BUSINESS_OPERATOR_ID is kept literally here; this class never replaces it, and the
     * override changes only the part before the first slash after the host.
     */
    private static String kWirexActiveTables = "https://games.casino.example/live-game-control/table/tableManagerRealTimeJSON.jss?previousContextId=6603679&businessOperatorId=BUSINESS_OPERATOR_ID&deviceName=[perla11,perla01,]";
    private static String kWirexGetTableList = "https://gateway.example/gatewayService/catalog/games.jsp?previousContextId=6553884&businessOperatorId=BUSINESS_OPERATOR_ID&langtag=it";

    /**
     * The three %@ markers lie in the query after the host, so toServer leaves them in place when
     * it rewrites the host.
     */
    private static String kBettingExUrl = "https://casino.example/betting-exchange.php?exchangeBaseUrl=%@&cID=%@&sID=%@";
    private static String medialiveBJLobbyUrl = "https://mlive.casino.example/MLCWebApp/game_list";
    private static String newMedialiveBJLobbyUrl="https://mlive.casino.example/MLNewPgdaApp/support";
    /**
     * openWorldMatch, closeWorldMatch and liveAgent have no scheme, so the toServer pattern could
     * not match them; the static initializer does not rewrite them either.
     */
    private static String openWorldMatch = "services.worldmatch.eu";
    private static String closeWorldMatch = "wmservices.blob.core.windows.net";
    private static String liveAgent = "livechat.example/";
    private static String urlBollettaVinciTu = "https://bolletta.example/";

    /**
     * These four strings are null until their setters are called, and no default is given.
     */
    private static String urlTransfer;
    private static String urlMGameHistory;
    private static String userTransactionList, userPlayList, userOperationList;

    private static boolean netent = false;
    private static boolean medialive = false;
    private static boolean medialive2 = false;
    private static boolean microgaming = false;
    private static boolean initAppBoolean = false;

    /**
     * A plain int counter with no bounds; setCount stores any value as given.
     */
    private static int count = 0;

    /**
     * Created once and never reassigned, and no setter exists, so callers change the product ids
     * by mutating the list that getCurrentGameProducts returns.
     */
    private static List<Integer> currentGameProducts = new ArrayList<Integer>();
    private static boolean gameIsStarted = false;


    /**
     * Both arrays are null until set, and they are shared by reference like user.
     */
    private static JSONArray jsonPromo;
    private static JSONArray arrayImageGame;



    private static boolean showPromoNatale2018 = false;
    /**
     * Rewritten by the static initializer at class load, but setUrlPromoNatale2018 can replace it
     * later; a value set that way is not rewritten.
     */
    private static String urlPromoNatale2018 = "https://www.casino.example/promo/christmaspromo.json";

    /**
     * Included in the override list, so with hitstars.server set it becomes the http base followed
     * by a slash.
     */
    private static String closeMicrogameUrl = "https://www.casino.example/";

    /**
     * With the system property hitstars.server=host:port every address above points at that
     * machine instead: the WebSocket at port, the HTTP servers at port + 1, paths kept.
     */
    static {
        // System.getProperty returns null when the property is absent, and then every default
        // above stays unchanged.
        String server = System.getProperty("hitstars.server");
        if (server != null) {
            // lastIndexOf splits at the final colon, so host:port with a numeric port is required.
            // Without a colon, substring(0, -1) throws; a non-numeric port makes parseInt throw.
            // Either exception escapes the static initializer, so the class fails to load.
            int colon = server.lastIndexOf(':');
            String ws = "ws://" + server;
            String http = "http://" + server.substring(0, colon) + ":" + (Integer.parseInt(server.substring(colon + 1)) + 1);
            urlServer = ws;
            // Both server slots get the same address, so index 0 and index 1 in ServerConnector
            // lead to the one override host.
            urlServers = new String[]{ws, ws};
            urlWebRequest = http;
            urlWirex = toServer(urlWirex, http);
            kWirexCloseLink = toServer(kWirexCloseLink, http);
            kWirexCloseLinkV2 = toServer(kWirexCloseLinkV2, http);
            kWirexRedirectPage = toServer(kWirexRedirectPage, http);
            kWirexPendingSessionLink = toServer(kWirexPendingSessionLink, http);
            kWirexActiveTables = toServer(kWirexActiveTables, http);
            kWirexGetTableList = toServer(kWirexGetTableList, http);
            kBettingExUrl = toServer(kBettingExUrl, http);
            medialiveBJLobbyUrl = toServer(medialiveBJLobbyUrl, http);
            newMedialiveBJLobbyUrl = toServer(newMedialiveBJLobbyUrl, http);
            urlBollettaVinciTu = toServer(urlBollettaVinciTu, http);
            urlPromoNatale2018 = toServer(urlPromoNatale2018, http);
            closeMicrogameUrl = toServer(closeMicrogameUrl, http);
        }
    }

    /**
     * The pattern matches a lowercase scheme, ://, and everything up to the first slash, and
     * replaceFirst swaps only that prefix, so the path and query survive. A string without a
     * lowercase scheme does not match and is returned unchanged.
     */
    private static String toServer(String url, String server) {
        return url.replaceFirst("^[a-z]+://[^/]+", server);
    }



    public static String getServerDomain() {
        return serverDomain;
    }

    public static String getUrlServer() {
        return urlServer;
    }

    /**
     * Returns the array itself, so writing into an element changes the address that later
     * ServerConnector instances use.
     */
    public static String[] getUrlServers() {
        return urlServers;
    }

    public static String getUrlWirex() {
        return urlWirex;
    }

    /**
     * With no setter, this returns the initializer value false.
     */
    public static boolean isStage() {
        return stage;
    }

    public static String getUrlWebRequest() {
        return urlWebRequest;
    }

    public static boolean isInitAppBoolean() {
        return initAppBoolean;
    }

    public static void setInitAppBoolean(boolean initAppBoolean) {
        HelperClass.initAppBoolean = initAppBoolean;
    }

    public static String getUserTransactionList() {
        return userTransactionList;
    }

    public static void setUserTransactionList(String userTransactionList) {
        HelperClass.userTransactionList = userTransactionList;
    }

    public static String getUserPlayList() {
        return userPlayList;
    }

    public static void setUserPlayList(String userPlayList) {
        HelperClass.userPlayList = userPlayList;
    }

    public static String getUserOperationList() {
        return userOperationList;
    }

    public static void setUserOperationList(String userOperationList) {
        HelperClass.userOperationList = userOperationList;
    }

    public static int getCount() {
        return count;
    }

    public static void setCount(int count) {
        HelperClass.count = count;
    }

    public static void setJsonPromo(JSONArray jsonPromo) {
        HelperClass.jsonPromo = jsonPromo;
    }

    public static JSONArray getJsonPromo() {
        return jsonPromo;
    }

    public static JSONArray getArrayImageGame() {
        return arrayImageGame;
    }

    public static void setArrayImageGame(JSONArray arrayImageGame) {
        HelperClass.arrayImageGame = arrayImageGame;
    }

    public static String getUrlTransfer() {
        return urlTransfer;
    }

    public static void setUrlTransfer(String urlTransfer) {
        HelperClass.urlTransfer = urlTransfer;
    }

    public static String getUrlMGameHistory() {
        return urlMGameHistory;
    }

    public static void setUrlMGameHistory(String urlMGameHistory) {
        HelperClass.urlMGameHistory = urlMGameHistory;
    }

    public static boolean isNetent() {
        return netent;
    }

    public static void setNetent(boolean netent) {
        HelperClass.netent = netent;
    }

    public static boolean isMedialive() {
        return medialive;
    }

    public static void setMedialive(boolean medialive) {
        HelperClass.medialive = medialive;
    }

    public static boolean isMedialive2() {
        return medialive2;
    }

    public static void setMedialive2(boolean medialive2) {
        HelperClass.medialive2 = medialive2;
    }

    public static boolean isMicrogaming() {
        return microgaming;
    }

    public static void setMicrogaming(boolean microgaming) {
        HelperClass.microgaming = microgaming;
    }

    public static boolean isGameIsStarted() {
        return gameIsStarted;
    }

    public static void setGameIsStarted(boolean gameIsStarted) {
        HelperClass.gameIsStarted = gameIsStarted;
    }

    /**
     * Returns the shared list itself rather than a copy, so every caller sees and changes the same
     * contents.
     */
    public static List<Integer> getCurrentGameProducts() {
        return currentGameProducts;
    }

    public static boolean isDualPane() {
        return isDualPane;
    }

    public static void setIsDualPane(boolean isDualPane) {
        HelperClass.isDualPane = isDualPane;
    }

    public static String getMunicipality() {
        return municipality;
    }

    public static void setMunicipality(String municipality) {
        HelperClass.municipality = municipality;
    }

    public static String getItalianProvinces() {
        return italianProvinces;
    }

    public static void setItalianProvinces(String italianProvinces) {
        HelperClass.italianProvinces = italianProvinces;
    }

    public static String getMessaggioRegistrazione() {
        return messaggioRegistrazione;
    }

    public static void setMessaggioRegistrazione(String messaggioRegistrazione) {
        HelperClass.messaggioRegistrazione = messaggioRegistrazione;
    }

    /**
     * May return null before setUser is called, or after a null is stored.
     */
    public static JSONObject getUser() {
        return user;
    }

    public static void setUser(JSONObject user) {
        HelperClass.user = user;
    }

    public static int getLogged() {
        return logged;
    }

    public static void setLogged(int logged) {
        HelperClass.logged = logged;
    }


    public static JSONObject getWebsite() {
        return website;
    }

    public static void setWebsite(JSONObject website) {
        HelperClass.website = website;
    }

    public static JSONObject getWebsiteCurrency() {
        return websiteCurrency;
    }

    public static void setWebsiteCurrency(JSONObject websiteCurrency) {
        HelperClass.websiteCurrency = websiteCurrency;
    }


    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        HelperClass.token = token;
    }

    public static String getLevyFundsSkrill() {
        return levyFundsSkrill;
    }

    public static void setLevyFundsSkrill(String levyFundsSkrill) {
        HelperClass.levyFundsSkrill = levyFundsSkrill;
    }

    public static String getLevyFundsBank() {
        return levyFundsBank;
    }

    public static void setLevyFundsBank(String levyFundsBank) {
        HelperClass.levyFundsBank = levyFundsBank;
    }

    public static String getUrlGame() {
        return urlGame;
    }

    public static void setUrlGame(String urlGame) {
        HelperClass.urlGame = urlGame;
    }

    public static String getPushTokenAndroid() {
        return pushTokenAndroid;
    }

    public static void setPushTokenAndroid(String pushTokenAndroid) {
        HelperClass.pushTokenAndroid = pushTokenAndroid;
    }

    public static int getRouletteWirex() {
        return rouletteWirex;
    }

    public static void setRouletteWirex(int rouletteWirex) {
        HelperClass.rouletteWirex = rouletteWirex;
    }


    public static String getKWirexCloseLink() {
        return kWirexCloseLink;
    }

    public static String getKWirexCloseLinkV2() {
        return kWirexCloseLinkV2;
    }

    public static String getKWirexRedirectPage() {
        return kWirexRedirectPage;
    }

    public static String getKWirexPendingSessionLink() {
        return kWirexPendingSessionLink;
    }

    public static String getKWirexActiveTables() {
        return kWirexActiveTables;
    }

    public static String getKWirexGetTableList() {
        return kWirexGetTableList;
    }

    public static String getKBettingExUrl() {
        return kBettingExUrl;
    }

    public static int getVideoWirex() {
        return videoWirex;
    }

    public static void setVideoWirex(int videoWirex) {
        HelperClass.videoWirex = videoWirex;
    }

    public static String getLinkFun() {
        return linkFun;
    }

    public static void setLinkFun(String linkFun) {
        HelperClass.linkFun = linkFun;
    }

    public static String getLinkPlay() {
        return linkPlay;
    }

    public static void setLinkPlay(String linkPlay) {
        HelperClass.linkPlay = linkPlay;
    }

    public static String getMedialiveBJLobbyUrl() {
        return medialiveBJLobbyUrl;
    }

    public static String getNewMedialiveBJLobbyUrl() {
        return newMedialiveBJLobbyUrl;
    }

    public static String getOpenWorldMatch() {
        return openWorldMatch;
    }

    public static String getCloseWorldMatch() {
        return closeWorldMatch;
    }

    public static boolean isLoadNetent() {
        return loadNetent;
    }

    public static void setLoadNetent(boolean loadNetent) {
        HelperClass.loadNetent = loadNetent;
    }

    public static boolean isSkillGame() {
        return skillGame;
    }

    public static void setSkillGame(boolean skillGame) {
        HelperClass.skillGame = skillGame;
    }

    public static String getNickName() {
        return nickName;
    }

    public static void setNickName(String nickName) {
        HelperClass.nickName = nickName;
    }

    public static int getProductId() {
        return productId;
    }

    public static void setProductId(int productId) {
        HelperClass.productId = productId;
    }


    public static String getGameName() {
        return gameName;
    }

    public static void setGameName(String gameName) {
        HelperClass.gameName = gameName;
    }

    public static boolean isShowNickNamePanel() {
        return showNickNamePanel;
    }

    public static void setShowNickNamePanel(boolean showNickNamePanel) {
        HelperClass.showNickNamePanel = showNickNamePanel;
    }

    public static int getCheck() {
        return check;
    }

    public static void setCheck(int check) {
        HelperClass.check = check;
    }

    public static boolean isScommesse() {
        return scommesse;
    }

    public static void setScommesse(boolean scommesse) {
        HelperClass.scommesse = scommesse;
    }

    public static String getLiveAgent() {
        return liveAgent;
    }

    public static String getUrlBollettaVinciTu() {
        return urlBollettaVinciTu;
    }

    public static boolean isBingo() {
        return bingo;
    }

    public static void setBingo(boolean bingo) {
        HelperClass.bingo = bingo;
    }

    public static boolean isSessioneScaduta() {
        return sessioneScaduta;
    }

    public static void setSessioneScaduta(boolean sessioneScaduta) {
        HelperClass.sessioneScaduta = sessioneScaduta;
    }

    public static boolean isMicrogame() {
        return microgame;
    }

    public static void setMicrogame(boolean microgame) {
        HelperClass.microgame = microgame;
    }

    public static String getTokenMicrogame() {
        return tokenMicrogame;
    }

    public static void setTokenMicrogame(String tokenMicrogame) {
        HelperClass.tokenMicrogame = tokenMicrogame;
    }

    public static String getCloseMicrogameUrl() {
        return closeMicrogameUrl;
    }

    public static boolean isShowPromoNatale2018() {
        return showPromoNatale2018;
    }

    public static void setShowPromoNatale2018(boolean showPromoNatale2018) {
        HelperClass.showPromoNatale2018 = showPromoNatale2018;
    }

    public static String getUrlPromoNatale2018() {
        return urlPromoNatale2018;
    }

    /**
     * Stores the value as given; it bypasses the hitstars.server rewrite, because that rewrite ran
     * only once at class load.
     */
    public static void setUrlPromoNatale2018(String urlPromoNatale2018) {
        HelperClass.urlPromoNatale2018 = urlPromoNatale2018;
    }

}
