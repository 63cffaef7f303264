/*
 * Report row read from a server JSON object, exposing six text columns for a custom list: client,
 * project, category, outlet text, user and date. The outlet id, presentation and address are
 * merged into one string at construction. Filtering, background colour and filter ids are not
 * supported and return false or null.
 */
package su.lanleto.maxgroup.supervisor.base.reportItem;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import su.lanleto.maxgroup.supervisor.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.supervisor.activities.customList.ObjectOfCustomList;

public class ReportItem implements ObjectOfCustomList {
    public final String client_name;
    public final String project_name;
    public final String category_name;
    public final String outlet_presentation_and_address;
    public final String user_name;
    public final long date;
    public long Id;

    /**
     * Only "id" is required; getLong throws JSONException when it is missing, while the other
     * fields fall back through optString.
     */
    public ReportItem(JSONObject __jsonObject) throws JSONException {
        Id = __jsonObject.getLong("id");
        client_name = __jsonObject.optString("client_name");
        project_name = __jsonObject.optString("project_name");
        category_name = __jsonObject.optString("category_name");
        String outlet_id = __jsonObject.optString("outlet_id");
        String outlet_presentation = __jsonObject.optString("outlet_presentation");
        String outlet_address = __jsonObject.optString("outlet_address");
        // Builds "id, presentation, address", skipping empty parts: id "12", presentation "Shop"
        // and address "" give "12, Shop".
        String outlet_text = outlet_id;
        if (outlet_text == null)
            outlet_text = "";
        if (outlet_presentation != null && outlet_presentation.length() > 0)
            outlet_text += ", " + outlet_presentation;
        if (outlet_address != null && outlet_address.length() > 0)
            outlet_text += ", " + outlet_address;
        outlet_presentation_and_address = outlet_text;
        user_name = __jsonObject.optString("user_name");
        // The date is parsed as yyyy-MM-dd into milliseconds and shown in column 5 as dd.MM.yy.
        date = SharedFunctions.getMsFromDateSTR(__jsonObject.optString("date"), "yyyy-MM-dd");
    }

    /**
     * Indexes outside 0 to 5 return null.
     */
    public String titleOfItem(int __column_index) {
        String title = null;
        switch (__column_index) {
            case 0 : title = client_name; break;
            case 1 : title = project_name; break;
            case 2 : title = category_name; break;
            case 3 : title = outlet_presentation_and_address; break;
            case 4 : title = user_name; break;
            case 5 : title = SharedFunctions.getDateStrFromMs(date, "dd.MM.yy"); break;
        };
        return title;
    }

    @Override
    public boolean checkFilter(Map<Integer, Object> __filter_map, boolean __checkBoxCheked) {
        return false;
    }

    @Override
    public Integer colorOfBackground() {
        return null;
    }

    @Override
    public Long getIdForFilterType(int __filter_type) {
        return null;
    }
}
