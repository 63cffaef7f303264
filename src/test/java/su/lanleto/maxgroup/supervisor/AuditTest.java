/*
 * Drives the audit screens the way a user does: the audit menu, picking a merchandiser and a day,
 * the visits list, calling, the territory map with its route filter, and the visit card with its
 * project choice. Each test signs in afresh through AppDriver and opens every screen the app
 * starts, waiting on the main looper for the server's answers. Assertions read the widgets, the
 * static state of the app's classes and the request paths the server logged.
 */
package su.lanleto.maxgroup.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import su.lanleto.maxgroup.supervisor.activities.audit.AuditActivity;
import su.lanleto.maxgroup.supervisor.activities.audit.SelectMerchActivity.SelectMerchActivity;
import su.lanleto.maxgroup.supervisor.activities.audit.territoryMap.TerMapsActivity;
import su.lanleto.maxgroup.supervisor.activities.audit.visit.VisitActivity;
import su.lanleto.maxgroup.supervisor.activities.customList.CustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.CustomListActivity;
import su.lanleto.maxgroup.supervisor.activities.customList.CustomListFragment;
import su.lanleto.maxgroup.supervisor.activities.customList.DataOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.customList.ItemOfCustomList;
import su.lanleto.maxgroup.supervisor.activities.home.HomeActivity;
import su.lanleto.maxgroup.supervisor.activities.progress.CommonProgress;
import su.lanleto.maxgroup.supervisor.base.MainBase;
import su.lanleto.maxgroup.supervisor.message.MessageObjectItem;

public class AuditTest extends AppDriver {
    /**
     * Reads from whichever activity is in front, so it only gives the expected screen's text after
     * the follow that opened it.
     */
    private String text(int id) {
        return ((TextView) current().findViewById(id)).getText().toString();
    }

    /** Territory and merchandiser buttons, the project button hidden, back to home. */
    @Test
    public void auditMenu() {
        signIn();
        click(R.id.auditButton);
        // The click only records an intent; followTo waits until the app has asked for this class
        // before building it.
        Activity audit = followTo(AuditActivity.class);
        assertEquals(View.VISIBLE, audit.findViewById(R.id.territoryButton).getVisibility());
        assertEquals(View.VISIBLE, audit.findViewById(R.id.merchandiserButton).getVisibility());
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        assertEquals(View.GONE, audit.findViewById(R.id.projectButton).getVisibility());
        back();
        // follow fails when nothing was started, so this proves that back makes the app start
        // HomeActivity.
        assertTrue(follow() instanceof HomeActivity);
    }

    /** The merchandiser pick list and the date fill the fields and enable the buttons; back clears them. */
    @Test
    public void chooseMerchandiserAndDate() {
        openSelectMerch();
        // Both buttons stay disabled until a merchandiser is chosen.
        assertFalse(current().findViewById(R.id.visitsButton).isEnabled());
        assertFalse(current().findViewById(R.id.callButton).isEnabled());
        click(R.id.ET_selectMerch);
        android.app.AlertDialog merches = dialogWith("Мерчендайзер");
        // One dialog item per merchandiser the server returns, three here.
        assertEquals(3, shadowOf(merches).getItems().length);
        pick(merches, "Петрова Анна");
        assertEquals("Петрова Анна", text(R.id.ET_selectMerch));
        assertTrue(current().findViewById(R.id.visitsButton).isEnabled());
        assertTrue(current().findViewById(R.id.callButton).isEnabled());
        click(R.id.ET_selectDate);
        HomeTest.pickDate(2026, 3, 5);
        // The date field shows day.month.year without zero padding.
        assertEquals("5.3.2026", text(R.id.ET_selectDate));
        back();
        // Back resets the static selection: no merchandiser, and yy at -1, the same unset value
        // that resetApp uses.
        assertNull(SelectMerchActivity.currentMerch);
        assertEquals(-1, SelectMerchActivity.yy);
        assertTrue(follow() instanceof AuditActivity);
    }

    /** Visits newest first, status 0 rows red, a row opens the visit card, back the list. */
    @Test
    public void merchandiserVisits() {
        chooseMerch("Петрова Анна", 2026, 12, 1);
        click(R.id.visitsButton);
        followTo(CustomListActivity.class);
        ListView list = list();
        // Four adapter entries: the header at position 0 and three visits at positions 1 to 3.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("103, Минимаркет, ул. Маерчака, 8 | 01.12.26", row(list, 1));
        assertEquals("102, Гипермаркет, пр. Мира, 55 | 01.12.26", row(list, 2));
        assertEquals("101, Магазин №1, ул. Ленина, 10 | 01.12.26", row(list, 3));
        // 0xFFFF0000 is opaque red, the colour of the row whose visit has status 0.
        assertEquals(0xFFFF0000, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
        assertTrue(server.requests.stream().anyMatch(p -> p.endsWith("route/visits/")));
        // Row 3 opens its visit card; back then restarts the visits list with its title, and a
        // second back restarts the merchandiser screen.
        clickRow(list, 3);
        assertTrue(followTo(VisitActivity.class) instanceof VisitActivity);
        back();
        assertEquals("Список посещений", followTo(CustomListActivity.class).getTitle().toString());
        back();
        assertTrue(follow() instanceof SelectMerchActivity);
    }

    /** Without visits the app says so. */
    @Test
    public void merchandiserWithoutVisits() {
        // A year of 0 skips the date dialog in chooseMerch, so only the merchandiser is set.
        chooseMerch("Кузнецова Мария", 0, 0, 0);
        click(R.id.visitsButton);
        press(dialogWith("Нет посещений"), DialogInterface.BUTTON_POSITIVE);
    }

    /** The list screens: a refresh that brings or takes rows, a screen change, a list without columns, a filter's value. */
    @Test
    public void listRefreshRecreationColumnsAndFilter() {
        chooseMerch("Кузнецова Мария", 0, 0, 0);
        click(R.id.visitsButton);
        press(dialogWith("Нет посещений"), DialogInterface.BUTTON_POSITIVE);
        // Even with no visits, the list screen opens after the message, and the rest of this test
        // uses it.
        Activity screen = followTo(CustomListActivity.class);
        CustomListFragment fragment = (CustomListFragment) screen.getFragmentManager().findFragmentByTag("customlist");
        ItemOfCustomList item = new ItemOfCustomList();
        item.title = "Строка";
        // Swapping the shared static data and calling updateData shows the list and hides the
        // message; null data does the reverse.
        CustomList.dataOfCustomList.listOfObjects = java.util.List.of(item);
        fragment.updateData();
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.message).getVisibility());
        CustomList.dataOfCustomList.listOfObjects = null;
        fragment.updateData();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.message).getVisibility());

        // recreate rebuilds the activity through the same controller; assertSame checks that the
        // message view belongs to the new instance and was not kept from the old one.
        controller.recreate();
        idle();
        assertSame(current(), current().findViewById(R.id.message).getContext());

        DataOfCustomList noColumns = new DataOfCustomList();
        noColumns.listOfObjects = java.util.List.of(item);
        CustomList.show(noColumns);
        followTo(CustomListActivity.class);
        // Data without column definitions still gives two adapter entries for its one item.
        assertEquals(2, list().getAdapter().getCount());

        CustomList.previousDataOfCustomList = CustomList.dataOfCustomList;
        // A category filter set through filterSelected reads back under its own mask only; the
        // brand mask stays unset.
        CustomList.filterSelected(new MessageObjectItem("Соки", 7), CustomList.MASK_FILTER_CATEGORY);
        assertEquals("Соки", CustomList.getFilterValueOfType(CustomList.MASK_FILTER_CATEGORY, false));
        assertNull(CustomList.getFilterValueOfType(CustomList.MASK_FILTER_BRAND, false));
    }

    /** The dial intent; a merchandiser without phone gets the button disabled and the message. */
    @Test
    public void callMerchandiser() {
        chooseMerch("Петрова Анна", 0, 0, 0);
        click(R.id.callButton);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+79131112233", dial.getDataString());
        click(R.id.ET_selectMerch);
        pick(dialogWith("Мерчендайзер"), "Кузнецова Мария");
        // A merchandiser without a phone disables the button, and calling call() directly still
        // shows the message about the missing number.
        assertFalse(current().findViewById(R.id.callButton).isEnabled());
        SelectMerchActivity.currentMerch.call();
        dialogWith("Номер телефона не задан.");
    }

    /** Markers for the visible area, the route filter and its reset, a marker opens the visit card. */
    @Test
    public void territoryMap() {
        signIn();
        click(R.id.auditButton);
        followTo(AuditActivity.class);
        click(R.id.territoryButton);
        TerMapsActivity map = followTo(TerMapsActivity.class);
        // Markers arrive only after the server answers for the visible area, so this polls until
        // MainBase has them: three for the whole territory.
        waitFor(() -> MainBase.getAllMarkers() != null);
        assertEquals(3, MainBase.getAllMarkers().size());
        Menu menu = shadowOf(map).getOptionsMenu();
        assertEquals("ТЕРРИТОРИЯ", menu.findItem(R.id.action_filter).getTitle().toString());

        // Calling onOptionsItemSelected with the menu item does what a tap on it would.
        map.onOptionsItemSelected(menu.findItem(R.id.action_filter));
        // Picking a route reloads the markers down to one, renames the menu item after the route,
        // and leaves outlet/select as the last logged request.
        pick(dialogWith("Маршрут"), "Маршрут Север");
        waitFor(() -> MainBase.getAllMarkers().size() == 1);
        assertEquals("Маршрут Север", menu.findItem(R.id.action_filter).getTitle().toString());
        assertTrue(server.requests.get(server.requests.size() - 1).endsWith("outlet/select/"));
        map.onOptionsItemSelected(menu.findItem(R.id.action_filter));
        // The negative button resets the filter: all three markers return and the title goes back.
        press(dialogWith("Маршрут"), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> MainBase.getAllMarkers().size() == 3);
        assertEquals("ТЕРРИТОРИЯ", menu.findItem(R.id.action_filter).getTitle().toString());

        waitFor(() -> !CommonProgress.statusIsShowing());
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        // tap returns true only when a marker is hit; the dialog naming that outlet then opens its
        // visit card through the negative button.
        assertTrue(fragment.getMap().tap(new LatLng(56.0106, 92.8526)));
        press(dialogWith("(101), Командор, Магазин №1, ул. Ленина, 10"), DialogInterface.BUTTON_NEGATIVE);
        followTo(VisitActivity.class);
        // The card opened from the map shows the merchandiser of that outlet's visit, not one
        // chosen on another screen.
        assertEquals("Сидоров Олег", text(R.id.tv_merch_name));
        back();
        assertTrue(followTo(TerMapsActivity.class) instanceof TerMapsActivity);
        back();
        assertTrue(follow() instanceof AuditActivity);
        waitFor(() -> !CommonProgress.statusIsShowing());
    }

    /** Every field of the card; a project with a report enables the buttons, one without says so. */
    @Test
    public void visitCard() {
        // Opened with no project, so the report button stays disabled until a project with a
        // report is picked.
        openVisit(3, null);
        assertEquals("Командор", text(R.id.tv_group_name));
        assertEquals("101, Магазин №1, ул. Ленина, 10", text(R.id.tv_presentation_and_address));
        assertEquals("Напитки, Снеки", text(R.id.tv_projects));
        assertEquals("2026-11-24 09:00:00", text(R.id.tv_last_visit_date));
        assertEquals("2026-12-08", text(R.id.tv_next_visit_date));
        assertEquals("Петрова Анна", text(R.id.tv_merch_name));
        assertEquals("+79131112233", text(R.id.tv_merch_phone));
        // The distance is right-aligned with leading spaces: 0 km here.
        assertEquals("              0 км.", text(R.id.tv_distance));
        // This visit has no GPS reason, so its row is hidden.
        assertEquals(View.GONE, current().findViewById(R.id.ll_gps_reason_name).getVisibility());
        assertEquals("01.12.26 09:15", text(R.id.tv_visitBeginDate));
        assertEquals("01.12.26 10:05", text(R.id.tv_visitEndDate));
        assertFalse(current().findViewById(R.id.b_report).isEnabled());

        click(R.id.ET_selectProject);
        pick(dialogWith("Проект"), "Снеки");
        // A project without reports gives a message and leaves the report buttons disabled.
        press(dialogWith("У выбранного проекта нет отчетов"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(current().findViewById(R.id.b_photoReport).isEnabled());
        click(R.id.ET_selectProject);
        pick(dialogWith("Проект"), "Напитки");
        // A project with a report loads it into MainBase.lastReport, id 301, and enables all four
        // report buttons.
        waitFor(() -> MainBase.lastReport != null);
        assertEquals(301, MainBase.lastReport.Id);
        assertEquals("Напитки", text(R.id.ET_selectProject));
        for (int id : new int[]{R.id.b_photoReport, R.id.b_planogramsAndTasks, R.id.b_report, R.id.b_tasksToMerch}) {
            assertTrue(current().findViewById(id).isEnabled());
        }
    }

    /** The GPS reason row shows only when the visit has one. */
    @Test
    public void visitCardShowsGpsReason() {
        // Row 2's visit has a GPS reason, so its row shows, and its distance reads 2 km.
        openVisit(2, null);
        assertEquals(View.VISIBLE, current().findViewById(R.id.ll_gps_reason_name).getVisibility());
        assertEquals("Нет сигнала GPS", text(R.id.tv_gps_reason_name));
        assertEquals("              2 км.", text(R.id.tv_distance));
    }
}
