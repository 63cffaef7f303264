/*
 * Checks the app's start-up state and a layout demo screen under Robolectric. The first test
 * stores credentials through MainBase before launching login, so the fields can be seen filled
 * from storage. It also confirms that the database helper is in place by the time login is up. The
 * second test builds LayoutActivity directly, clicks widgets found by numeric id or by searching
 * the view tree, reads the toasts, and then lays the window out at 480 by 800 to compare where the
 * columns sit.
 */
package su.lanleto.maxgroup.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import su.lanleto.maxgroup.supervisor.activities.LayoutActivity;
import su.lanleto.maxgroup.supervisor.activities.login.LoginActivity;
import su.lanleto.maxgroup.supervisor.base.HelperFactory;
import su.lanleto.maxgroup.supervisor.base.MainBase;

public class StartTest extends AppDriver {
    /** The application sets the database helper; login shows saved credentials, version and switch. */
    @Test
    public void startShowsSavedLoginVersionAndSwitch() throws Exception {
        // Saved before launch, since the login screen is expected to show these values as it
        // starts.
        MainBase.saveLogin("saved");
        MainBase.savePassword("secret");
        LoginActivity login = launch();
        // A non-null DAO shows that HelperFactory holds a helper without the test creating one.
        assertNotNull(HelperFactory.getHelper().getNewTaskDAO());
        assertEquals("saved", ((TextView) login.findViewById(R.id.email)).getText().toString());
        assertEquals("secret", ((TextView) login.findViewById(R.id.password)).getText().toString());
        // The expected text includes the build's version name, so changing that name changes this
        // assertion.
        assertEquals("Версия: 1.0", ((TextView) login.findViewById(R.id.tv_version)).getText().toString());
        assertFalse(((Switch) login.findViewById(R.id.sw_testServ)).isChecked());
    }

    /** A tap on a row's image button or radio button shows the row number; the columns stand side by side. */
    @Test
    public void layoutScreenToastsRowNumber() {
        LayoutActivity activity = Robolectric.buildActivity(LayoutActivity.class).setup().get();
        // The view with numeric id 2 must be an image button whose click shows 2, its row number.
        ImageButton button = activity.findViewById(2);
        assertTrue(button instanceof ImageButton);
        button.performClick();
        assertEquals("2", ShadowToast.getTextOfLatestToast());
        // The radio group is found by walking the content view; its child at index 3 shows 3.
        RadioButton radio = (RadioButton) radioGroup(activity.findViewById(android.R.id.content)).getChildAt(3);
        radio.performClick();
        assertEquals("3", ShadowToast.getTextOfLatestToast());

        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        // The radio button's grandparent is taken as the radio column, and child 3 of that
        // column's parent as the label column.
        View radioColumn = (View) radio.getParent().getParent();
        View labelColumn = ((ViewGroup) radioColumn.getParent()).getChildAt(3);
        // The columns run right to left: the button's column starts at or after the radio column's
        // right edge, which starts at or after the label column's right edge.
        assertTrue(((View) button.getParent()).getLeft() >= radioColumn.getRight());
        assertTrue(radioColumn.getLeft() >= labelColumn.getRight());
    }

    /**
     * Depth-first search that returns the view itself if it is a RadioGroup, otherwise the first
     * RadioGroup found among the children in order, or null when the subtree holds none.
     */
    private static RadioGroup radioGroup(android.view.View view) {
        if (view instanceof RadioGroup) return (RadioGroup) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RadioGroup found = radioGroup(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
