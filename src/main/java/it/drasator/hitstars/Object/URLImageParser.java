package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import it.drasator.hitstars.Connection.HelperClass;

/**
 * Html.ImageGetter for the img tags of an HTML text shown in a TextView. Each image starts as an
 * empty placeholder; it is downloaded from its URL in the background and, once loaded, put in the
 * placeholder (scaled down to the TextView's width if wider) and the TextView's text is set again
 * so the layout makes room for it. A path starting with "/" is taken from the CMS server.
 */
public class URLImageParser implements Html.ImageGetter {

    private static final String TAG = "URLImageParser";

    private final WeakReference<TextView> container;
    private final Context context;

    public URLImageParser(TextView container, Context context) {
        this.container = new WeakReference<>(container);
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        URLDrawable urlDrawable = new URLDrawable();
        urlDrawable.setBounds(0, 0, 0, 0);
        if (source != null && source.length() > 0) {
            new ImageGetterAsyncTask(urlDrawable).execute(resolve(source));
        }
        return urlDrawable;
    }

    private static String resolve(String source) {
        if (source.startsWith("//")) {
            return "https:" + source;
        }
        if (source.startsWith("/")) {
            return HelperClass.getUrlWebRequest() + source;
        }
        return source;
    }

    /** The placeholder handed to the text; draws the loaded image once there is one. */
    private static class URLDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

    private class ImageGetterAsyncTask extends AsyncTask<String, Void, Bitmap> {

        private final URLDrawable urlDrawable;

        ImageGetterAsyncTask(URLDrawable urlDrawable) {
            this.urlDrawable = urlDrawable;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setInstanceFollowRedirects(true);
                InputStream is = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } catch (Exception e) {
                Log.w(TAG, "Immagine non caricata: " + params[0], e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            TextView textView = container.get();
            if (bitmap == null || textView == null) {
                return;
            }

            Drawable result = new BitmapDrawable(context.getResources(), bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int available = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            if (available > 0 && width > available) {
                height = height * available / width;
                width = available;
            }
            result.setBounds(0, 0, width, height);

            urlDrawable.drawable = result;
            urlDrawable.setBounds(0, 0, width, height);

            // Setting the same text again makes the TextView lay out the image spans anew.
            textView.setText(textView.getText());
        }
    }
}
