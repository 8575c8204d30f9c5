/*
 * Fetches the game and promotion lists from a CMS web API, filters them, publishes the filtered
 * lists through HelperClass, and saves their thumbnail images as PNG files under the app's
 * external files directory. startRequestWidget sets the plist paths and starts two background
 * tasks; each one queues a Volley GET, and requestFinished then routes the parsed JSON to
 * getImageGame or processDictPromotion. Those methods compare each thumbnail against a plist of
 * already-saved names and route the rest back through serverRequest as image requests. Each image
 * response returns to requestFinished, which writes the PNG and marks its name as 1 in the plist.
 * imgNames, the plist dictionaries and jsonArrayPut are shared instance state across all of these
 * callbacks.
 */
package it.drasator.hitstars.Connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebRequest {

    private Context context;
    private RequestQueue queue = null;

    /**
     * Field initializers run for each new instance, so every URL is built from whatever
     * HelperClass.getUrlWebRequest() returns at construction time.
     */
    String kURLWidget = HelperClass.getUrlWebRequest() + "/api/widgets";
    String kURLGame = HelperClass.getUrlWebRequest() + "/api/games";
    String kURLPage = HelperClass.getUrlWebRequest() + "/api/pages";
    String kURLGameCategory = HelperClass.getUrlWebRequest() + "/api/gamescategories";
    String kURLGameFamily = HelperClass.getUrlWebRequest() + "/api/gamesfamilies";
    String kURLPromotion = HelperClass.getUrlWebRequest() + "/api/promotions";
    /**
     * This is the fixed path of promotion 1. It sits at index 6 in createJson but is never
     * requested by the tasks below.
     */
    String kURLPromotion2 = HelperClass.getUrlWebRequest() + "/api/promotions/1";

    /**
     * Image URLs are formed as base/id/encodedThumbnail by downloadImageGame and
     * downloadImagePromotion.
     */
    String kURLImagePromotion = HelperClass.getUrlWebRequest()+"/upload/promotion";
    String kURLImageGame=HelperClass.getUrlWebRequest()+"/upload/game";




    /**
     * Each of these values is also the index of its entry in the array built by createJson, and
     * serverRequest depends on that to find a URL by request type.
     */
    int kWidget = 0;

    int kGame = 1;
    int kPage = 2;
    int kGameCategory = 3;
    int kGameFamily = 4;
    int kPromotion = 5;
    int kPromotion2 = 6;
    int kImgWidget = 7;


    /**
     * Compared against each game's is_mobile field. Only games whose value is 1 are kept.
     */
    int kEnabled = 1;


    //ASIHTTP stuff

    int ASIRequestUnknown = 100;

    /**
     * Values 0 to 7 match the k* indices above, so a k* type handed to serverRequest arrives in
     * serverRequestMessage with the same number.
     */
    final int ASIRequestWidget =   0;
    final int ASIRequestGame = 1;
    final int ASIRequestPage = 2;
    final int ASIRequestGameCategory = 3;
    final int ASIRequestGameFamily = 4;
    final int ASIRequestPromotion = 5;
    final int ASIRequestPromotion2 = 6;
    final int ASIRequestImgWidget = 7;

    /**
     * These two types are produced only by serverRequest, from the -2 and -4 codes. They are the
     * only types that trigger an ImageRequest.
     */
    final int ASIRequestImgGame = 8;
    final int ASIRequestImgPromotion = 9;

    File dirPList;

    /**
     * Holds thumbnail names that are already saved according to the plist or were just downloaded.
     * The save methods check it before marking a name in the plist.
     */
    List<String> imgNames = new ArrayList<>();


    /**
     * In-memory copies of the three plists. They start empty and are replaced by the parsed file
     * when the plist file already exists.
     */
    NSDictionary initPList = new NSDictionary();
    NSDictionary initPListNameGame= new NSDictionary();
    NSDictionary initPListPromo= new NSDictionary();


    String namefile = "imgcms.plist";
    String nameGameFile="nameGame.plist";
    String namefilePromo = "imgcmsPromo.plist";

    /**
     * These stay null until startRequestWidget runs, so the getImage and save methods must not be
     * called before it.
     */
    File fileName;
    File fileNameGame;
    File fileNamePromo;

    /**
     * Collects every mobile-enabled game with a thumbnail. It is never cleared, so each game
     * response appends to it again.
     */
    JSONArray jsonArrayPut = new JSONArray();

    /**
     * Each instance builds and starts its own Volley queue, so all of this object's requests share
     * one queue.
     */
    public WebRequest(Context context) {
        this.context = context;
        queue = Volley.newRequestQueue(context);
    }


    /**
     * Returns seven entries whose position equals their req_type, from widgets at 0 to promotion 1
     * at 6. Any put failure is only printed, which can leave the array partly filled.
     */
    public JSONArray createJson() throws JSONException {
        JSONArray jCMS = null;
        try {
            jCMS = new JSONArray();
            JSONObject kWidgetJson = new JSONObject();
            kWidgetJson.put("url", kURLWidget);
            kWidgetJson.put("req_type", kWidget);

            JSONObject kGameJson = new JSONObject();
            kGameJson.put("url", kURLGame);
            kGameJson.put("req_type", kGame);

            JSONObject kPageJson = new JSONObject();
            kPageJson.put("url", kURLPage);
            kPageJson.put("req_type", kPage);

            JSONObject kGameCategoryJson = new JSONObject();
            kGameCategoryJson.put("url", kURLGameCategory);
            kGameCategoryJson.put("req_type", kGameCategory);

            JSONObject kGameFamilyJson = new JSONObject();
            kGameFamilyJson.put("url", kURLGameFamily);
            kGameFamilyJson.put("req_type", kGameFamily);


            JSONObject kPromotionJson = new JSONObject();
            kPromotionJson.put("url", kURLPromotion);
            kPromotionJson.put("req_type", kPromotion);

            JSONObject kPromotion2Json = new JSONObject();
            kPromotion2Json.put("url", kURLPromotion2);
            kPromotion2Json.put("req_type", kPromotion2);


            jCMS.put(kWidgetJson);
            jCMS.put(kGameJson);
            jCMS.put(kPageJson);
            jCMS.put(kGameCategoryJson);
            jCMS.put(kGameFamilyJson);
            jCMS.put(kPromotionJson);
            jCMS.put(kPromotion2Json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jCMS;
    }

    /**
     * Only points the three plist File fields at the hitStars folder; it does not create the
     * folder. The actual network work happens on the queue.
     */
    public void startRequestWidget(){

        dirPList = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/hitStars/");
        fileName= new File(dirPList.getAbsolutePath(),namefile);
        fileNameGame= new File(dirPList.getAbsolutePath(),nameGameFile);
        fileNamePromo= new File(dirPList.getAbsolutePath(),namefilePromo);

        try {


            // The game and promotion flows run independently, and their responses can arrive in
            // either order.
            new WebRequestTaskGame().execute();
            new WebRequestTaskPromo().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs off the main thread, but it only looks up the URL and enqueues the request. The
     * response comes back through Volley's listener.
     */
    public class WebRequestTaskGame extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            serverRequest(kGame, null, null, null);
            return null;
        }
    }


    public class WebRequestTaskPromo extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            serverRequest(kPromotion, null, null, null);
            return null;
        }
    }

    // Image downloads are requested with -2 (game) and -4 (promotion)
    void serverRequest(int typeRequest, URL myUrl, String name, String gName) {
        try {


            // A null URL means a list request: the URL is taken from createJson by index, so
            // typeRequest must be between 0 and 6, or getJSONObject throws and the error is only
            // printed.
            if (myUrl == null || myUrl.equals("")) {

                String urlString = createJson().getJSONObject(typeRequest).getString("url");
                serverRequestMessage(typeRequest, urlString, null, null);
            } else {

                // Maps the image codes -2 and -4 to ASIRequestImgGame (8) and
                // ASIRequestImgPromotion (9). Any other code that comes with a URL is dropped
                // silently.
                if (typeRequest == -2)
                    serverRequestMessage(ASIRequestImgGame, myUrl.toString(), name, gName);
                else if (typeRequest == -4)
                    serverRequestMessage(ASIRequestImgPromotion, myUrl.toString(), name, gName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from requestFinished with the parsed game list. It keeps entries that have a
     * thumbnail and is_mobile equal to 1, and downloads any thumbnail not already marked in the
     * plist.
     */
    public void getImageGame(JSONArray message) throws Exception {
        try {


            // With no imgcms.plist file yet, every qualifying thumbnail is downloaded and the
            // dictionaries stay empty until the first save writes them.
            if (!(fileName.exists()&&!fileName.isDirectory())) {


                for (int i = 0; i < message.length(); i++) {
                    // An entry that lacks is_mobile, or has a non-numeric one, counts as not enabled.
                    if (message.getJSONObject(i).has("thumbnail") && message.getJSONObject(i).optInt("is_mobile") == kEnabled) {
                        jsonArrayPut.put(message.getJSONObject(i));
                        downloadImageGame(message.getJSONObject(i));
                    }
                }
            }else {

                // If either plist fails to parse, or nameGame.plist is missing, the exception is
                // caught below and no game in this response is processed.
                initPList = (NSDictionary) PropertyListParser.parse(fileName);
                initPListNameGame = (NSDictionary) PropertyListParser.parse(fileNameGame);

                for (int i = 0; i < message.length(); i++) {
                    if (message.getJSONObject(i).has("thumbnail") && message.getJSONObject(i).optInt("is_mobile") == kEnabled) {
                        jsonArrayPut.put(message.getJSONObject(i));

                        final String thumbName=message.getJSONObject(i).getString("thumbnail");

                        // Skips the download only when the plist value for this thumbnail is an
                        // NSNumber equal to 1. A missing key, another type or another number all
                        // cause a fresh download.
                        if(thumbName!=null&&!thumbName.isEmpty()&&initPList.objectForKey(thumbName)!=null&&initPList.objectForKey(thumbName) instanceof NSNumber&&((NSNumber) initPList.objectForKey(thumbName)).intValue()==1){

                            imgNames.add(thumbName);
                        }else {

                            downloadImageGame(message.getJSONObject(i));
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works the same way as getImageGame but uses imgcmsPromo.plist and does not check is_mobile.
     * Any promotion with a thumbnail qualifies.
     */
    public void getImagePromotion(JSONArray message) throws Exception {
        try {
            if (!(fileNamePromo.exists()&&!fileNamePromo.isDirectory())) {
                for (int i = 0; i < message.length(); i++) {
                    if (message.getJSONObject(i).has("thumbnail")) {
                        downloadImagePromotion(message.getJSONObject(i));
                    }
                }
            }else{
                initPListPromo = (NSDictionary) PropertyListParser.parse(fileNamePromo);

                for (int i = 0; i < message.length(); i++) {
                    if (message.getJSONObject(i).has("thumbnail")) {


                        final String thumbName=message.getJSONObject(i).getString("thumbnail");

                        if(thumbName!=null&&!thumbName.isEmpty()&&initPListPromo.objectForKey(thumbName)!=null&&initPListPromo.objectForKey(thumbName) instanceof NSNumber&&((NSNumber) initPListPromo.objectForKey(thumbName)).intValue()==1){

                            imgNames.add(thumbName);
                        }else {

                            downloadImagePromotion(message.getJSONObject(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs id and thumbnail to build the URL, and name for the call. If name is missing,
     * getString throws, the error is printed, and nothing is downloaded.
     */
    public void downloadImageGame(final JSONObject message){
        try{
        if(message.has("id")&&message.has("thumbnail")) {


            // URLEncoder produces form encoding, where a space becomes a plus sign, so the replace
            // turns it into %20 for a path. For example, id 12 and thumbnail "my game.png" give
            // /upload/game/12/my%20game.png.
            String url = kURLImageGame+"/"+message.getInt("id")+ "/" + URLEncoder.encode(message.getString("thumbnail"), "UTF-8").replace("+", "%20");

            URL imageUrl = new URL(url);
            serverRequest(-2, imageUrl, message.getString("thumbnail"),message.getString("name"));
        }}catch(Exception e){
            e.printStackTrace();
        }
    }

    public void downloadImagePromotion(final JSONObject message){
        try{
        if(message.has("id")&&message.has("thumbnail")) {


            String url = kURLImagePromotion+"/"+message.getInt("id")+ "/" + URLEncoder.encode(message.getString("thumbnail"), "UTF-8").replace("+", "%20");

            URL imageUrl = new URL(url);
            serverRequest(-4, imageUrl, message.getString("thumbnail"),message.getString("name"));
        }}catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Runs when a game image arrives. It marks the thumbnail and game name as 1 in their plists,
     * then writes the bitmap to hitStars/image under the thumbnail name.
     */
    public void saveImageDownloaded(Bitmap imageData,String nameImage,String nameGame) {
        try{

           // requestFinished adds nameImage to imgNames just before this call, so on that path the
           // condition is always true. The plist mark is saved before, and independently of, the
           // image write below.
           if(imgNames.contains(nameImage)) {

               initPList.put(nameImage,1L);
               PropertyListParser.saveAsXML(initPList,fileName);

               initPListNameGame.put(nameGame,1L);
               PropertyListParser.saveAsXML(initPListNameGame,fileNameGame);
           }
        }catch(Exception e){
            e.printStackTrace();
        }





        FileOutputStream out = null;
        // mkdirs also creates the parent hitStars folder when it is missing.
        File dirImage = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/hitStars/image/");

        if (!dirImage.exists()) {
            dirImage.mkdirs();
        }


        try {

            File file=new File(dirImage.getAbsolutePath(), nameImage);
            // Stops before creating the file if the thumbnail name resolves outside the image
            // folder, for example "../x.png".
            if (!isInsideDir(dirImage, file)) {
                return;
            }
            file.createNewFile();

            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output. The stream is
            // closed in the finally block whether or not compress throws.
            imageData.compress(Bitmap.CompressFormat.PNG, 100, out);


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }
    /**
     * Promotion version of saveImageDownloaded. It marks only the thumbnail in imgcmsPromo.plist
     * and writes under hitStars/promo with the same containment check.
     */
    public void saveImageDownloadedPromo(Bitmap imageData,String nameImage){

        try{

            if(imgNames.contains(nameImage)) {

                initPListPromo.put(nameImage,1L);
                PropertyListParser.saveAsXML(initPListPromo,fileNamePromo);

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        FileOutputStream out = null;
        File dirImage = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/hitStars/promo/");

        if (!dirImage.exists()) {
            dirImage.mkdirs();
        }



        try {
            File file=new File(dirImage.getAbsolutePath(), nameImage);
            if (!isInsideDir(dirImage, file)) {
                return;
            }
            file.createNewFile();

            out = new FileOutputStream(file);
            imageData.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

// ----------------------------------------------------------------------------------
    //                              Volleys implementation
// ----------------------------------------------------------------------------------

    private void serverRequestMessage(final int typeRequest, String url, final String iName,final String gName) {

        try {
            // Type 1 (games) and type 5 (promotions) get a string GET, and types 8 and 9 get an
            // image GET. Every other type falls through without queuing anything.
            if (typeRequest != ASIRequestGame && typeRequest != ASIRequestPromotion) {
                if (typeRequest == ASIRequestImgGame) {
                    // A max width and height of 0 leave the decoded bitmap unscaled. The listener
                    // runs on the main thread, as Volley delivers responses there.
                    ImageRequest imgRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bitmap) {
                                    requestFinished(typeRequest, null, bitmap, iName, gName);
                                }
                            }, 0, 0, null,
                            new Response.ErrorListener() {
                                // Failed image downloads are ignored, so the name is never added
                                // to imgNames or the plist, and the image is requested again on
                                // the next run.
                                public void onErrorResponse(VolleyError error) {
                                }
                            });

                    queue.add(imgRequest);
                }else if(typeRequest==ASIRequestImgPromotion){
                    ImageRequest imgRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bitmap) {
                                    // Promotions have no game name. The empty string is passed
                                    // only so that every type shares the same callback signature.
                                    requestFinished(typeRequest, null, bitmap, iName, "");
                                }
                            }, 0, 0, null,
                            new Response.ErrorListener() {
                                public void onErrorResponse(VolleyError error) {
                                }
                            });

                    queue.add(imgRequest);
                }
            }else{

                // Network or HTTP errors reach the empty error listener, so a failed list request
                // ends the flow with no further calls.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    requestFinished(typeRequest, response,null,null,null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                queue.add(stringRequest);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single dispatch point for every Volley response. List types get the response string, and
     * image types get the bitmap plus the thumbnail and game names.
     */
    public void requestFinished(int requestType, String responseString, Bitmap image, String iName,String gName) {

        try {

            if (requestType == ASIRequestGame) {

                try{
                JSONArray jsonArray = new JSONArray(responseString);
                getImageGame(jsonArray);
                // Publishes jsonArrayPut after getImageGame has filled it, while the image
                // downloads it queued may still be in flight.
                HelperClass.setArrayImageGame(jsonArrayPut);

                }catch(Exception e){
                    e.printStackTrace();
                }

            }else if (requestType == ASIRequestImgGame) {
                // Adding the name here is what lets the contains check in saveImageDownloaded pass
                // for a fresh download.
                imgNames.add(iName);
                saveImageDownloaded(image,iName,gName);
            }
            else if (requestType == ASIRequestImgPromotion) {

                imgNames.add(iName);
                saveImageDownloadedPromo(image,iName);
            }
            else if (requestType == ASIRequestPromotion) {

                // A response that is not a JSON array throws here and is caught by the outer
                // handler.
                JSONArray jsonArrayPromotion= new JSONArray(responseString);
                processDictPromotion(jsonArrayPromotion);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Keeps only promotions whose active value reads as "true". It stores them in HelperClass,
     * then starts their thumbnail downloads from the array HelperClass returns.
     */
    public void processDictPromotion(JSONArray promotions) {


        JSONArray jsonArrayPromo= new JSONArray();
        try {
            for(int i=0;i<promotions.length();i++){
                // getString turns a JSON boolean true into "true", so both true and "true" pass.
                // Values such as 1 or "TRUE" do not.
                if(promotions.getJSONObject(i).has("active")&&promotions.getJSONObject(i).getString("active").equals("true")){
                    jsonArrayPromo.put(promotions.getJSONObject(i));
                }
            }
            HelperClass.setJsonPromo(jsonArrayPromo);
            getImagePromotion(HelperClass.getJsonPromo());
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Splits messages longer than 4000 characters into numbered chunks. For 9000 characters,
     * chunkCount is 2 and the chunks are 0–4000, 4000–8000 and 8000–9000. For exactly 8000, chunk
     * 1 ends the text and chunk 2 prints empty.
     */
    public static void printMessage(String currentMessage) {

        if (currentMessage.length() > 4000) {
            System.out.println("currentMessage.length = " + currentMessage.length());
            int chunkCount = currentMessage.length() / 4000;     // integer division
            for (int i = 0; i <= chunkCount; i++) {
                int max = 4000 * (i + 1);
                // The last piece takes the remainder without an end index, because
                // substring(start, max) would go past the end of the string.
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
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
     * as hitStars/imageX from matching the base hitStars/image.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

}
