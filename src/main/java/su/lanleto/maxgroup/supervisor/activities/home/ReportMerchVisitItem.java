/*
 * Turns one JSON object of a visit report into a row for the custom list. The constructor reads
 * seven fields, using "------" for any missing text and 0.0 for missing numbers, and cuts the two
 * timestamps down to hour and minute. titleOfItem then returns one formatted cell for each column
 * index from 0 to 5, while the colour, filter id and filter check hooks return null or false.
 */
package su.lanleto.maxgroup.supervisor.activities.home;

import java.util.Map;

import org.json.JSONObject;

import su.lanleto.maxgroup.supervisor.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.supervisor.activities.customList.ObjectOfCustomList;

public class ReportMerchVisitItem implements ObjectOfCustomList {

    private String group_name;
    private String outlet_address;
    private String outlet_presentation;
    private double distance;
    private double tasks;
    private String created;
    private String closed;

    public ReportMerchVisitItem(JSONObject __objectJson) {
        group_name = __objectJson.optString("group_name", "------");
        outlet_address = __objectJson.optString("outlet_address", "------");
        outlet_presentation = __objectJson.optString("outlet_presentation", "------");
        distance = __objectJson.optDouble("distance", 0.0);
        tasks = __objectJson.optDouble("tasks", 0.0);
        created = __objectJson.optString("created", "------");
        closed = __objectJson.optString("closed", "------");

        // Timestamps arrive as "yyyy-MM-dd HH:mm:ss" and are kept only as "HH:mm", so a value with
        // a 14:05:30 time becomes "14:05".
        created = SharedFunctions.getDateStrFromDate(SharedFunctions.getDateFromDateSTR(created, "yyyy-MM-dd HH:mm:ss"), "HH:mm");
        closed = SharedFunctions.getDateStrFromDate(SharedFunctions.getDateFromDateSTR(closed, "yyyy-MM-dd HH:mm:ss"), "HH:mm");
    }

    @Override
    public String titleOfItem(int __index) {
        String res = null;
        switch (__index) {
            case 0:
                res = group_name;
                break;
            case 1:
                res = outlet_address;
                break;
            case 2:
                // Distance is divided by 1000 and printed with no decimals, right-aligned in 15
                // characters. For example, 12400 gives 12.4, which prints as "12" padded on the
                // left, followed by the unit suffix.
                res = String.format("%15.0f", (distance / 1000)) + "км.";
                break;
            case 3:
                // One decimal in a width of 5, so 87.3 prints as " 87.3" before the percent sign.
                // String.format uses the default locale, so the decimal separator may be a comma.
                res = String.format("%5.1f", tasks) + "%";
                break;
            case 4:
                res = created;
                break;
            case 5:
                res = closed;
                break;
        }
        // Indexes outside 0..5 match no case and return null.
        return res;
    }

    @Override
    public Integer colorOfBackground() {
        return null;
    }

    @Override
    public Long getIdForFilterType(int __type) {
        return null;
    }

    @Override
    public boolean checkFilter(Map<Integer, Object> __filter_map, boolean __checkBoxCheked) {
        // Returns false for every filter map and checkbox state.
        return false;
    }
}
