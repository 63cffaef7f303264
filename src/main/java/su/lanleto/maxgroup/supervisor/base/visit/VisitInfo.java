/*
 * Extra details for a visit read from JSON, with "----" for missing projects and 0 for a missing
 * distance.
 */
package su.lanleto.maxgroup.supervisor.base.visit;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitInfo {
    public String projects;
    public double distance;
    public String last_visit_date;
    public String next_visit_date;
    public String reason_name;

    public VisitInfo(JSONObject __jsonObject) {
        projects = __jsonObject.optString("projects", "----");
        distance = __jsonObject.optDouble("distance", 0D);
        // Without a "lastvisit" object, the exception is printed and last_visit_date stays null.
        try {
            last_visit_date = __jsonObject.getJSONObject("lastvisit").optString("created");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        next_visit_date = __jsonObject.optString("nextvisitdate");
        reason_name = __jsonObject.optString("reason_name");
    }
}
