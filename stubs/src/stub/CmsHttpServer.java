/*
 * Stand-in of the app's CMS and live-table providers for local runs and tests: not the real
 * servers. A small HTTP server (the JDK's com.sun.net.httpserver) that answers the URLs the app
 * builds from HelperClass (urlWebRequest, the kWirex* addresses, the Medialive lobbies,
 * urlBollettaVinciTu) with the paths kept and the host replaced, plus the pages the app's WebViews
 * load from the stand-in's replies (game pages, payment page, wirex lobby page).
 *
 * Every answer is computed from the shared data (stubs/data.json: "games", "promotions", "live")
 * and the request; the payment pages from the deposit GameSocketServer holds pending, which only the
 * confirmation page credits. The text "{base}" in a served game or promotion becomes this server's address
 * as the request reached it (http:// + Host header), so data.json needs no port.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmsHttpServer {

    private final JSONObject data;
    private final GameSocketServer game;
    private final HttpServer server;

    public CmsHttpServer(JSONObject data, int port, GameSocketServer game) throws IOException {
        this.data = data;
        this.game = game;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(readBody(ex)));
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            synchronized (data) {
                route(ex, path, q, base);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", "errore: " + e);
            } catch (Exception ignored) {
                // the reply was already under way
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q, String base) throws Exception {
        String[] p = path.split("/");
        if (path.equals("/api/games")) {
            sendJson(ex, cmsList("games", base));
        } else if (path.equals("/api/promotions")) {
            sendJson(ex, cmsList("promotions", base));
        } else if (path.startsWith("/upload/") && p.length == 5) {
            // /upload/game/{id}/{thumbnail} or /upload/promotion/{id}/{thumbnail}
            JSONObject item = byId(p[2].equals("game") ? "games" : p[2].equals("promotion") ? "promotions" : "", p[3]);
            String name = decodePath(p[4]);
            if (item == null || !name.equals(item.optString("thumbnail"))) {
                send(ex, 404, "text/plain", "immagine non trovata");
            } else {
                sendBytes(ex, 200, "image/png", png(name, p[2].equals("game") ? 160 : 320, p[2].equals("game") ? 120 : 160));
            }
        } else if (path.startsWith("/game/") && path.endsWith(".html")) {
            gamePage(ex, decodePath(path.substring(6, path.length() - 5)), q);
        } else if (path.equals("/pay")) {
            payPage(ex, q);
        } else if (path.startsWith("/gateway/result/success/") || path.startsWith("/gateway/result/error/")) {
            // the WebView loads the result page: there the pending deposit is paid or dropped
            boolean ok = p[3].equals("success");
            String ref = p.length > 4 ? decodePath(p[4]) : "";
            if (!game.endDeposit(ref, ok)) {
                send(ex, 404, "text/plain", "pagamento non trovato");
            } else {
                sendHtml(ex, ok ? "Pagamento riuscito" : "Pagamento non riuscito", "<p>Operazione " + esc(ref) + (ok ? " completata." : " annullata.") + "</p>");
            }
        } else if (path.equals("/gatewayService/catalog/games.jsp")) {
            sendJson(ex, wirexCatalog());
        } else if (path.equals("/live-game-control/table/tableManagerRealTimeJSON.jss")) {
            sendJson(ex, wirexActiveTables(q.get("deviceName")));
        } else if (path.equals("/gatewayService/game/openTicketsByUserServlet.jss")) {
            sendJson(ex, wirexTickets(q.get("ouid")));
        } else if (path.equals("/gatewayService/game/WXGameMachineXMLServiceV2.jss")) {
            wirexClose(ex, q.get("utente"));
        } else if (path.equals("/wirex-lobby.php")) {
            wirexPage(ex, q.get("lobbyUrl"));
        } else if (path.startsWith("/live/video/")) {
            sendHtml(ex, "Diretta", "<p>Diretta video del tavolo " + esc(decodePath(path.substring(12))) + "</p>");
        } else if (path.equals("/MLNewPgdaApp/support")) {
            sendJson(ex, newBlackjackLobby());
        } else if (path.equals("/holder.aspx")) {
            String barcode = q.get("barcode");
            sendHtml(ex, "Bolletta", barcode == null ? "<p>Bolletta non trovata</p>"
                    : "<p>Bolletta n. " + esc(barcode) + "</p><p>Stampa: " + esc(q.get("print")) + "</p>");
        } else {
            send(ex, 404, "text/plain", "pagina non trovata: " + path);
        }
    }

    // ---------------------------------------------------------------- CMS

    /** The CMS list as the CMS would send it: stand-in-only keys removed, "{base}" filled in. */
    private String cmsList(String key, String base) throws JSONException {
        JSONArray list = data.optJSONArray(key);
        JSONArray out = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = new JSONObject(list.getJSONObject(i).toString());
            item.remove("asks_nickname");
            item.remove("no_game_data");
            out.put(item);
        }
        return out.toString().replace("{base}", base);
    }

    private JSONObject byId(String key, String id) throws JSONException {
        JSONArray list = data.optJSONArray(key);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (item.optString("id").equals(id) || (key.equals("games") && item.optString("ext_game_id").equals(id))) {
                return item;
            }
        }
        return null;
    }

    /** A solid PNG whose colour comes from the image name, so each thumbnail looks different. */
    private static byte[] png(String name, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** /game/{id}.html: a CMS game (by id or ext_game_id) or a blackjack table ("N" + seqGame). */
    private void gamePage(HttpExchange ex, String id, Map<String, String> q) throws Exception {
        String name = null;
        JSONObject game = byId("games", id);
        if (game != null) {
            name = game.optString("name");
        } else if (id.startsWith("N")) {
            JSONObject table = blackjackTable(id.substring(1));
            if (table != null) name = table.optString("gameName");
        }
        if (name == null) {
            send(ex, 404, "text/html", "<html><body>Gioco non trovato</body></html>");
            return;
        }
        String mode = "2".equals(q.get("mode")) ? "Modalità fun" : "Gioco reale";
        sendHtml(ex, name, "<h1>" + esc(name) + "</h1><p>" + mode + "</p>"
                + "<canvas id=\"tavolo\" width=\"320\" height=\"180\"></canvas>"
                + "<script>var c=document.getElementById('tavolo').getContext('2d');"
                + "c.fillStyle='#0a6';c.fillRect(0,0,320,180);</script>");
    }

    /** /pay: the page of a pending deposit (ref, amount and method as given); its two links lead to the result paths the app watches for. */
    private void payPage(HttpExchange ex, Map<String, String> q) throws Exception {
        JSONObject p = game.pendingDeposit(q.get("ref"));
        if (p == null || !p.getString("amount").equals(q.get("amount")) || !p.getString("method").equals(q.get("method"))) {
            send(ex, 404, "text/plain", "pagamento non trovato");
            return;
        }
        String r = java.net.URLEncoder.encode(q.get("ref"), "UTF-8");
        sendHtml(ex, "Pagamento", "<h1>Ricarica conto</h1><p>Importo: " + esc(p.getString("amount")) + " EUR</p>"
                + "<p>Metodo: " + esc(p.getString("method")) + "</p>"
                + "<p><a id=\"conferma\" href=\"/gateway/result/success/" + r + "\">Conferma pagamento</a></p>"
                + "<p><a id=\"annulla\" href=\"/gateway/result/error/" + r + "\">Annulla</a></p>");
    }

    // ---------------------------------------------------------------- Wirex live tables

    private JSONObject live() throws JSONException {
        if (!data.has("live")) data.put("live", new JSONObject());
        return data.getJSONObject("live");
    }

    /** kWirexGetTableList: {"liveCasino":[{deviceName, variants:[{gameId, metadata}]}]}, one entry per limit row. */
    private String wirexCatalog() throws JSONException {
        JSONArray tables = live().optJSONArray("wirex_tables");
        JSONArray liveCasino = new JSONArray();
        for (int i = 0; tables != null && i < tables.length(); i++) {
            JSONObject t = tables.getJSONObject(i);
            JSONObject metadata = new JSONObject();
            metadata.put("limits.EUR.minValue", t.getInt("min") + " EUR");
            metadata.put("limits.EUR.maxValue", t.getInt("max") + " EUR");
            JSONObject variant = new JSONObject();
            variant.put("gameId", t.getString("gameId"));
            variant.put("metadata", metadata.toString());
            JSONObject product = new JSONObject();
            product.put("deviceName", t.getString("deviceName"));
            product.put("variants", new JSONArray().put(variant));
            liveCasino.put(product);
        }
        return new JSONObject().put("liveCasino", liveCasino).toString();
    }

    /** kWirexActiveTables: [{deviceName, isOpened}] for the devices named in deviceName=[a,b,]. */
    private String wirexActiveTables(String deviceParam) throws JSONException {
        JSONObject opened = live().optJSONObject("wirex_opened");
        JSONArray out = new JSONArray();
        if (deviceParam == null || opened == null) return out.toString();
        for (String device : deviceParam.replace("[", "").replace("]", "").split(",")) {
            if (device.trim().isEmpty() || !opened.has(device.trim())) continue;
            out.put(new JSONObject().put("deviceName", device.trim()).put("isOpened", opened.getBoolean(device.trim())));
        }
        return out.toString();
    }

    private JSONArray tickets(String ouid) throws JSONException {
        if (!live().has("wirex_tickets")) live().put("wirex_tickets", new JSONObject());
        JSONObject all = live().getJSONObject("wirex_tickets");
        if (!all.has(ouid)) all.put(ouid, new JSONArray());
        return all.getJSONArray(ouid);
    }

    /** kWirexPendingSessionLink + ouid: the tables this user left open, {"ticketList":[{deviceName}]}. */
    private String wirexTickets(String ouid) throws JSONException {
        JSONArray list = new JSONArray();
        if (ouid != null && !ouid.isEmpty()) {
            JSONArray t = tickets(ouid);
            for (int i = 0; i < t.length(); i++) {
                list.put(new JSONObject().put("deviceName", t.getString(i)).put("ouid", ouid));
            }
        }
        return new JSONObject().put("ticketList", list).toString();
    }

    /** kWirexCloseLinkV2 (POST isXML=true, utente=ouid): closes every open table of the user. */
    private void wirexClose(HttpExchange ex, String ouid) throws Exception {
        int closed = 0;
        if (ouid != null && !ouid.isEmpty()) {
            closed = tickets(ouid).length();
            live().getJSONObject("wirex_tickets").put(ouid, new JSONArray());
        }
        send(ex, ouid == null ? 400 : 200, "text/xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>" + (ouid == null ? "KO" : "OK")
                        + "</result><closed>" + closed + "</closed></response>");
    }

    /**
     * kWirexRedirectPage: lobbyUrl is the provider's lobby address with utenteOriginatingUId=ouid and,
     * when a table was chosen, &gameId=table. Opening a table leaves it open for that user.
     */
    private void wirexPage(HttpExchange ex, String lobbyUrl) throws Exception {
        Map<String, String> lq = params(lobbyUrl != null && lobbyUrl.contains("?") ? lobbyUrl.substring(lobbyUrl.indexOf('?') + 1) : "");
        String ouid = lq.get("utenteOriginatingUId");
        String table = lq.get("gameId");
        if (table == null) {
            sendHtml(ex, "Lobby live", "<p>Scegli un tavolo</p>");
            return;
        }
        if (ouid != null && !ouid.isEmpty() && !tickets(ouid).toString().contains("\"" + table + "\"")) {
            tickets(ouid).put(table);
        }
        String name = table.startsWith("perla01") ? "Live Roulette Pro" : "Puntobanco";
        sendHtml(ex, name, "<h1>" + name + "</h1><p>Tavolo " + esc(table.length() > 7 ? table.substring(7) : table) + "</p>");
    }

    // ---------------------------------------------------------------- Medialive blackjack lobbies

    private JSONObject blackjackTable(String seq) throws JSONException {
        JSONArray list = live().optJSONArray("blackjack");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).optString("seqGame").equals(seq)) return list.getJSONObject(i);
        }
        return null;
    }

    /** getNewMedialiveBJLobbyUrl: {"done":true,"response":{"simpleGameList":[...]}}. */
    private String newBlackjackLobby() throws JSONException {
        JSONArray list = live().optJSONArray("blackjack");
        JSONArray games = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            JSONObject g = new JSONObject();
            g.put("seqGame", t.getInt("seqGame"));
            g.put("gameName", t.getString("gameName"));
            g.put("gameGroup", t.getString("gameGroup"));
            g.put("smartbetActive", t.getBoolean("smartbetActive"));
            g.put("playersNum", t.getInt("playersNum"));
            g.put("openedFrom", t.getString("openedFrom"));
            g.put("openedTo", t.getString("openedTo"));
            g.put("limits", new JSONObject().put("limMin", t.getInt("limMin")).put("limMax", t.getInt("limMax")));
            games.put(g);
        }
        return new JSONObject().put("done", games.length() > 0)
                .put("response", new JSONObject().put("simpleGameList", games)).toString();
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) out.put(decode(pair), "");
            else out.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return out;
    }

    /** Form decoding ('+' is a space), for query strings and POST bodies. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Path decoding: a '+' in a path is a plus sign (WebRequest sends spaces as %20). */
    private static String decodePath(String s) {
        return decode(s.replace("+", "%2B"));
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendHtml(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head>"
                + "<body>" + body + "</body></html>");
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json", json);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        sendBytes(ex, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
