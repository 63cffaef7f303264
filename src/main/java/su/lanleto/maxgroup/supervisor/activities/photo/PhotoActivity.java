/*
 * Shows up to four server photos of a visit in a two-by-two grid. Callers hand over a list through
 * showPhotos, which sorts each photo into one of four static slots and then starts the activity.
 * The slot is chosen by the photo's type (row) and step (position in the row). onCreate binds the
 * views, and updateData fills or hides each cell from those slots. Tapping a cell opens that photo
 * in SinglePhotoActivity, but only when at least two bitmaps were placed. Back clears all four
 * slots and opens VisitActivity, so the slots carry data from showPhotos until back is pressed.
 */
package su.lanleto.maxgroup.supervisor.activities.photo;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.activities.audit.visit.VisitActivity;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.autoResizeTextView.AutoResizeTextView;
import su.lanleto.maxgroup.supervisor.base.photoFromServer.PhotoFromServer;

public class PhotoActivity extends CommonActivity {
    /**
     * These fields are static so showPhotos can fill them before any activity instance exists. The
     * first index is the photo type and the second is its step.
     */
    private static PhotoFromServer photoFromServer_1_1;
    private static PhotoFromServer photoFromServer_1_2;
    private static PhotoFromServer photoFromServer_2_1;
    private static PhotoFromServer photoFromServer_2_2;
    /**
     * Set by updateData; it is true only when two or more bitmaps were placed.
     */
    private static boolean showSinglePhoto;

    private ImageView imageView_1_1;
    private ImageView imageView_1_2;
    private ImageView imageView_2_1;
    private ImageView imageView_2_2;

    private TextView tv_1;
    private TextView tv_2;

    private LinearLayout ll_1;
    private LinearLayout ll_1_1;
    private LinearLayout ll_1_2;

    private LinearLayout ll_2;
    private LinearLayout ll_2_1;
    private LinearLayout ll_2_2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo);

        imageView_1_1 = (ImageView) findViewById(R.id.iv_imageView_1_1);
        imageView_1_2 = (ImageView) findViewById(R.id.iv_imageView_1_2);
        imageView_2_1 = (ImageView) findViewById(R.id.iv_imageView_2_1);
        imageView_2_2 = (ImageView) findViewById(R.id.iv_imageView_2_2);

        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);

        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        ll_1_1 = (LinearLayout) findViewById(R.id.ll_1_1);
        ll_1_2 = (LinearLayout) findViewById(R.id.ll_1_2);

        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        ll_2_1 = (LinearLayout) findViewById(R.id.ll_2_1);
        ll_2_2 = (LinearLayout) findViewById(R.id.ll_2_2);

        // Each tap passes its slot, so the photo opened full screen is the one this cell was
        // filled from.
        imageView_1_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(photoFromServer_1_1);
            }
        });

        imageView_1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(photoFromServer_1_2);
            }
        });

        imageView_2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(photoFromServer_2_1);
            }
        });

        imageView_2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(photoFromServer_2_2);
            }
        });

        // Runs last, after every view reference has been bound.
        updateData();
    }

    private void createCustomActionBar(String __title) {
        // layout holding the title text
        RelativeLayout relativeLayout = new RelativeLayout(this);

        // The title goes into an AutoResizeTextView that is white, size 20 and at most two lines,
        // and fills the bar with a 5-pixel left margin.
        AutoResizeTextView titleView = new AutoResizeTextView(this);
        titleView.setText(__title);

        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setMaxLines(2);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleParams.setMargins(5, 0, 0, 0);
        titleView.setLayoutParams(titleParams);

        relativeLayout.addView(titleView);

        ActionBar actionBar = getActionBar();
        // The default title is turned off and the custom view takes its place, while the up arrow
        // stays on.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        if (actionBar != null) {
            actionBar.setCustomView(relativeLayout);
        }
    }

    private void updateData() {
        int activeNumber = 0;

        String category_name = null;
        // A row is shown if either of its two slots is filled. A filled slot whose bitmap is null
        // keeps its cell but adds nothing to activeNumber.
        if (photoFromServer_1_1 != null || photoFromServer_1_2 != null) {

            if (photoFromServer_1_1 == null) {
                // Only the empty cell is hidden, so a row with one photo still shows its other
                // cell.
                ll_1_1.setVisibility(View.GONE);
            } else {
                category_name = photoFromServer_1_1.category_name;
                Bitmap bitmap = photoFromServer_1_1.getBitmap();
                if (bitmap != null) {
                    imageView_1_1.setImageBitmap(bitmap);
                    activeNumber++;
                }
            }

            if (photoFromServer_1_2 == null) {
                ll_1_2.setVisibility(View.GONE);
            } else {
                // The category comes from the first filled slot in the order 1_1, 1_2, 2_1, 2_2.
                // Later slots never replace it.
                if (category_name == null) {
                    category_name = photoFromServer_1_2.category_name;
                }
                Bitmap bitmap = photoFromServer_1_2.getBitmap();
                if (bitmap != null) {
                    imageView_1_2.setImageBitmap(bitmap);
                    activeNumber++;
                }
            }
        } else {
            // When both slots of a row are empty, the row's label and its whole layout are hidden.
            tv_1.setVisibility(View.GONE);
            ll_1.setVisibility(View.GONE);
        }

        if (photoFromServer_2_1 != null || photoFromServer_2_2 != null) {

            if (photoFromServer_2_1 == null) {
                ll_2_1.setVisibility(View.GONE);
            } else {
                if (category_name == null) {
                    category_name = photoFromServer_2_1.category_name;
                }
                Bitmap bitmap = photoFromServer_2_1.getBitmap();
                if (bitmap != null) {
                    imageView_2_1.setImageBitmap(bitmap);
                    activeNumber++;
                }
            }

            if (photoFromServer_2_2 == null) {
                ll_2_2.setVisibility(View.GONE);
            } else {
                if (category_name == null) {
                    category_name = photoFromServer_2_2.category_name;
                }
                Bitmap bitmap = photoFromServer_2_2.getBitmap();
                if (bitmap != null) {
                    imageView_2_2.setImageBitmap(bitmap);
                    activeNumber++;
                }
            }
        } else {
            tv_2.setVisibility(View.GONE);
            ll_2.setVisibility(View.GONE);
        }

        // For example, bitmaps in 1_1 and 2_2 give 2, so taps open the single-photo view. With
        // only one bitmap, taps do nothing.
        showSinglePhoto = activeNumber > 1;

        String title = "";
        // If no slot is filled, no category is found, setTitle is skipped, and the custom bar gets
        // an empty title.
        if (category_name != null) {
            title = "Категория: " + category_name;
            setTitle(title);
        }

        createCustomActionBar(title);
    }

    private void showImage(PhotoFromServer __photoFromServer) {
        // The back target is PhotoActivity, so leaving the single view returns here while the
        // static slots are still filled.
        if (showSinglePhoto) {
            SinglePhotoActivity.showPhoto(__photoFromServer, PhotoActivity.class);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling does not run. The slots are cleared so
        // that a later showPhotos starts from empty ones, then VisitActivity is opened.
        photoFromServer_1_1 = null;
        photoFromServer_1_2 = null;
        photoFromServer_2_1 = null;
        photoFromServer_2_2 = null;

        CommonActivity.showActivity(VisitActivity.class);
    }

    public static void showPhotos(List<PhotoFromServer> __photoFromServerList) {
        // A null or empty list does nothing: no slot changes and the activity is not started.
        if (__photoFromServerList != null && __photoFromServerList.size() != 0) {
            for (PhotoFromServer photoFromServer : __photoFromServerList) {
                // Step 1 with type 1 goes to 1_1 and with type 2 to 2_1; step 2 fills 1_2 or 2_2
                // in the same way. A later photo with the same step and type overwrites an earlier
                // one, and any other step or type values are skipped.
                if (photoFromServer.step == 1 && photoFromServer.type == 1) {
                    photoFromServer_1_1 = photoFromServer;
                } else if (photoFromServer.step == 1 && photoFromServer.type == 2) {
                    photoFromServer_2_1 = photoFromServer;
                } else if (photoFromServer.step == 2 && photoFromServer.type == 1) {
                    photoFromServer_1_2 = photoFromServer;
                } else if (photoFromServer.step == 2 && photoFromServer.type == 2) {
                    photoFromServer_2_2 = photoFromServer;
                }
            }
            CommonActivity.showActivity(PhotoActivity.class);
        }
    }
}
