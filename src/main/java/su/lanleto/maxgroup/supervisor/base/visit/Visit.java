/*
 * Visit row built from server JSON for a custom list: column 1 shows the creation date and every
 * other column shows the outlet text. Detailed VisitInfo is attached later through
 * addDataFromJSON. Visits with status 0 are painted red, and filtering is not supported.
 */
package su.lanleto.maxgroup.supervisor.base.visit;

import android.graphics.Color;

import java.util.Map;

import org.json.JSONObject;

import su.lanleto.maxgroup.supervisor.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.supervisor.activities.customList.ObjectOfCustomList;

public class Visit implements ObjectOfCustomList {
    public long Id;
    public long outlet_id;
    public String outlet_presentation_and_address;
    public byte status;
    public long created;
    public long closed;
    public VisitInfo visitInfo;
    public String group_name;

    /**
     * Every field is optional; a missing outlet_id becomes 0, so the outlet text then starts with
     * "0".
     */
    public Visit(JSONObject __jsonObject) {
        Id = __jsonObject.optLong("id");
        outlet_id = __jsonObject.optLong("outlet_id");
        String outlet_presentation = __jsonObject.optString("outlet_presentation");
        String outlet_address = __jsonObject.optString("outlet_address");
        // Example: id 15, presentation "Shop" and address "Main St" give "15, Shop, Main St";
        // empty parts and their commas are left out.
        String outlet_text = String.valueOf(outlet_id);
        if (outlet_presentation != null && outlet_presentation.length() > 0)
            outlet_text += ", " + outlet_presentation;
        if (outlet_address != null && outlet_address.length() > 0)
            outlet_text += ", " + outlet_address;
        outlet_presentation_and_address = outlet_text;
        status = (byte)__jsonObject.optInt("status");
        // Both timestamps are parsed with date and time, unlike report dates, and only created is
        // displayed.
        created = SharedFunctions.getMsFromDateSTR(__jsonObject.optString("created"), "yyyy-MM-dd HH:mm:ss");
        closed = SharedFunctions.getMsFromDateSTR(__jsonObject.optString("closed"), "yyyy-MM-dd HH:mm:ss");
        group_name = __jsonObject.optString("group_name");
    }

    public void addDataFromJSON(JSONObject __jsonObject) {
        // Replaces any earlier VisitInfo rather than merging into it.
        visitInfo = new VisitInfo(__jsonObject);
    }

    public String titleOfItem(int __column_index) {
        String title = outlet_presentation_and_address;
        switch (__column_index) {
            case 1: title = SharedFunctions.getDateStrFromMs(created, "dd.MM.yy");
        };
        return title;
    }

    @Override
    public Integer colorOfBackground() {
        return status == 0 ? Integer.valueOf(Color.RED) : null;
    }

    @Override
    public Long getIdForFilterType(int __filter_type) {
        return null;
    }

    @Override
    public boolean checkFilter(Map<Integer, Object> __filter_map, boolean __checkBoxCheked) {
        return false;
    }
}
