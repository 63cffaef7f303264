/*
 * Robolectric tests of creating merchandiser tasks and of sending stored tasks. Two content
 * providers, registered during a test, answer the app's gallery query and its media-scanner call
 * for a camera output. They keep the picked path and the scanned path in static fields that the
 * test reads. camera() gives a capture or view intent something to resolve to. createTask walks
 * the three dialogs that follow a tap on create, and localTask writes unsent tasks straight to the
 * database for the sending tests. The last test checks which update page is opened.
 */
package su.lanleto.maxgroup.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import su.lanleto.maxgroup.supervisor.activities.customList.CustomListActivity;
import su.lanleto.maxgroup.supervisor.activities.fingerPaint.FingerPaint;
import su.lanleto.maxgroup.supervisor.activities.fingerPaint.PaintView;
import su.lanleto.maxgroup.supervisor.activities.progress.CommonProgress;
import su.lanleto.maxgroup.supervisor.activities.synch.SynchActivity;
import su.lanleto.maxgroup.supervisor.base.newTask.NewTask;

public class TasksTest extends AppDriver {
    /**
     * A PNG from the server data directory, used both as the gallery pick and as the camera's
     * output.
     */
    private static final File PHOTO = new File("stubs/server/data/files/g301a.png");

    /** The gallery app: a content Uri whose DATA column names the picked file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets it before
         * delivering the pick result.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns one DATA row naming path, whatever Uri or projection was asked for,
         * so any picked Uri resolves to that file.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The device's media scanner, which a file:// camera output passes through on its way to the camera app. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Holds the argument of the last call, which the test treats as the file path the camera
         * is asked to write.
         */
        static String scanned;

        /**
         * Any method name gets the same fixed content Uri back under EXTRA_STREAM, while the
         * argument is kept in scanned.
         */
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            scanned = arg;
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * One stroke from (10,10) to (60,40), sent as down, move and up events 10 ms apart; every
     * event passes the same down time, as MotionEvent.obtain expects.
     */
    private void draw(PaintView view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    /** Fills the task text, picks its type and whether a photo is needed, then waits for the send question. */
    private AlertDialog createTask(String text, String type) {
        // Works on whatever activity is current, so it is called while FingerPaint is showing.
        type(current(), R.id.tv_taskText, text);
        click(R.id.b_createTask);
        pick(dialogWith("Выберите тип"), type);
        // Answering yes sets photo_required, which the first test later reads as "1" in the sent
        // task.
        press(dialogWith("При выполнении задачи необходимо сделать фото?"), DialogInterface.BUTTON_POSITIVE);
        // The caller presses this dialog: positive sends the task now, and negative keeps it
        // unsent.
        return dialogWith("Передать задачу на сервер?");
    }

    /** A gallery photo drawn on becomes a task that is sent now; a camera photo one kept for later. */
    @Test
    public void tasksForMerchandiser() throws Exception {
        // The outlet 101 and project 201 later asserted for the sent task come from the visit
        // opened here.
        openVisit(3, "Напитки");
        click(R.id.b_tasksToMerch);
        Activity list = followTo(CustomListActivity.class);
        assertEquals("Добавить задачу", ((android.widget.Button) list.findViewById(R.id.button_continue)).getText().toString());
        click(R.id.button_continue);
        // Positive on the photo question chooses the gallery pick; negative, used further down,
        // chooses the camera.
        press(dialogWith("Для новой задачи необходимо фото."), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult pickIntent = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.intent.getAction());
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Gallery.path = PHOTO.getAbsolutePath();
        // Delivering RESULT_OK with a content Uri makes the list resolve the Uri through Gallery
        // and open FingerPaint on that file.
        shadowOf(list).receiveResult(pickIntent.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        FingerPaint paint = followTo(FingerPaint.class);
        assertEquals(PHOTO.getAbsolutePath(), FingerPaint.file.getAbsolutePath());
        draw(paint.findViewById(R.id.pv_taskImage));
        // Creating with empty text must raise the missing-text warning first; after it is
        // dismissed, createTask fills in the same screen.
        click(R.id.b_createTask);
        press(dialogWith("Отсутствует текст задачи!"), DialogInterface.BUTTON_POSITIVE);
        press(createTask("Поправить ценники", "Промо"), DialogInterface.BUTTON_POSITIVE);
        list = followTo(CustomListActivity.class);
        // Row 0 is the task just sent, shown with its sent state.
        assertEquals("Поправить ценники | отправлена", row(list(), 0));
        JSONObject sent = server.addedTasks.get(server.addedTasks.size() - 1);
        // The type picked by name goes out as code 5; the length floor of 30 characters only shows
        // that image data was included.
        assertEquals("5", sent.getString("type"));
        assertEquals("1", sent.getString("photo_required"));
        assertEquals("101", sent.getString("outlet_id"));
        assertEquals("201", sent.getString("project_id"));
        assertTrue(sent.getString("image[data]").length() > 30);

        // Registering a resolve entry for the capture intent lets the app find a camera to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera());
        // The scanner provider sits at the media authority, so the app's call for the camera
        // output file lands here and records that file's path.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(R.id.button_continue);
        press(dialogWith("Для новой задачи необходимо фото."), DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult shot = shadowOf(list).getNextStartedActivityForResult();
        assertNotNull(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera is simulated by copying the photo to the recorded path; the result carries
        // null data because the app reads the file it asked the camera to write.
        Files.copy(PHOTO.toPath(), new File(MediaScanner.scanned).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(list).receiveResult(shot.intent, Activity.RESULT_OK, null);
        followTo(FingerPaint.class);
        assertEquals(MediaScanner.scanned, FingerPaint.file.getPath());
        // Negative on the send question keeps the task locally: it shows as row 1, unsent, is the
        // only status-0 task, and its photo file is not empty.
        press(createTask("Сфотографировать полку", "Задачи"), DialogInterface.BUTTON_NEGATIVE);
        followTo(CustomListActivity.class);
        assertEquals("Сфотографировать полку | не отправлена", row(list(), 1));
        assertEquals(1, NewTask.getNewTasks((byte) 0).size());
        assertTrue(new File(NewTask.getNewTasks((byte) 0).get(0).pathToPhoto).length() > 0);

        // A third task is started from the gallery and abandoned with reset, so the list still
        // holds 2 rows.
        click(R.id.button_continue);
        press(dialogWith("Для новой задачи необходимо фото."), DialogInterface.BUTTON_POSITIVE);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
        followTo(FingerPaint.class);
        click(R.id.b_reset);
        assertEquals(2, ((ListView) followTo(CustomListActivity.class).findViewById(R.id.customList_listView2)).getAdapter().getCount());
    }

    /**
     * A resolve entry for a made-up package; only its presence matters, so it serves both the
     * camera intent and the update-page intents.
     */
    private static ResolveInfo camera() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "camera.app";
        info.activityInfo.name = "camera.app.Capture";
        return info;
    }

    /**
     * Writes a task straight to the database with outlet 101, type 6 and end_date -1, leaving
     * status at its default so that it counts as unsent.
     */
    private static NewTask localTask(String text, long project, String photo) {
        NewTask task = new NewTask();
        task.text = text;
        task.project_id = project;
        task.outlet_id = 101;
        task.type = 6;
        task.end_date = -1;
        task.pathToPhoto = photo;
        task.createRecordInBase();
        return task;
    }

    /** Every unsent task goes in turn under the progress overlay, and is marked sent. */
    @Test
    public void sendData() {
        signIn();
        localTask("Первая", 201, PHOTO.getAbsolutePath());
        // The second task names a photo that does not exist; it is expected to go without an
        // image[data] field rather than stop the run.
        localTask("Вторая", 202, "/no/such/photo.png");
        click(R.id.synchButton);
        followTo(SynchActivity.class);
        current().findViewById(R.id.B_sendData).performClick();
        // The overlay must be showing right after the tap, before sending finishes.
        assertTrue(CommonProgress.statusIsShowing());
        waitFor(() -> !CommonProgress.statusIsShowing());
        // Both tasks move from status 0 to status 1.
        assertEquals(0, NewTask.getNewTasks((byte) 0).size());
        assertEquals(2, NewTask.getNewTasks((byte) 1).size());
        JSONObject second = server.addedTasks.get(server.addedTasks.size() - 1);
        assertEquals("Вторая", second.optString("text"));
        assertFalse(second.has("image[data]"));
        // The button is enabled again once sending ends.
        assertTrue(current().findViewById(R.id.B_sendData).isEnabled());
    }

    /** Nothing to send is said; the first refusal stops the run and leaves the rest unsent. */
    @Test
    public void sendDataStopsAtFirstFailure() {
        signIn();
        click(R.id.synchButton);
        followTo(SynchActivity.class);
        click(R.id.B_sendData);
        // With nothing unsent, the app says so in a dialog; the overlay is waited out before tasks
        // are added.
        press(dialogWith("Данных для передачи нет"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !CommonProgress.statusIsShowing());
        localTask("Первая", 201, PHOTO.getAbsolutePath());
        // The server is expected to refuse project 999, so sending stops here: the first task is
        // sent, this one and the third stay unsent, and only two addtask requests are made.
        localTask("Чужой проект", 999, PHOTO.getAbsolutePath());
        localTask("Третья", 201, PHOTO.getAbsolutePath());
        back();
        follow();
        click(R.id.synchButton);
        followTo(SynchActivity.class);
        click(R.id.B_sendData);
        waitFor(() -> !CommonProgress.statusIsShowing());
        assertEquals(1, NewTask.getNewTasks((byte) 1).size());
        assertEquals(2, NewTask.getNewTasks((byte) 0).size());
        assertEquals(2, server.requests.stream().filter(p -> p.endsWith("project/addtask/")).count());
        // A one-element array lets the lambda store the callback's result; null means the callback
        // has not run yet.
        Boolean[] sent = {null};
        // Calling the sender directly shows that its callback reports failure while the refused
        // task is still pending.
        NewTask.toSendNotSentTasks((success, message, authFailed) -> sent[0] = success);
        waitFor(() -> sent[0] != null);
        assertFalse(sent[0]);
    }

    /** The store page of the package, or the web page when no store app answers. */
    @Test
    public void updateApp() {
        signIn();
        click(R.id.synchButton);
        Activity synch = followTo(SynchActivity.class);
        // checkActivities(true) makes starting an intent that nothing resolves throw, so the app's
        // fallback from the store page to the web page can be exercised.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=su.lanleto.maxgroup.supervisor"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, camera());
        // With only the web page resolvable, the app opens the web page.
        click(R.id.B_updateApp);
        assertEquals(web.getData(), shadowOf(synch).getNextStartedActivity().getData());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=su.lanleto.maxgroup.supervisor"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, camera());
        // Once the store Uri also resolves, the app opens it instead of the web page.
        click(R.id.B_updateApp);
        assertEquals(store.getData(), shadowOf(synch).getNextStartedActivity().getData());
        // Each tap starts exactly one activity.
        assertNull(shadowOf(synch).getNextStartedActivity());
    }
}
