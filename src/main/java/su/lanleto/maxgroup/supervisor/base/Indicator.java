/*
 * Holds an indicator's "id" and "name" from JSON, and a JSONException is thrown if either is
 * missing, plus a caller-given column position.
 */
package su.lanleto.maxgroup.supervisor.base;

import org.json.JSONException;
import org.json.JSONObject;

public class Indicator {
	
	public final long Id;
	public final String name;
	public final int orderIndex;

	public Indicator(JSONObject __objectJson, int __orderIndex) throws JSONException {
		Id = __objectJson.getLong("id");
		name = __objectJson.getString("name");
		orderIndex = __orderIndex;
	
	}
}
