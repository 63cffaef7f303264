/*
 * Opens a date picker dialog and hands the chosen date, or a failure, to a SelectDateResult. The
 * static selectDateResult marks a pick in progress: getDate ignores new requests while it is set.
 * completeFromSelectDateFragment clears it before calling back, so the callback fires once and a
 * new pick can start.
 */
package su.lanleto.maxgroup.supervisor.datetime;

import android.app.Activity;
import android.widget.DatePicker;

import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;

//Функция открытия диалога для выбора даты
public class SelectDate {

     public static SelectDateResult selectDateResult;

    public static void getDate(SelectDateResult __selectDateResult ) {
        if( selectDateResult==null ) {
            Activity main = CommonActivity.getCurrentActivity();
            if (main == null) {
                // Without a current activity the request fails at once with -1 for year, month and
                // day, and nothing is stored.
                __selectDateResult.complete(false, -1, -1, -1);
                return;
            }
            selectDateResult = __selectDateResult;
            SelectDateFragment newFragment = new SelectDateFragment();
            newFragment.show(main.getFragmentManager(), "DatePicker");
        }
         }

    public static void completeFromSelectDateFragment(boolean __success,DatePicker __view, int __yy, int __mm, int __dd)
    {
        // The field is read and cleared before the callback, so the callback may start another
        // getDate and later duplicate completions are dropped.
        SelectDateResult result=selectDateResult;
        if( result!=null )
        {
            selectDateResult=null;
            result.complete(__success,__yy,__mm,__dd);
        }
    }


 }
