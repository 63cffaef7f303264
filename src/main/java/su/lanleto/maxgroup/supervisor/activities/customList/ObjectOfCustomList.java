/*
 * Each list row object supplies per-column text, an optional background color, a filter id and a
 * filter test.
 */
package su.lanleto.maxgroup.supervisor.activities.customList;

import java.util.Map;

public interface ObjectOfCustomList {
    String titleOfItem(int __index);
    Integer colorOfBackground();
    Long getIdForFilterType(int __type);
    boolean checkFilter(Map<Integer, Object> __filter_map, boolean __checkBoxCheked);
}
