/*
 * Displays one task: a strip of task photos, the task text, and a strip of report photos. Tapping
 * a photo opens it full-screen, but only when the two strips hold more than one photo in total.
 * The static showTask is the entry point: it fetches the task's image list and downloads the
 * images. Only then does it store the task in the static currentTask and start this activity,
 * whose onCreate reads that field through updateData. Back removes the task's images, clears
 * currentTask and returns to the visit's task list.
 */
package su.lanleto.maxgroup.supervisor.activities.audit;

import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.activities.audit.visit.VisitActivity;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.activities.photo.SinglePhotoActivity;
import su.lanleto.maxgroup.supervisor.activities.progress.CommonProgress;
import su.lanleto.maxgroup.supervisor.base.photoFromServer2.PhotoFromServer2;
import su.lanleto.maxgroup.supervisor.base.task.Task;
import su.lanleto.maxgroup.supervisor.serverapi.ServerApi;

public class TaskActivity extends CommonActivity {
    private HorizontalScrollView firstScrollView;
    private LinearLayout linearLayoutOfFirstScroolView;
    private TextView tv_taskText;
    private HorizontalScrollView secondScrollView;
    private LinearLayout linearLayoutOfSecondScroolView;
    /**
     * True when both strips together hold more than one image; updateData sets it and every photo
     * tap checks it.
     */
    private boolean showSinglePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        firstScrollView = (HorizontalScrollView)findViewById(R.id.firstScrollView);
        linearLayoutOfFirstScroolView = (LinearLayout)findViewById(R.id.linearLayoutOfFirstScroolView);

        tv_taskText = (TextView)findViewById(R.id.tv_taskText);

        secondScrollView = (HorizontalScrollView)findViewById(R.id.secondScrollView);
        linearLayoutOfSecondScroolView = (LinearLayout)findViewById(R.id.linearLayoutOfSecondScroolView);

        updateData();
    }

    /**
     * Does nothing when currentTask is null, which leaves the inflated layout unchanged.
     */
    private  void updateData(){
        if(currentTask != null){
            List<PhotoFromServer2> taskPhotos = currentTask.taskPhotos();
            List<PhotoFromServer2> reportPhotos = currentTask.reportPhotos();
            int countOfImages = 0;
            // Old thumbnails are cleared only when there are new ones to show; an empty or null
            // list just hides the strip.
            if(taskPhotos != null && taskPhotos.size() > 0) {
                linearLayoutOfFirstScroolView.removeAllViews();
                for(final PhotoFromServer2 photoFromServer2 : taskPhotos){
                    ImageView imageView = new ImageView(this);
                    imageView.setImageBitmap(photoFromServer2.getBitmap());
                    imageView.setAdjustViewBounds(true);
                    // FIT_CENTER keeps each bitmap's aspect ratio, and adjustViewBounds lets the
                    // view's bounds follow it.
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showImage(photoFromServer2);
                        }
                    });
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    linearLayoutOfFirstScroolView.addView(imageView);
                    countOfImages ++;
                }
                firstScrollView.setVisibility(View.VISIBLE);
            }else{
                firstScrollView.setVisibility(View.GONE);
            }

            tv_taskText.setText(currentTask.text);

            // Built the same way as the first strip; countOfImages keeps counting across both
            // lists.
            if(reportPhotos != null && reportPhotos.size() > 0) {
                linearLayoutOfSecondScroolView.removeAllViews();
                for(final PhotoFromServer2 photoFromServer2 : reportPhotos){
                    ImageView imageView = new ImageView(this);
                    imageView.setImageBitmap(photoFromServer2.getBitmap());
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showImage(photoFromServer2);
                        }
                    });
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    linearLayoutOfSecondScroolView.addView(imageView);
                    countOfImages ++;
                }
                secondScrollView.setVisibility(View.VISIBLE);
            }else{
                secondScrollView.setVisibility(View.GONE);
            }
            // For example, one task photo and no report photos give 1, so taps do nothing; one
            // photo in each strip gives 2, and a tap opens the photo.
            showSinglePhoto = (countOfImages > 1);
        }


    }

    private void showImage(PhotoFromServer2 __photoFromServer){
        if(showSinglePhoto){
            SinglePhotoActivity.showPhoto(__photoFromServer, TaskActivity.class);

        }
    }

    @Override
    public void onBackPressed() {
        // With no current task, back does nothing, because the default handling is not called.
        if(currentTask != null) {
            // Images are removed before currentTask is cleared, since the only reference to the
            // task is lost afterwards.
            currentTask.removeImages();
            currentTask = null;
            VisitActivity.showCurrentListOfTasks();
        }
    }

    /**
     * Hands the task from showTask to onCreate. It is set only after the images have downloaded,
     * and back clears it.
     */
    private static Task currentTask;

    // Loads the task's image list, downloads the images, then opens the task screen.
    public static void showTask(final Task __task){
        // Every exit path of both callbacks below hides the progress indicator.
        CommonProgress.show();


        ServerApi.report_get_task_images(__task, new ServerApi.API_complete() {
            @Override
            public void complete(Boolean __success, String __message, boolean __authFailed) {
                // If the image list cannot be loaded, the user goes back to the task list.
                if(!__success){
                    VisitActivity.showCurrentListOfTasks();
                    CommonProgress.hide();
                }else {
                    __task.downloadImages(new ServerApi.API_complete() {
                        @Override
                        public void complete(Boolean __success, String __message, boolean __authFailed) {
                            if(!__success){
                                // When the download fails, the task's images are removed, just as
                                // on back, before returning to the list.
                                __task.removeImages();
                                VisitActivity.showCurrentListOfTasks();
                                CommonProgress.hide();
                            }else{
                                CommonProgress.hide();
                                // currentTask must be set before showActivity, because the new
                                // activity's onCreate reads it in updateData.
                                currentTask = __task;
                                showActivity(TaskActivity.class);
                            }
                        }
                    });
                }
            }
        });
    }

}
