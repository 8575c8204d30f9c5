/*
 * Captures two camera photos of a document, one per PhotoContainer slot, and saves each as a JPEG
 * under the external cache's document folder. Once both files exist, the send button merges them
 * side by side into one image and broadcasts the document id to a service. Tapping a slot launches
 * the camera with a request code for that slot. onActivityResult shows the returned image, or the
 * thumbnail fallback, in that slot and passes it to saveImage, which calls controlImage to switch
 * the send button on or off. Two receivers, registered between onResume and onPause, dismiss the
 * progress dialog, and the main one also returns to MainActivity.
 */
package it.drasator.hitstars.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.CustomProgressDialog;
import it.drasator.hitstars.Object.PhotoContainer;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoFragment extends Activity {

    /**
     * Inner-side slot; its photo is written as interna.jpg and becomes the left half of the merged
     * image.
     */
    private PhotoContainer photoInt;
    /**
     * Outer-side slot; its photo is written as esterna.jpg and becomes the right half of the
     * merged image.
     */
    private PhotoContainer photoExt;

    private ImageButton sendButton;
    /**
     * Created anew on each press of the enabled send button and dismissed by either receiver.
     */
    private CustomProgressDialog progress;

    //GLOBAL VALUE
    private String documentId;

    /**
     * Request codes handed to startActivityForResult; onActivityResult treats any code other than
     * the EXT one as the inner slot.
     */
    private int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_EXT = 100;
    private int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_INT = 200;

    private boolean isEsterna = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_layout);

        // The receivers are registered in onResume, which runs right after onCreate.
        // Only on a new visit: recreated while the camera is in front, the screen keeps the photo
        // already taken.
        if (savedInstanceState == null) {
            new File(getExternalCacheDir(), "/document/esterna.jpg").delete();
            new File(getExternalCacheDir(), "/document/interna.jpg").delete();
        }

        if(getIntent() != null && getIntent().getExtras() != null){
            // documentId stays null when the launching intent carries no extras, and
            // sendDocumentPhoto then broadcasts that null.
            documentId = getIntent().getExtras().getString("docId");
        }


        TextView title       = (TextView)findViewById(R.id.photo_title);
        TextView subtitle    = (TextView)findViewById(R.id.photo_subtitle);

        photoExt = (PhotoContainer)findViewById(R.id.external_photo);
        photoInt = (PhotoContainer)findViewById(R.id.internal_photo);

        // Each container is told which side it holds before its title and click handlers are set.
        photoExt.setExternal(true);
        photoInt.setExternal(false);

        sendButton = (ImageButton)findViewById(R.id.send_document_image);

        photoExt.setTitle(getString(R.string.photo_external));
        photoInt.setTitle(getString(R.string.photo_internal));

        title.setText(getString(R.string.photo_title));
        subtitle.setText(getString(R.string.photo_subtitle));

        // The gold shader is set on the title's Paint, so it colours the text itself rather than
        // the view background.
        title.getPaint().setShader(FontsOverride.goldShader(this));

        title.setTypeface(Typeface.DEFAULT_BOLD);
        subtitle.setTypeface(Typeface.DEFAULT);


        // Each call shows the placeholder drawable and attaches the click handlers that start the
        // camera for that slot.
        createPhotoContainerExt(photoExt, R.drawable.scatta_documento_esterno);
        createPhotoContainerInt(photoInt, R.drawable.scatta_documento_interno);

    }



    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {

        // A cancelled capture leaves the slot's image and its saved file as they were.
        if (resultCode == RESULT_OK) {

            Bitmap photo;
            // extras is read before the try so the catch block can still fall back to the camera's
            // thumbnail.
            Bundle extras = data.getExtras();
            try {
                // Any exception in this block, such as a missing Uri, a path that cannot be
                // resolved or an unreadable file, sends control to the thumbnail fallback.
                Uri selectedImage = data.getData();

                // ExifInterface is built from a file path here, so the content Uri is first turned
                // into a path.
                String imagePath = getRealPathFromURIPath(selectedImage, this);
                photo = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                ExifInterface ei = new ExifInterface(imagePath);
                // A photo without an orientation tag reads as ORIENTATION_NORMAL and skips the
                // rotation step.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                    Bitmap bitmap = rotateBitmap(photo, orientation);
                    if (bitmap != null) {
                        photo = bitmap;
                    }
                }

            } catch (Exception e) {
                // fall back to the thumbnail returned by the camera
                photo = (Bitmap) extras.get("data");
                e.printStackTrace();
            }


            // The slot is chosen by the request code each click handler launches the camera with,
            // which also holds after the screen is recreated (isEsterna would not).
            if(requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_EXT){
                // The slot's placeholder image is replaced in place by the captured photo.
                photoExt.getPhotoDocument().setImageBitmap(photo);
                // MATCH_PARENT with weight 1.0 lets the photo fill the slot's LinearLayout instead
                // of keeping the placeholder's size.
                photoExt.getPhotoDocument().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1.0f));
                // Saving also re-evaluates the send button, so taking the second photo is what
                // enables it.
                saveImage(photo, "esterna.jpg");
            }else{
                photoInt.getPhotoDocument().setImageBitmap(photo);
                photoInt.getPhotoDocument().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1.0f));
                saveImage(photo, "interna.jpg");
            }


        }


    }



    /**
     * Reads the MediaStore DATA column from the first row the resolver returns. When the query
     * yields no cursor, the Uri's own path is used, as happens for a file Uri.
     */
    private String getRealPathFromURIPath(Uri contentURI, Activity activity) {
        Cursor cursor = activity.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    public static Bitmap rotateBitmap(Bitmap source, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return source;
        }
        return source;
    }


    /*
    ****************************************************
        SALVA IMMAGINE CHE SUCCESSIVAMENTE E' DA UNIRE
    ****************************************************
     */

    public void saveImage(Bitmap image, String nome) {
        // Writes image as a quality-100 JPEG to document/<nome> in the external cache, replacing
        // any earlier file of that name, then calls controlImage so the send button matches the
        // files now on disk.
        FileOutputStream out = null;

        File dirImage;
        dirImage = new File(getApplicationContext().getExternalCacheDir(), "/document/");
        // onCreate deletes the photo files but not their folder, so the folder is only created
        // when it is missing.
        if (!dirImage.exists())
        {
            dirImage.mkdirs();
        }
        try
        {
            File file = new File(dirImage.getAbsolutePath(), nome);
            // createNewFile returns false for an existing file; the FileOutputStream below
            // truncates it either way.
            file.createNewFile();

            out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when compress throws.
            try{
                if (out != null){
                    out.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }

        }

        // Runs even after a failed write; the button state then depends only on which files exist.
        controlImage();
    }



    /*
    **********************
        INVIA DOCUMENTO
    **********************
     */

    public void sendDocumentPhoto(){

        //ritorna al service la stringa per effettuare la chiamata
        Intent intentCustom = new Intent("customService");
        // setPackage limits delivery to receivers inside this app's package.
        intentCustom.setPackage(getPackageName());
        intentCustom.putExtra("documentSend", documentId);
        sendBroadcast(intentCustom);
        // sendBroadcast has already taken the intent, so removing the extra afterwards only
        // changes this local object.
        intentCustom.removeExtra("documentSend");

    }


    /*
    **********************
        U N I S C I
    **********************
     */

    public void mergeImage() {
        String TAG = "JoinImage";

        String path = getExternalFilesDir(null).getAbsolutePath() + "/hitStars/document/";
        File mTempFile = new File(path);
        if (!mTempFile.exists()) {
            mTempFile.mkdirs();
        }

        // decodeFile returns null for a missing file; the send button that leads here is only
        // enabled while both files exist.
        Bitmap mBackImage = BitmapFactory.decodeFile(getApplicationContext().getExternalCacheDir() + "/document/interna.jpg");
        Bitmap mTopImage = BitmapFactory.decodeFile(getApplicationContext().getExternalCacheDir() + "/document/esterna.jpg");

        // Array order sets the layout: index 0 (inner) is drawn on the left, index 1 (outer) on
        // the right.
        Bitmap[] parts = {mBackImage, mTopImage};

        // The canvas size comes from the inner photo alone. For example, a 1200x900 inner photo
        // gives a 2400x900 canvas.
        Bitmap result = Bitmap.createBitmap(parts[0].getWidth() * 2,
                parts[0].getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint();

        // x offset is width * (i % 2) and y offset is height * (i / 2). For i=0 that gives (0,0);
        // for i=1 it gives (width of the outer photo, 0), since i / 2 is 0 for both, so both share
        // the top row.
        for (int i = 0; i < parts.length; i++) {
            mCanvas.drawBitmap(parts[i],
                    parts[i].getWidth() * (i % 2),
                    parts[i].getHeight() * (i / 2), paint);
        }


        try {

            File file = new File(getApplicationContext().getExternalCacheDir(), "/document/completeDocument.jpg");
            file.createNewFile();
            BitmapDrawable mBitmapDrawable = new BitmapDrawable(result);
            Bitmap mNewSaving = mBitmapDrawable.getBitmap();

            // The merged image is stretched to a fixed 750x505 without filtering, whatever its
            // aspect ratio. For example, 2400x900 (ratio about 2.67) becomes 750x505 (about 1.49).
            FileOutputStream mFileOutputStream = new FileOutputStream(file);

            //******************************** RIDIMENSIONA LA BITMAP - ABBASSA LA QUALITA' ***********************************

            Bitmap resizedBitmap = Bitmap.createScaledBitmap(
                    mNewSaving,
                    750,
                    505,
                    false);

            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, mFileOutputStream);

            mFileOutputStream.flush();
            mFileOutputStream.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundExceptionError " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "IOExceptionError " + e.toString());
        }

        // Logged even when the write above failed, because both catch blocks only log.
        Log.i(TAG, "Image Created");


        // The document id is broadcast whether or not completeDocument.jpg was written.
        sendDocumentPhoto();

    }



    /*
    **********************************************************************
        METODO PER STAMPARE LA VISTA CON INSERITA LA IMMAGINE DEL PAPER
    **********************************************************************
     */
    private void createPhotoContainerExt(final PhotoContainer container, int resImage){


        // The placeholder drawable stays until a captured photo replaces it in onActivityResult.
        container.getPhotoDocument().setImageResource(resImage);

        File dirImage;

        dirImage = new File(getExternalFilesDir(null).getAbsolutePath() + "/hitStars/document/");

        if (!dirImage.exists()) {
            dirImage.mkdirs();
        }

        // The first body tap starts the camera and marks the container loaded. Any later tap only
        // removes the body listener, so retakes go through the footer.
        container.getBodyLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!container.isLoaded()){
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    isEsterna = true;
                    startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_EXT);
                    container.setLoaded(true);
                }else{
                    container.getBodyLayout().setOnClickListener(null);
                }

            }
        });


        // The footer starts the camera on every tap regardless of the loaded flag, which lets the
        // user retake the outer photo.
        container.getFooterLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                isEsterna = true;
                startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_EXT);
            }
        });
    }



    /**
     * Same wiring as createPhotoContainerExt, but for the inner slot and its request code.
     */
    private void createPhotoContainerInt(final PhotoContainer container, int resImage){


        container.getPhotoDocument().setImageResource(resImage);
        File dirImage;

        dirImage = new File(getExternalFilesDir(null).getAbsolutePath() + "/hitStars/document/");

        if (!dirImage.exists()) {
            dirImage.mkdirs();
        }

        container.getBodyLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!container.isLoaded()){
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    isEsterna = false;
                    startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_INT);
                    container.setLoaded(true);
                }else{
                    container.getBodyLayout().setOnClickListener(null);
                }

            }
        });


        container.getFooterLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                isEsterna = false;
                startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_INT);
            }
        });
    }


    /**
     * finish() removes this screen, so Back from MainActivity does not come back to it.
     */
    private void backToMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }






    /*
    ******************************
                RECEIVER
    ******************************
     */

    @Override
    public void onResume() {
        super.onResume();

        // Both receivers listen only while the activity is resumed; broadcasts sent while it is
        // paused are not received here.
        registerReceiver(broadcastReceiver, new IntentFilter("broadcastPhotoFragment"));
        registerReceiver(broadcastReceiverDismissProgress, new IntentFilter("broadcastDismissProgress"));
    }


    @Override
    public void onPause() {
        super.onPause();
        try{
            unregisterReceiver(broadcastReceiver);
            unregisterReceiver(broadcastReceiverDismissProgress);
        }
        catch(IllegalArgumentException e)
        {
            // Only the "Receiver not registered" case is swallowed; any other
            // IllegalArgumentException is rethrown.
            if(e.getMessage().contains("Receiver not registered"))
            {
                // Ignore this exception. This is exactly what is desired
            }
            else
            {
                // unexpected, re-throw
                throw e;
            }
        }
    }


    @Override
    public void onDestroy() {
       super.onDestroy();
        // onPause has normally unregistered both receivers already; the resulting "Receiver not
        // registered" exception is caught and ignored below.
        try{
            unregisterReceiver(broadcastReceiver);
            unregisterReceiver(broadcastReceiverDismissProgress);
        }
        catch(IllegalArgumentException e)
        {
            if(e.getMessage().contains("Receiver not registered"))
            {
                // Ignore this exception. This is exactly what is desired
            }
            else
            {
                // unexpected, re-throw
                throw e;
            }
        }
    }



    /*
    **********************
     VERIFICA SE ESISTONO
     ENTRAMBE LE IMMAGINI
    **********************
     */

    public void controlImage(){

        File imageExt = new File(getApplicationContext().getExternalCacheDir(), "/document/esterna.jpg");
        File imageInt = new File(getApplicationContext().getExternalCacheDir(), "/document/interna.jpg");

        // Only the existence of both files is checked, not their content; onCreate deletes the
        // photos of an earlier visit, so they do not count.
        if(imageExt.exists() && imageInt.exists()){
            // Each call sets a fresh listener, which replaces any earlier one, so repeated saves
            // leave a single handler.
            sendButton.setEnabled(true);
            sendButton.setImageResource(R.drawable.document_selector_on);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog cannot be dismissed by tapping outside it; it is closed when one
                    // of the receivers gets its broadcast.
                    progress = new CustomProgressDialog(PhotoFragment.this);
                    progress.show();
                    progress.setCanceledOnTouchOutside(false);
                    // mergeImage runs on the main thread inside this handler, so decoding,
                    // drawing, writing and the broadcast all finish before the handler returns.
                    mergeImage();
                }
            });
        }else{
            sendButton.setImageResource(R.drawable.document_selector_off);
            sendButton.setEnabled(false);
            sendButton.setOnClickListener(null);
        }
    }


    /*
    *************************************
     DISMISS PROGRESS DIALOG
    ************************************
     */


    private BroadcastReceiver broadcastReceiverDismissProgress = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // progress is only assigned in the send button handler; the service also sends this
            // broadcast when the connection drops, before any send.
            if(progress != null && progress.isShowing()){
                progress.dismiss();
            }

        }
    };






    /*
    **************************
        B R O A D C A S T
    **************************
     */

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Expects progress to exist, which means the send button must have been pressed before
            // this broadcast arrives.
            progress.dismiss();
            backToMainActivity();

        }
    };


}
