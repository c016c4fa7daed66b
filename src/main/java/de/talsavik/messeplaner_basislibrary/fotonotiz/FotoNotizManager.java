/*
 * Starts the camera app so that it saves a photo into a folder named after the exhibitor ID, under
 * the app's external pictures directory. Callers set the ID with setAusstellerID before start.
 * start checks that some activity can handle the capture and creates the target file with
 * createImageFile. It then wraps the file in a FileProvider URI, using the authority that
 * MesseApplication supplies, and starts the capture with request code 1. The context is cast to
 * Activity, and its application context to MesseApplication, so both must be of those types.
 */
package de.talsavik.messeplaner_basislibrary.fotonotiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FotoNotizManager {
    private static final String TAG = FotoNotizManager.class.getName();
    /**
     * Set to the absolute path of the target file each time createImageFile succeeds.
     */
    private String mCurrentPhotoPath;
    private String ausstellerID;
    private final Context context;

    public FotoNotizManager(Context context) {
        this.context = context;
        ausstellerID = "";
    }

    public void start() {
        Intent takePictureFotoNotizIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureFotoNotizIntent.resolveActivity(context.getPackageManager()) != null) {   // Ensure that there's a camera activity to handle the intent
            File photoFile = null;                                                              // Create the File where the photo should go
            try {
                photoFile = createImageFile();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            // If creating the file threw or returned null, no camera is started and the caller is
            // not told.
            if (photoFile != null) {                                                            // Continue only if the File was successfully created
                Uri photoURI = FileProvider.getUriForFile(context, ((MesseApplication) context.getApplicationContext()).getFileproviderAsString(), photoFile);
                takePictureFotoNotizIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                ((Activity) context).startActivityForResult(takePictureFotoNotizIntent, 1);
            }
        }
    }

    private File createImageFile() throws Exception {
        // Create an image file name
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // Names have the form JPEG_<yyyyMMdd_HHmmss>_.jpg, so two photos started within the same
        // second get the same path.
        String imageFileName = "JPEG_" + timestamp + "_";

        // image location
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, getAusstellerID());
        // mkdirs returns false both on failure and when the folder already exists, so exists()
        // tells the two apart; only a real failure gives null.
        if (!image.mkdirs() && !image.exists()) {
            Log.e(TAG, "failed to create directory");
            image = null;
        } else {
            // The file path is built by joining the folder's string form with "/" and the file
            // name.
            image = new File(image + "/" + imageFileName + ".jpg");
            mCurrentPhotoPath = image.getAbsolutePath();
        }
        return image;
    }

    private String getAusstellerID() {
        return ausstellerID;
    }

    public void setAusstellerID(String ausstellerID) {
        this.ausstellerID = ausstellerID;
    }
}
