/*
 * One row of the merchandiser report, read from a server JSON object with a default for each
 * missing key. It provides text for five columns, by index, for the custom list, and uses no
 * background colour or filter.
 */
package su.lanleto.maxgroup.supervisor.activities.home;

import java.util.Map;

import org.json.JSONObject;

import su.lanleto.maxgroup.supervisor.activities.customList.ObjectOfCustomList;

public class ReportMerchItem implements ObjectOfCustomList
{
    private String name;
    private int count_plan;
    private int count_fact;
    private double KPI;
    private double tasks;
    public long merch_id;

    /**
     * Missing keys fall back to "------", zero counts and percentages, and an id of -1.
     */
    public ReportMerchItem(JSONObject __objectJson)
	{
    	this.name = __objectJson.optString("presentation", "------");
    	this.count_plan = __objectJson.optInt("count_plan", 0);
    	this.count_fact = __objectJson.optInt("count_fact", 0);
    	this.KPI = __objectJson.optDouble("kpi", 0);
    	this.tasks = __objectJson.optDouble("tasks", 0);
    	this.merch_id = __objectJson.optLong("id", -1);
    }

    /**
     * Indexes 0 to 4 match the report columns, and any other index returns null. "%4.1f" pads to
     * four characters with one decimal: 87.456 becomes "87.5%", 5 becomes " 5.0%". The decimal
     * separator follows the default locale.
     */
    @Override
	public String titleOfItem(int __index)
	{
        String s = null;
        switch (__index)
		{
	        case 0:
	        	s = name;
	            break;
	        case 1:
	        	s = String.valueOf(count_plan);
	            break;
	        case 2:
	        	s = String.valueOf(count_fact);
	            break;
	        case 3:
	        	s = String.format("%4.1f", KPI) + "%";
	            break;
	        case 4:
	        	s = String.format("%4.1f", tasks) + "%";
	            break;
        }
        return s;
    }

    @Override
    public Integer colorOfBackground()
    {
        return null;
    }

    /**
     * No filter id is given, and checkFilter below always reports no match.
     */
    @Override
	public Long getIdForFilterType(int __type)
	{
        return null;
    }

    @Override
	public boolean checkFilter(Map<Integer, Object> __filter_map, boolean __checkBoxCheked)
	{
        return false;
    }
}
