/*
 * Robolectric tests of the screens reached from a visit: the photo report, planograms and tasks,
 * and the report with its SKU values. Each test opens a visit through AppDriver, follows the
 * started activities, and reads texts, list rows and images. assertShows ties a shown bitmap to
 * the server's PNG for a guid by comparing, byte for byte, the file the bitmap was decoded from.
 * The retry test renames one server file away so its download fails, and restores it before
 * retrying.
 */
package su.lanleto.maxgroup.supervisor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import su.lanleto.maxgroup.supervisor.activities.audit.ReportActivity;
import su.lanleto.maxgroup.supervisor.activities.audit.TaskActivity;
import su.lanleto.maxgroup.supervisor.activities.audit.visit.VisitActivity;
import su.lanleto.maxgroup.supervisor.activities.customList.CustomListActivity;
import su.lanleto.maxgroup.supervisor.activities.photo.PhotoActivity;
import su.lanleto.maxgroup.supervisor.activities.photo.SinglePhotoActivity;
import su.lanleto.maxgroup.supervisor.autoResizeTextView.AutoResizeTextView;

public class VisitContentTest extends AppDriver {
    /**
     * The server's file directory; each picture is stored under its guid plus .png, which both
     * assertShows and the retry test rely on.
     */
    private static final File FILES = new File("stubs/server/data/files");

    /**
     * Reads a TextView's text on whichever activity is current.
     */
    private String text(int id) {
        return ((TextView) current().findViewById(id)).getText().toString();
    }

    /** The picture shown is the stand-in's file for that guid. */
    private static void assertShows(ImageView view, String guid) throws Exception {
        // The drawable must be a BitmapDrawable, and every picture is expected at 64 by 48 pixels.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
        // getCreatedFromPath gives the file Robolectric decoded the bitmap from, so equal bytes
        // show the picture came from a copy of the server's PNG for that guid; the guid serves as
        // the failure message.
        assertArrayEquals(guid, Files.readAllBytes(new File(FILES, guid + ".png").toPath()),
                Files.readAllBytes(new File(shadowOf(bitmap).getCreatedFromPath()).toPath()));
    }

    /** Photos of every type but 3, grouped by category, in the type x step grid, one opens alone. */
    @Test
    public void photoReport() throws Exception {
        openVisit(3, "Напитки");
        click(R.id.b_photoReport);
        AlertDialog categories = dialogWith("Выберите категорию:");
        assertEquals(2, shadowOf(categories).getItems().length);
        // Five file downloads plus one photo-report request are expected before any category is
        // picked, so all the pictures load up front.
        assertEquals(5 + 1, server.requests.stream().filter(p -> p.contains("/file/") || p.endsWith("report/photo/")).count());
        pick(categories, "Соки");
        Activity photos = followTo(PhotoActivity.class);
        assertEquals("Категория: Соки", photos.getTitle().toString());
        View bar = photos.getActionBar().getCustomView();
        assertEquals("Категория: Соки", ((AutoResizeTextView) ((android.view.ViewGroup) bar).getChildAt(0)).getText().toString());
        // The four cells, in row order, must show g301a to g301d.
        int[] views = {R.id.iv_imageView_1_1, R.id.iv_imageView_1_2, R.id.iv_imageView_2_1, R.id.iv_imageView_2_2};
        String[] guids = {"g301a", "g301b", "g301c", "g301d"};
        for (int i = 0; i < views.length; i++) {
            assertShows(photos.findViewById(views[i]), guids[i]);
        }
        photos.findViewById(R.id.iv_imageView_2_1).performClick();
        Activity single = followTo(SinglePhotoActivity.class);
        assertEquals("DMP (до мерчендайзинга)", ((TextView) single.findViewById(R.id.tv_title)).getText().toString());
        back();
        followTo(PhotoActivity.class);
        back();
        assertTrue(followTo(VisitActivity.class) instanceof VisitActivity);
    }

    /** A failed download offers a retry that resumes; one category opens at once, empty cells hidden. */
    @Test
    public void photoDownloadRetry() throws Exception {
        openVisit(2, "Снеки");
        File file = new File(FILES, "g302b.png");
        File away = new File(FILES, "g302b.away");
        // Renaming the file away makes its download fail so the retry dialog appears; the rename
        // result is asserted so that a missing file fails the test at once.
        assertTrue(file.renameTo(away));
        try {
            click(R.id.b_photoReport);
            AlertDialog retry = dialogWith("Попробовать еще раз?");
            // The file is back before retry is pressed, so the resumed download succeeds; the
            // finally block puts it back for later tests if anything above throws.
            assertTrue(away.renameTo(file));
            press(retry, DialogInterface.BUTTON_POSITIVE);
        } finally {
            // After a successful restore this rename returns false, because away no longer exists.
            away.renameTo(file);
        }
        Activity photos = followTo(PhotoActivity.class);
        // This visit has only one category, so the photo screen opens without a category dialog.
        assertEquals("Категория: Чипсы", photos.getTitle().toString());
        // Empty cells are hidden: the whole second row is GONE while cell 1_2 is shown.
        assertEquals(View.GONE, photos.findViewById(R.id.ll_2).getVisibility());
        assertEquals(View.VISIBLE, photos.findViewById(R.id.ll_1_2).getVisibility());
    }

    /** Tasks grouped by type, the task list, a task with its photos and text, back to the visit. */
    @Test
    public void planogramsAndTasks() throws Exception {
        openVisit(3, "Напитки");
        click(R.id.b_planogramsAndTasks);
        AlertDialog types = dialogWith("Выберите тип");
        assertEquals(3, shadowOf(types).getItems().length);
        pick(types, "Планограмма");
        Activity tasks = followTo(CustomListActivity.class);
        assertEquals("Планограмма", tasks.getTitle().toString());
        ListView list = list();
        // Rows 1 and 2 are checked, and row 0 is left unchecked.
        assertEquals("Выставить соки по планограмме | завершена | ", row(list, 1));
        assertEquals("Обновить ценники на полке | открыта | ", row(list, 2));
        clickRow(list, 1);
        Activity task = followTo(TaskActivity.class);
        assertEquals("Выставить соки по планограмме", ((TextView) task.findViewById(R.id.tv_taskText)).getText().toString());
        LinearLayout taskPhotos = task.findViewById(R.id.linearLayoutOfFirstScroolView);
        LinearLayout reportPhotos = task.findViewById(R.id.linearLayoutOfSecondScroolView);
        // The task carries one photo of its own, and its report carries two.
        assertEquals(1, taskPhotos.getChildCount());
        assertEquals(2, reportPhotos.getChildCount());
        assertShows((ImageView) taskPhotos.getChildAt(0), "t501");
        // Tapping the second report photo opens it alone.
        reportPhotos.getChildAt(1).performClick();
        followTo(SinglePhotoActivity.class);
        back();
        followTo(TaskActivity.class);
        back();
        followTo(CustomListActivity.class);
        back();
        assertTrue(followTo(VisitActivity.class) instanceof VisitActivity);
    }

    /** The report's fields, then SKU values with the OOS reason and one column per indicator. */
    @Test
    public void reportAndSkuValues() {
        openVisit(3, "Напитки");
        click(R.id.b_report);
        followTo(ReportActivity.class);
        assertEquals("ООО Сибирские напитки", text(R.id.tv_client));
        assertEquals("Напитки", text(R.id.tv_project));
        assertEquals("Соки", text(R.id.tv_category));
        // The outlet line joins id, name and address with commas.
        assertEquals("101, Магазин №1, ул. Ленина, 10", text(R.id.tv_outlet));
        assertEquals("Петрова Анна", text(R.id.tv_creater));
        // The date is shown as day, month and two-digit year.
        assertEquals("01.12.26", text(R.id.tv_date));
        click(R.id.b_skuReport);
        followTo(CustomListActivity.class);
        ListView list = list();
        // One header row plus three SKUs.
        assertEquals(4, list.getAdapter().getCount());
        // The columns after SKU and OOS are one per indicator.
        assertEquals("SKU | OOS | Цена | Фейсинг | Остаток", row(list, 0));
        assertEquals("Сок яблочный 1 л |  | 89,90 | 4 | 12", row(list, 1));
        // Blank cells mark values missing for that SKU: the OOS reason appears only on this
        // product, and its indicators are all empty.
        assertEquals("Сок апельсиновый 1 л | Нет на складе |  |  | ", row(list, 2));
        assertEquals("Нектар персиковый 0,5 л |  | 54,50 |  | ", row(list, 3));
        back();
        followTo(ReportActivity.class);
        back();
        assertTrue(followTo(VisitActivity.class) instanceof VisitActivity);
    }
}
