/*
 * Callback for SelectDate: success flag, then year, month and day, or -1s on failure.
 */
package su.lanleto.maxgroup.supervisor.datetime;

public interface SelectDateResult {
    public  void complete(boolean isSuccess,int yy,int mm,int dd);
}
