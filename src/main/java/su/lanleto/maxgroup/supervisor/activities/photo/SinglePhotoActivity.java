/*
 * Full-screen viewer for one photo, which may be a PhotoFromServer or a PhotoFromServer2. Either
 * showPhoto overload stores the photo and the activity to return to in static fields, then starts
 * this activity. onCreate reads the stored photo. Back clears both photo fields and reopens the
 * stored activity.
 */
package su.lanleto.maxgroup.supervisor.activities.photo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.base.photoFromServer.PhotoFromServer;
import su.lanleto.maxgroup.supervisor.base.photoFromServer2.PhotoFromServer2;

public class SinglePhotoActivity extends CommonActivity {
    /**
     * If both fields are set, onCreate shows photoFromServer and ignores the other.
     */
    private static PhotoFromServer photoFromServer;
    private static PhotoFromServer2 photoFromServer2;
    private static Class backActivityClass;

    private TextView tv_title;
    private ImageView iv_imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_photo);

        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_imageView = (ImageView) findViewById(R.id.iv_imageView);

        // A PhotoFromServer gets its title shown above the image. A null bitmap leaves the image
        // view empty.
        if (photoFromServer != null) {
            String title = photoFromServer.getTitle();
            tv_title.setText(title);

            Bitmap bitmap = photoFromServer.getBitmap();
            if (bitmap != null) {
                iv_imageView.setImageBitmap(bitmap);
            }
        } else if (photoFromServer2 != null) {
            // The title view is hidden for this photo type.
            tv_title.setVisibility(View.GONE);
            Bitmap bitmap = photoFromServer2.getBitmap();
            if (bitmap != null) {
                iv_imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onBackPressed() {
        photoFromServer = null;
        photoFromServer2 = null;
        // With no stored back activity, back clears the photos but opens nothing, and this screen
        // stays. The class is reset after use so a later back press cannot reuse an old target.
        if(backActivityClass != null) {
            CommonActivity.showActivity(backActivityClass);
            backActivityClass = null;
        }
    }

    /**
     * Each overload sets only its own photo field. The other field keeps whatever it held, which
     * is null after a back press.
     */
    public static void showPhoto(PhotoFromServer __photoFromServer, Class __backActivityClass) {
        backActivityClass = __backActivityClass;
        photoFromServer = __photoFromServer;
        CommonActivity.showActivity(SinglePhotoActivity.class);
    }

    public static void showPhoto(PhotoFromServer2 __photoFromServer, Class __backActivityClass) {
        backActivityClass = __backActivityClass;
        photoFromServer2 = __photoFromServer;
        CommonActivity.showActivity(SinglePhotoActivity.class);
    }
}
