/*
 * A two-column list item: titleOfItem returns title for index 0, secondColumnValue for index 1 and
 * null for any other index. It gives no background color and no filter id, and checkFilter always
 * returns false.
 */
package su.lanleto.maxgroup.supervisor.activities.customList;

import java.util.Map;

public class ItemOfCustomList implements ObjectOfCustomList {
    @Override
    public String titleOfItem(int __index) {
        String result = null;

        switch (__index) {
            case 0:
                result = title;
                break;
            case 1:
                result = secondColumnValue;
                break;
        }
        return result;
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
        return false;
    }

    public String title;
    public String secondColumnValue;
    public int type;
}
