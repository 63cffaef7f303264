/*
 * Launches the system camera to take one photo into a new JPEG file and reports the outcome to a
 * CameraIntendResult. A single static instance holds the callback and the target file from
 * getPhoto, which starts the capture, until the static onActivityResult receives the camera's
 * answer. When the capture cannot start, onComplete(null,false) is called at once. Each completed
 * outcome runs clear, which drops that instance so the next request starts with a fresh one.
 */
package su.lanleto.maxgroup.supervisor.cameraIntend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;

public class CameraIntend {
    /**
     * Path of the last created image in "file:" form, set by createImageFile.
     */
    String mCurrentPhotoPath;

    /**
     * Shared instance for the pending capture. It is null before the first request and after
     * clear, and while it is null onActivityResult does nothing.
     */
    private static CameraIntend cameraIntend;
    /**
     * Request code given to startActivityForResult and checked in onActivityResultPr. A result
     * carrying any other code is ignored and the pending state is kept.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Callback of the pending capture. It is read into a local before clear, because clear nulls
     * it.
     */
    private CameraIntendResult cameraIntendResult;

    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * File the camera is told to write into. The cancel and failure paths delete it.
     */
    private File photoFile;
    /**
     * Resets this instance and also drops the static reference, so a late or repeated
     * onActivityResult finds nothing to act on.
     */
    private void clear(){photoFile=null;cameraIntend=null;cameraIntendResult=null;
    }
    //Функция открытия камеры
    public  static  void getPhoto(CameraIntendResult __cameraIntendResult)
    {
        // An existing instance is reused, so a second call before the first result overwrites the
        // callback and target file of the first.
        if( cameraIntend==null )cameraIntend=new CameraIntend();
        // Uses whatever activity CommonActivity reports as current to start the camera.
        Activity act= CommonActivity.getCurrentActivity();
        cameraIntend.getPhotoPr(act,__cameraIntendResult);
    }
    public  static  void getPhoto(Activity __activity,CameraIntendResult __cameraIntendResult)
    {
        if( cameraIntend==null )cameraIntend=new CameraIntend();
        cameraIntend.getPhotoPr(__activity,__cameraIntendResult);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Ignored when no capture is pending.
        if( cameraIntend!=null )cameraIntend.onActivityResultPr(requestCode,resultCode,data);
    }
    /**
     * Builds the file name from "JPEG_", a timestamp in the pattern yyyyMMdd_HHmmss and "_", and
     * creates the empty file at once so its path can be passed to the camera.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The file goes to the shared public Pictures directory, not to app-private storage.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a generated part between prefix and suffix, so two photos taken
        // in the same second still get distinct names.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }



    private void getPhotoPr(Activity __activity,CameraIntendResult __cameraIntendResult)
    {
        // Stored before the checks, so the failure branches below can hand it to the caller
        // through the same local-then-clear pattern.
        cameraIntendResult=__cameraIntendResult;
        // ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT asks the camera app to write the full image to
        // the given URI instead of returning a thumbnail.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(__activity.getPackageManager()) != null) {
            // Создаем имя файла
            // Create the File where the photo should go
            photoFile = null;
            try {
                photoFile = createImageFile();
            } catch ( IOException ex) {
                // Error occurred while creating the File
                CameraIntendResult result=cameraIntendResult;
                // clear runs before the callback, so the callback may start a new capture without
                // its state being wiped afterwards.
                clear();
                result.onComplete(null,false);
                return;
            }
            // Продолжаем только если файл успешно создан
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photoFile));
                __activity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }else {
            // No activity can handle the capture intent, so the request fails at once and no file
            // is created.
            CameraIntendResult result=cameraIntendResult;
            clear();
            result.onComplete(null,false);
        }
    }
    private void onActivityResultPr(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                CameraIntendResult result=cameraIntendResult;
                // A new File with the same path is made before clear nulls photoFile.
                File resultFile=new File(photoFile.getPath());
                clear();
                result.onComplete(resultFile,false);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancel is reported as isCanceled=true, which callers can tell apart from a
                // failure, where the flag is false.
                CameraIntendResult result=cameraIntendResult;
                // The camera wrote nothing, so the empty target file goes.
                photoFile.delete();
                clear();
                result.onComplete(null,true);
            } else {
                // Any result code other than OK or CANCELED counts as a failure. The empty file is
                // removed and false is reported as the cancel flag.
                CameraIntendResult result=cameraIntendResult;
                photoFile.delete();
                clear();
                result.onComplete(null,false);
            }
        }
    }
}
