/*
 * List row for one SKU in a report: column 0 is its name, column 1 its reason, and later columns
 * hold indicator values placed by each Indicator's orderIndex.
 */
package su.lanleto.maxgroup.supervisor.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import su.lanleto.maxgroup.supervisor.activities.customList.ObjectOfCustomList;

public class ReportSkuItem implements ObjectOfCustomList {


	public String name;
	public String reason_name;
	public long Id;

	private List<String> values = new ArrayList<String>();

	public ReportSkuItem() {}
	
	public ReportSkuItem(JSONObject __objectJson) throws JSONException {
		Id = __objectJson.getLong("id");
		name = __objectJson.getString("name");
	}
	
	public void addValueForIndicator(String __value, Indicator __indicator) {
		// Pads with nulls up to orderIndex. Example: with no values and orderIndex 2, three nulls
		// are added and slot 2 is then set.
		for (int i = values.size(); i <= __indicator.orderIndex; i++) {
			values.add(null);
		}
		values.set(__indicator.orderIndex, __value);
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
	public String titleOfItem(int __index) {
		String value;
		
		if (__index == 0) {
			value = name;
		} else if (__index == 1) {
			value = reason_name;
		} else {
			// Indicator columns start two after the fixed ones, so __index 4 reads orderIndex 2;
			// unfilled or out-of-range columns return null.
			int indicatorIndex = __index - 2;
			if (indicatorIndex >= 0 && indicatorIndex < values.size()) {
				value = values.get(indicatorIndex);
			} else {
				value = null;
			}
		}
		return value;
	}

	@Override
	public boolean checkFilter(Map<Integer, Object> __filter_map, boolean __checkBoxCheked) {
		return false;
	}
}
