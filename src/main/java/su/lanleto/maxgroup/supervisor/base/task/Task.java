/*
 * Task read from server JSON, shown as a three-column list row of text, status and reason, and
 * owning two sets of photos: task images and report images. Guids are collected first through the
 * add methods. downloadImages then turns them into photo objects and fetches them one by one
 * through ServerApi, calling the caller's callback when the queue is empty. After that the photos
 * can be read as lists or as the first task bitmap, and removeImages deletes their local files.
 */
package su.lanleto.maxgroup.supervisor.base.task;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import su.lanleto.maxgroup.supervisor.activities.customList.ObjectOfCustomList;
import su.lanleto.maxgroup.supervisor.base.photoFromServer2.PhotoFromServer2;
import su.lanleto.maxgroup.supervisor.serverapi.ServerApi;

public class Task implements ObjectOfCustomList {
    public long Id;
    public String text;
    public int type;
    private String reason_name;
    private final int status;
    private List<String> taskImagesGuids;
    private List<String> reportImagesGuids;
    /**
     * Callback held only while a download run is in progress; it is cleared after it fires.
     */
    private ServerApi.API_complete complete;
    private List<PhotoFromServer2> reportImages;
    private List<PhotoFromServer2> taskImages;
    /**
     * Queue of photos still to fetch; the head is removed after each server reply.
     */
    private List<PhotoFromServer2> imagesForDownload;


    /**
     * id, text, type, status and reason_name are all required; a missing key throws JSONException.
     */
    public Task(JSONObject __objectJson) throws JSONException {
        Id = __objectJson.getLong("id");
        text = __objectJson.getString("text");
        type = __objectJson.getInt("type");
        status = __objectJson.getInt("status");
        reason_name = __objectJson.getString("reason_name");
        // A reason sent as the text "null" is stored as null, so column 2 shows no reason.
        if (reason_name != null && reason_name.equals("null"))
            reason_name = null;
    }

    @Override
    public String titleOfItem(int __column_index) {
        String title = null;
        switch (__column_index) {
            case 0: title = text; break;
            case 1: title = statusStr(); break;
            case 2: title = reason_name; break;
        };
        return title;
    }

    /**
     * Maps status 0 to 3 to open, viewed, completed and cancelled; any other value gives null.
     */
    private String statusStr() {
        String status_str = null;
        switch (status) {
            case 0 : status_str = "открыта"; break;
            case 1 : status_str = "просмотрена"; break;
            case 2 : status_str = "завершена"; break;
            case 3 : status_str = "отменена"; break;
        }
        return status_str;
    }

    @Override
    public Integer colorOfBackground() {
        return null;
    }

    @Override
    public Long getIdForFilterType(int __filter_type) {
        return null;
    }

    @Override
    public boolean checkFilter(Map<Integer, Object> __filter_map, boolean __checkBoxCheked) {
        return false;
    }

    public void addReportImagesGuid(String __report_images_guid) {
        if (reportImagesGuids == null)
            reportImagesGuids = new ArrayList<>();
        reportImagesGuids.add(__report_images_guid);
    }

    public void addTaskImagesGuid(String __task_images_guid) {
        if (taskImagesGuids == null)
            taskImagesGuids = new ArrayList<>();
        taskImagesGuids.add(__task_images_guid);
    }

    /**
     * Starts a fresh run: earlier photo lists are replaced, not merged, and report photos are
     * queued before task photos. With no guids at all, the callback fires at once with success.
     */
    public void downloadImages(ServerApi.API_complete __complete) {
        complete = __complete;
        reportImages = new ArrayList<>();
        taskImages = new ArrayList<>();
        imagesForDownload = new ArrayList<>();
        if (reportImagesGuids != null) {
            for (String guid : reportImagesGuids) {
                PhotoFromServer2 photoFromServer = new PhotoFromServer2(guid);
                reportImages.add(photoFromServer);
            }
            imagesForDownload.addAll(reportImages);
        }
        if (taskImagesGuids != null) {
            for (String guid : taskImagesGuids) {
                PhotoFromServer2 photoFromServer = new PhotoFromServer2(guid);
                taskImages.add(photoFromServer);
            }
            imagesForDownload.addAll(taskImages);
        }
        dowloadNextImage();
    }

    // Downloads the queued images one at a time, then reports completion
    private void dowloadNextImage() {
        if (imagesForDownload.size() == 0) {
            complete.complete(true, null, false);
            complete = null;
        }
        else {
            // The next download starts only from this reply, so requests never overlap. A failed
            // download leaves photoPath null but is still removed from the queue, so the run still
            // finishes and reports true.
            final PhotoFromServer2 photoFromServer = imagesForDownload.get(0);
            ServerApi.download_photo(photoFromServer.guid, new ServerApi.API_complete_object() {
                @Override
                public void complete(Boolean __success, String __error_message, boolean __other, Object __object) {
                    if (__success)
                        photoFromServer.photoPath = (String) __object;
                    imagesForDownload.remove(photoFromServer);
                    dowloadNextImage();
                }
            });
        }
    }

    /**
     * Deletes the downloaded files and drops both lists, so reportPhotos and taskPhotos return
     * null until the next download run.
     */
    public void removeImages() {
        if (reportImages != null) {
            for (PhotoFromServer2 photoFromServer : reportImages)
                photoFromServer.removeFile();
            reportImages = null;
        }
        if (taskImages != null) {
            for (PhotoFromServer2 photoFromServer : taskImages)
                photoFromServer.removeFile();
            taskImages = null;
        }
    }

    public Bitmap taskImageBitmap() {
        // Only the first task photo is decoded; the result is null when there is no task photo or
        // it was not downloaded.
        return (taskImages != null && taskImages.size() != 0) ? taskImages.get(0).getBitmap() : null;
    }

    public List<PhotoFromServer2> reportPhotos() {
        return reportImages;
    }

    public List<PhotoFromServer2> taskPhotos() {
        return taskImages;
    }
}
