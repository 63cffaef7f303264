package su.lanleto.maxgroup.supervisor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Set;
import java.util.function.BooleanSupplier;

import merchserver.StandInServer;
import su.lanleto.maxgroup.supervisor.activities.login.LoginActivity;

/**
 * Runs the app as a user does: the launcher activity first, then each activity that the app
 * starts, with Android's order of pause, create, resume and stop, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    public static final String LOGIN = "supervisor";
    public static final String PASSWORD = "super123";

    protected static StandInServer server;
    protected ActivityController<? extends Activity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            server.useForApp();
        }
    }

    @Before
    public void resetApp() throws Exception {
        // Static fields outlive Robolectric's application; start every test from a fresh process state.
        String[] classes = {"base.MainBase", "serverapi.ServerApi", "activities.common.CommonActivity",
                "activities.progress.CommonProgress", "message.Message", "datetime.SelectDate",
                "activities.audit.SelectMerchActivity.SelectMerchActivity", "activities.audit.visit.VisitActivity",
                "activities.customList.CustomList", "activities.photo.PhotoActivity", "activities.photo.SinglePhotoActivity",
                "activities.audit.TaskActivity", "activities.fingerPaint.FingerPaint", "activities.home.HomeActivity",
                "base.newTask.NewTask", "cameraIntend.CameraIntend", "selectphoto.SelectPhoto"};
        for (String name : classes) {
            for (Field field : Class.forName("su.lanleto.maxgroup.supervisor." + name).getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                field.setAccessible(true);
                if (field.getName().equals("arrOfCustomBuilderData")) ((Collection<?>) field.get(null)).clear();
                else if (!field.getType().isPrimitive()) field.set(null, null);
                else if (field.getType() == boolean.class) field.set(null, false);
                else if (field.getName().equals("counter")) field.set(null, 0);
                else if (Set.of("yy", "mm", "dd").contains(field.getName())) field.set(null, -1);
            }
        }
        server.requests.clear();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    @After
    public void closeApp() {
        server.endSessions();
    }

    /** Starts the launcher activity as Android does. */
    protected LoginActivity launch() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        return (LoginActivity) controller.get();
    }

    /** The activity in front. */
    protected Activity current() {
        return controller.get();
    }

    /** Opens the activity that the app asked for last, as Android would. */
    protected Activity follow() {
        Intent intent = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) intent = next;
        }
        assertNotNull("the app opened no screen", intent);
        ActivityController<? extends Activity> previous = controller;
        previous.pause();
        controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        previous.stop();
        if (previous.get().isFinishing()) previous.destroy();
        idle();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in through the login screen and opens the home screen. */
    protected Activity signIn() {
        LoginActivity login = launch();
        type(login, R.id.email, LOGIN);
        type(login, R.id.password, PASSWORD);
        click(R.id.email_sign_in_button);
        waitFor(() -> nextStartedClass() != null);
        return follow();
    }

    protected String nextStartedClass() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Opens the next screen once the app has asked for one of this class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T followTo(Class<T> activityClass) {
        waitFor(() -> activityClass.getName().equals(nextStartedClass()));
        return (T) follow();
    }

    protected void type(Activity activity, int id, String text) {
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(int id) {
        View view = current().findViewById(id);
        assertTrue("enabled " + view, view.isEnabled());
        view.performClick();
        idle();
    }

    protected void back() {
        current().onBackPressed();
        idle();
    }

    /** Runs the main looper until the condition holds; the app's HTTP answers and timers arrive there. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the server's answer to a page that the app asked for. */
    protected static void waitForRequest(String page) {
        waitFor(() -> server.requests.stream().anyMatch(path -> path.endsWith("/api/" + page + "/")));
        waitFor(() -> !su.lanleto.maxgroup.supervisor.activities.progress.CommonProgress.statusIsShowing());
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog that shows this text, as message or title. */
    protected static AlertDialog dialogWith(String text) {
        waitFor(() -> dialog() instanceof AlertDialog && dialog().isShowing()
                && ("" + shadowOf((AlertDialog) dialog()).getMessage() + shadowOf((AlertDialog) dialog()).getTitle()).contains(text));
        return (AlertDialog) dialog();
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    protected static void pick(AlertDialog dialog, String item) {
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The list of a CustomListActivity, laid out so that its rows exist. */
    protected ListView list() {
        ListView list = current().findViewById(R.id.customList_listView).isShown()
                ? current().findViewById(R.id.customList_listView) : current().findViewById(R.id.customList_listView2);
        shadowOf(list).populateItems();
        return list;
    }

    /** The text of each column of a list row (the header is row 0 when shown). */
    protected String row(ListView list, int position) {
        android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            text.append(i == 0 ? "" : " | ").append(((android.widget.TextView) row.getChildAt(i)).getText());
        }
        return text.toString();
    }

    protected void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Signs in and goes from home through the audit menu to the merchandiser screen. */
    protected Activity openSelectMerch() {
        signIn();
        click(R.id.auditButton);
        followTo(su.lanleto.maxgroup.supervisor.activities.audit.AuditActivity.class);
        click(R.id.merchandiserButton);
        return followTo(su.lanleto.maxgroup.supervisor.activities.audit.SelectMerchActivity.SelectMerchActivity.class);
    }

    /** The merchandiser screen with the merchandiser picked and, when given, the day (month 1..12). */
    protected Activity chooseMerch(String merch, int year, int month, int day) {
        openSelectMerch();
        click(R.id.ET_selectMerch);
        pick(dialogWith("Мерчендайзер"), merch);
        if (year > 0) {
            click(R.id.ET_selectDate);
            HomeTest.pickDate(year, month, day);
        }
        return current();
    }

    /** Opens the visit card of a row of the merchandiser's visits on 1.12.2026 and picks a project. */
    protected Activity openVisit(int row, String project) {
        chooseMerch("Петрова Анна", 2026, 12, 1);
        click(R.id.visitsButton);
        followTo(su.lanleto.maxgroup.supervisor.activities.customList.CustomListActivity.class);
        clickRow(list(), row);
        followTo(su.lanleto.maxgroup.supervisor.activities.audit.visit.VisitActivity.class);
        if (project != null) {
            click(R.id.ET_selectProject);
            pick(dialogWith("Проект"), project);
            waitForRequest("report/select");
        }
        return current();
    }
}
