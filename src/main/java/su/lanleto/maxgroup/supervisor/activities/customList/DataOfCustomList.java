/*
 * Holds the state of one list screen, shared through CustomList.dataOfCustomList with the fragment
 * and adapter. It keeps the items, columns, flag bits for visible controls, checkbox and
 * first-show state, texts and the result callback, as plain public fields.
 */
package su.lanleto.maxgroup.supervisor.activities.customList;

import java.util.List;
import java.util.Map;

public class DataOfCustomList {

    public ResultOfCustomList resultOfCustomList;
    public String title;
    public String messageForEmptyList;

    public List<? extends ObjectOfCustomList> listOfObjects;
    public List<ColumnData> columnDatas;
    /**
     * Bit flags, the CustomList.MASK_* values combined with |.
     */
    public int typeOfCustomList;
    public String pathToPhoto;
    public boolean checkBoxChecked;
    public String titleOfCheckbox;
    public Map<Integer, Object> filter_map;
    public String nameOfContinueButton;
    public boolean showFilter;
    public Class<?> activityClassForBack;
    public boolean firstShow = true;
    public boolean showHeader = true;
}
