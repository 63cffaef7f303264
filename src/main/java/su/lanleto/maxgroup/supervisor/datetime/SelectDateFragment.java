/*
 * Builds the dialog behind SelectDate: a DatePickerDialog that opens on today's date and has an
 * extra cancel button. A chosen date reaches SelectDate.completeFromSelectDateFragment as success
 * with a one-based month. The cancel button and dismissal by back or touch outside reach it as
 * failure with -1 for year, month and day. Only the first completion for a pick reaches the
 * caller, because SelectDate clears its pending callback.
 */
package su.lanleto.maxgroup.supervisor.datetime;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same as the DatePickerDialog constructor expects, so
        // the value is passed through unchanged.
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, yy, mm, dd);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // Any later completion for the same pick, such as from onCancel, finds
                    // selectDateResult already cleared and does nothing.
                    SelectDate.completeFromSelectDateFragment(false,null,-1,-1,-1);
                }
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or a touch outside the dialog ends the pick as a cancel does.
        SelectDate.completeFromSelectDateFragment(false,null,-1,-1,-1);
    }

    public void onDateSet(DatePicker view, int yy, int mm, int dd) {
        // DatePicker months are zero-based. March arrives as 2 and is passed on as 3, so callers
        // get months 1 to 12.
        SelectDate.completeFromSelectDateFragment(true,view,yy,mm+1,dd);
    }
}
