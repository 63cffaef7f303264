/*
 * Covers the home screen after sign-in: logout with the server failing and then answering, the
 * merchandisers' report for a day and its drill-down to visits, a cancelled or empty date, the
 * progress overlay across pause and resume, and how report rows format JSON values. pickDate
 * answers the app's date dialog here and, for AuditTest, in chooseMerch.
 */
package su.lanleto.maxgroup.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import su.lanleto.maxgroup.supervisor.activities.customList.CustomListActivity;
import su.lanleto.maxgroup.supervisor.activities.home.HomeActivity;
import su.lanleto.maxgroup.supervisor.activities.home.ReportMerchItem;
import su.lanleto.maxgroup.supervisor.activities.home.ReportMerchVisitItem;
import su.lanleto.maxgroup.supervisor.activities.login.LoginActivity;
import su.lanleto.maxgroup.supervisor.activities.progress.CommonProgress;
import su.lanleto.maxgroup.supervisor.base.MainBase;
import su.lanleto.maxgroup.supervisor.serverapi.ServerApi;

public class HomeTest extends AppDriver {
    /** Picks a date in the app's date dialog: month is 1..12 here. */
    static void pickDate(int year, int month, int day) {
        // The dialog appears only once the click has run on the looper, so this waits for it.
        waitFor(() -> dialog() instanceof DatePickerDialog && dialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months are 0-based, so month 12 is passed as 11.
        picker.updateDate(year, month - 1, day);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** A failed logout gives the buttons back; logout clears the saved credentials and opens an empty login screen. */
    @Test
    public void signOutClearsCredentials() {
        signIn();
        // The app is pointed at a failing path by changing merch.server and applying it again with
        // setServer(false).
        System.setProperty("merch.server", server.baseUrl() + "/down/%s/");
        ServerApi.setServer(false);
        try {
            click(R.id.exitButton);
            // A failed logout must enable the exit button again and start no screen.
            waitFor(() -> current().findViewById(R.id.exitButton).isEnabled());
        } finally {
            // Runs even if the wait times out, so the app reaches the server again afterwards.
            server.useForApp();
            ServerApi.setServer(false);
        }
        assertNull(nextStartedClass());
        // With the server back, logout empties the saved login, the password and the login field,
        // and logout is the last request logged.
        click(R.id.exitButton);
        LoginActivity login = followTo(LoginActivity.class);
        assertEquals("", MainBase.getLogin());
        assertEquals("", MainBase.getPassword());
        assertEquals("", ((TextView) login.findViewById(R.id.email)).getText().toString());
        assertTrue(server.requests.get(server.requests.size() - 1).endsWith("/api/logout/"));
    }

    /** A date gives the merchandisers' list, a row their visits, back the list again and then home. */
    @Test
    public void merchandisersReportForDate() {
        signIn();
        click(R.id.reportButton);
        // Other buttons stay disabled while the date dialog is up.
        assertFalse(current().findViewById(R.id.auditButton).isEnabled());
        pickDate(2026, 12, 1);
        followTo(CustomListActivity.class);
        ListView list = list();
        // Row 0 holds the column names; in these rows KPI equals visited over planned, so 2 of 3
        // gives 66.7%, and percents keep one decimal.
        assertEquals("Мерчендайзер | Запланировано | Посещено | KPI | Задачи", row(list, 0));
        assertEquals("Петрова Анна | 3 | 2 | 66.7% | 40.0%", row(list, 1));
        assertEquals("Сидоров Олег | 1 | 1 | 100.0% |  0.0%", row(list, 2));
        // A merchandiser row opens that merchandiser's visits as a second list.
        clickRow(list, 1);
        followTo(CustomListActivity.class);
        list = list();
        assertEquals(4, list.getAdapter().getCount());
        // The distance is padded to a fixed width, and the visit times keep only hours and
        // minutes.
        assertEquals("Командор | ул. Ленина, 10 |               0км. |  25.0% | 09:15 | 10:05", row(list, 1));
        assertEquals("Лента | пр. Мира, 55 |               2км. | 100.0% | 11:00 | 11:40", row(list, 3));
        // Going back must reuse the list data already loaded, so the request count stays the same.
        int requests = server.requests.size();
        back();
        // Read without list(), since the first ListView is the one shown.
        list = ((ListView) follow().findViewById(R.id.customList_listView));
        assertEquals("Петрова Анна | 3 | 2 | 66.7% | 40.0%", row(list, 1));
        assertEquals(requests, server.requests.size());
        back();
        assertTrue(follow() instanceof HomeActivity);
    }

    /** A cancelled date re-enables the buttons; a day without visits opens no list. */
    @Test
    public void cancelledOrEmptyDateOpensNoList() {
        signIn();
        click(R.id.reportButton);
        waitFor(() -> dialog() instanceof DatePickerDialog && dialog().isShowing());
        // Both the negative button and cancel() must give the buttons back.
        press((DatePickerDialog) dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(current().findViewById(R.id.auditButton).isEnabled());
        click(R.id.reportButton);
        waitFor(() -> dialog() instanceof DatePickerDialog && dialog().isShowing());
        dialog().cancel();
        idle();
        assertTrue(current().findViewById(R.id.auditButton).isEnabled());
        click(R.id.reportButton);
        // A day with no visits opens no list, and the report button comes back once the request
        // ends.
        pickDate(2026, 12, 2);
        waitForRequest("report/merchandisers");
        waitFor(() -> current().findViewById(R.id.reportButton).isEnabled());
        assertNull(nextStartedClass());
    }

    /** The progress overlay leaves when the work ends while its screen is paused. */
    @Test
    public void progressOverlayLeavesAfterWorkEndsDuringSwitch() {
        // The overlay is added as a child of the content view, so the child count shows whether it
        // is there.
        ViewGroup content = signIn().findViewById(android.R.id.content);
        int children = content.getChildCount();
        CommonProgress.show();
        assertEquals(children + 1, content.getChildCount());
        // hide runs while the screen is paused, and resume must still take the overlay away.
        controller.pause();
        CommonProgress.hide();
        controller.resume();
        assertEquals(children, content.getChildCount());
    }

    /** Report rows format KPI and tasks to one decimal and keep only the time of a visit. */
    @Test
    public void reportRowsFormatPercentsAndTimes() throws Exception {
        // Missing fields give dashes in column 0 and a merch_id of -1; kpi 87.26 rounds to 87.3%,
        // and tasks 5 shows as " 5.0%".
        ReportMerchItem merch = new ReportMerchItem(new JSONObject("{\"kpi\":87.26,\"tasks\":5}"));
        assertEquals("------", merch.titleOfItem(0));
        assertEquals("87.3%", merch.titleOfItem(3));
        assertEquals(" 5.0%", merch.titleOfItem(4));
        assertEquals(-1, merch.merch_id);
        // Only the time of created is kept, an unparsable closed gives an empty cell, tasks 87.25
        // shows as " 87.3%", and a distance of 2600 shows as 3 km, padded.
        ReportMerchVisitItem visit = new ReportMerchVisitItem(new JSONObject("{\"created\":\"2026-12-01 14:05:09\",\"closed\":\"bad\",\"tasks\":87.25,\"distance\":2600}"));
        assertEquals("14:05", visit.titleOfItem(4));
        assertEquals("", visit.titleOfItem(5));
        assertEquals(" 87.3%", visit.titleOfItem(3));
        assertEquals("              3км.", visit.titleOfItem(2));
    }
}
