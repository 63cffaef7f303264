/*
 * Holds a photo's guid and, once downloaded, its local file path, and can delete that file or
 * decode it into a bitmap.
 */
package su.lanleto.maxgroup.supervisor.base.photoFromServer2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class PhotoFromServer2 {
    public String guid;
    public String photoPath;

    public PhotoFromServer2(String __guid) {
        guid = __guid;
    }

    /**
     * Does nothing while no path is set, and a file that is already gone is skipped.
     */
    public void removeFile() {
        if (photoPath != null) {
            File file = new File(photoPath);
            if (file.exists())
                file.delete();
        };
    }

    /**
     * Returns null when no path is set, the file is absent, or decoding fails.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        if (photoPath != null) {
             File imgFile = new  File(photoPath);
            if (imgFile != null && imgFile.exists()) {
                bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            }
        }
        return bitmap;
    }
}
