/*
 * Static holder that passes a list configuration from the caller to CustomListActivity. The show
 * overloads build a DataOfCustomList, store it in dataOfCustomList and start the activity, which
 * reads it back. typeOfCustomList is a bit mask: some bits switch buttons and the checkbox on, the
 * MASK_FILTER_* bits enable filters and also act as keys in filter_map, and the save and restore
 * bits keep one earlier list in previousDataOfCustomList, so a filter screen can open on top of a
 * list and return to it. Row clicks and button presses are forwarded to the ResultOfCustomList
 * callback of the current data, and the getFiltred methods derive the visible rows from the stored
 * objects and the filter map.
 */
package su.lanleto.maxgroup.supervisor.activities.customList;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import su.lanleto.maxgroup.supervisor.MerchApplication;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.message.MessageItem;

public class CustomList {

    /**
     * Bit flags combined with |; no constant here uses the values 1 or 2.
     */
    public final static int MASK_SHOW_BUTTON_CONTINUE = 4;
    public final static int MASK_SHOW_BUTTON_SCANNER = 8;
    //Отдельный поля установки фильтра для категорий
    public final static int MASK_FILTER_CATEGORY = 16;
    /**
     * Each filter mask is also the Integer key under which that filter's selection is kept in
     * filter_map.
     */
    public final static int MASK_FILTER_FLAVOUR = 32;
    public final static int MASK_FILTER_SIZE = 64;
    public final static int MASK_FILTER_BRAND = 128;
    /**
     * SAVE copies the current data into previousDataOfCustomList before the new list replaces it;
     * RESTORE makes the saved data current again.
     */
    public final static int MASK_SAVE_CURRENT_STATE = 256;
    public final static int MASK_RESTORE_SAVED_STATE = 512;
    public final static int MASK_SET_ACTIVE_FIRST_LINE = 1024;
    public final static int MASK_SHOW_CHECKBOX = 2048;
    public final static int MASK_CHECKBOX_ON = 4096;

    /**
     * Read by CustomListActivity when it is created; only one list is current at a time.
     */
    public static DataOfCustomList dataOfCustomList;
    //Сохранённое состояние списка
    public static DataOfCustomList previousDataOfCustomList;

    public static void show(List<String> __namesOfColumns, int __typeOfCustomList, String __title, String __nameOfContinueButton, List<? extends ObjectOfCustomList> __listOfObjects, String __pathToPhoto, ResultOfCustomList __resultOfCustomList) {
        // Uses no back activity, no checkbox title and no empty-list message.
        show(__namesOfColumns, null, __typeOfCustomList, __title, __nameOfContinueButton, __listOfObjects, __pathToPhoto, null, null, __resultOfCustomList);
    }

    //Повторно открывает экран списка
    public static void updateByCrutch() {
        // Reopens the screen with whatever is already in dataOfCustomList, without changing it.
        Intent intent = new Intent(MerchApplication.getAppContext(), CustomListActivity.class);
        CommonActivity.getCurrentContext().startActivity(intent);
    }

    public static void show(List<String> __namesOfColumns, Class<?> __activityClassForBack, int __typeOfCustomList, String __title, String __nameOfContinueButton, List<? extends ObjectOfCustomList> __listOfObjects, String __pathToPhoto, ResultOfCustomList __resultOfCustomList) {
        show(__namesOfColumns, __activityClassForBack, __typeOfCustomList, __title, __nameOfContinueButton, __listOfObjects, __pathToPhoto, null, null, __resultOfCustomList);
    }

    //Вывод в список там где заполняем список и указываем колонки
    public static void show(List<String> __namesOfColumns, Class<?> __activityClassForBack, int __typeOfCustomList, String __title, String __nameOfContinueButton, List<? extends ObjectOfCustomList> __listOfObjects, String __pathToPhoto, String __titleOfCheckbox, String __messageForEmptyList, ResultOfCustomList __resultOfCustomList) {
        DataOfCustomList _dataOfCustomList = new DataOfCustomList();

        _dataOfCustomList.listOfObjects = __listOfObjects;
        _dataOfCustomList.resultOfCustomList = __resultOfCustomList;
        _dataOfCustomList.title = __title;
        _dataOfCustomList.typeOfCustomList = __typeOfCustomList;
        if (__namesOfColumns != null) {
            _dataOfCustomList.showHeader = true;

            List<ColumnData> listOfColumns = new ArrayList<ColumnData>();
            for (String namesOfColumn : __namesOfColumns) {
                ColumnData columnData = new ColumnData();
                columnData.title = namesOfColumn;
                listOfColumns.add(columnData);
            }
            _dataOfCustomList.columnDatas = listOfColumns;
        } else {
            _dataOfCustomList.showHeader = false;

            List<ColumnData> listOfColumns = new ArrayList<ColumnData>();
            ColumnData columnData = new ColumnData();
            columnData.weight = 2;
            listOfColumns.add(columnData);
            _dataOfCustomList.columnDatas = listOfColumns;
        }

        _dataOfCustomList.pathToPhoto = __pathToPhoto;
        _dataOfCustomList.activityClassForBack = __activityClassForBack;

        _dataOfCustomList.nameOfContinueButton = __nameOfContinueButton;
        _dataOfCustomList.titleOfCheckbox = __titleOfCheckbox;
        _dataOfCustomList.messageForEmptyList = __messageForEmptyList;
        show(_dataOfCustomList);
    }

    /**
     * The save step must come before the assignment. A filter screen opened with SAVE moves the
     * viewed list to previousDataOfCustomList; a later RESTORE makes it current again, empties the
     * slot and ignores every field of the passed data except its type.
     */
    public static void show(DataOfCustomList __dataOfCustomList) {

        //Save current
        if ((__dataOfCustomList.typeOfCustomList & MASK_SAVE_CURRENT_STATE) > 0) {
            previousDataOfCustomList = dataOfCustomList;
        }

        //Restore
        if ((__dataOfCustomList.typeOfCustomList & MASK_RESTORE_SAVED_STATE) > 0) {
            dataOfCustomList = previousDataOfCustomList;
            previousDataOfCustomList = null;
        } else {
            // Only new data gets showFilter and checkBoxChecked derived from the mask; restored
            // data keeps its own values, including any filter selections.
            dataOfCustomList = __dataOfCustomList;

            dataOfCustomList.showFilter = (__dataOfCustomList.typeOfCustomList & MASK_FILTER_CATEGORY) > 0
                    || (__dataOfCustomList.typeOfCustomList & MASK_FILTER_FLAVOUR) > 0
                    || (__dataOfCustomList.typeOfCustomList & MASK_FILTER_SIZE) > 0
                    || (__dataOfCustomList.typeOfCustomList & MASK_FILTER_BRAND) > 0;
            if ((dataOfCustomList.typeOfCustomList & MASK_CHECKBOX_ON) == 0) {
                dataOfCustomList.checkBoxChecked = false;
            } else {
                dataOfCustomList.checkBoxChecked = true;
            }
        }

        // Null after a RESTORE with nothing saved, in which case no screen is started.
        if (dataOfCustomList != null) {
            Intent intent = new Intent(CommonActivity.getCurrentContext(),
                    CustomListActivity.class);
            CommonActivity.getCurrentContext().startActivity(intent);
        }
    }

    public static ObjectOfCustomList findScannedItem() {
        // Always returns null.
        return null;
    }

    public static void itemSelected(ObjectOfCustomList __objectOfCustomList, RowCustomListAdapter __RowCustomListAdapter) {
        // The forwarders below expect dataOfCustomList to be set; when the data has no callback,
        // the event is dropped.
        if (dataOfCustomList.resultOfCustomList != null) {
            dataOfCustomList.resultOfCustomList.itemSelected(__objectOfCustomList, __RowCustomListAdapter);
        }
    }

    //Обробатывает нажатие на кнопку на строке
    public static void buttonOnItemPress(ObjectOfCustomList __objectOfCustomList, RowCustomListAdapter __RowCustomListAdapter) {
        if (dataOfCustomList.resultOfCustomList != null) {
            dataOfCustomList.resultOfCustomList.buttonOnItemPress(__objectOfCustomList, __RowCustomListAdapter);
        }
    }

    public static void clear() {
    }

    public static void buttonContinuePress() {
        if (dataOfCustomList.resultOfCustomList != null) {
            dataOfCustomList.resultOfCustomList.buttonContinuePress();
        }
    }


    public static void buttonBackPress() {
        if (dataOfCustomList.resultOfCustomList != null) {
            dataOfCustomList.resultOfCustomList.buttonBackPress();
        }
    }

    public static void showContinueButton() {
        // The mask is updated first, so a screen created later also shows the button.
        dataOfCustomList.typeOfCustomList = dataOfCustomList.typeOfCustomList | MASK_SHOW_BUTTON_CONTINUE;

        Activity activity = CommonActivity.getCurrentActivity();
        // The live screen is updated only when the current activity's class is exactly
        // CustomListActivity.
        if (activity.getClass() == CustomListActivity.class) {
            CustomListActivity customListActivity = (CustomListActivity) activity;
            customListActivity.showContinueButton();
        }
    }

    //Возвращает текущее значение списка на базе фильтров
    public static List<? extends ObjectOfCustomList> getFiltredListOfObjects() {
        return getFiltredListOfObjects(true);
    }

    /**
     * With __current false, the saved list underneath a filter screen is read. A new list is built
     * only when filters are enabled with at least one selection, or when the checkbox is shown,
     * and each object then decides through checkFilter. Otherwise the stored list itself is
     * returned.
     */
    public static List<? extends ObjectOfCustomList> getFiltredListOfObjects(boolean __current) {
        List<? extends ObjectOfCustomList> listOfObjects;

        DataOfCustomList data;
        if (__current)
            data = dataOfCustomList;
        else
            data = previousDataOfCustomList;


        if ((data.showFilter && data.filter_map != null && data.filter_map.size() > 0)
                || ((data.typeOfCustomList & MASK_SHOW_CHECKBOX) > 0)) {

            List<ObjectOfCustomList> filteredObjects = new ArrayList<ObjectOfCustomList>();

            boolean checkBoxCheked = data.checkBoxChecked;

            for (ObjectOfCustomList currentObjectOfCustomList : data.listOfObjects) {
                if (currentObjectOfCustomList.checkFilter(data.filter_map, checkBoxCheked)) {
                    filteredObjects.add(currentObjectOfCustomList);
                }
            }
            listOfObjects = filteredObjects;
        } else {
            listOfObjects = data.listOfObjects;
        }
        return listOfObjects;
    }

    public static void filterSelected(Object __messageItem, int __type) {
        // The selection goes into the saved data, which is the list underneath a filter screen
        // opened with MASK_SAVE_CURRENT_STATE. A null item removes the filter of that type.
        if (previousDataOfCustomList.filter_map == null) {
            previousDataOfCustomList.filter_map = new HashMap<>();
        }

        if (__messageItem == null)
            previousDataOfCustomList.filter_map.remove(Integer.valueOf(__type));
        else
            previousDataOfCustomList.filter_map.put(__type, __messageItem);
    }

    /**
     * Returns null when there is no data, no map or no entry. A MessageItem is shown by its title
     * and any other value by toString.
     */
    public static String getFilterValueOfType(int __type, boolean __currentData) {
        DataOfCustomList data;
        String message = null;

        if (__currentData) {
            data = dataOfCustomList;
        } else {
            data = previousDataOfCustomList;
        }

        if (data != null && data.filter_map != null) {
            // The stored filter item is shown by its title.
            Object value = data.filter_map.get(__type);
            if (value != null)
                message = value instanceof MessageItem ? ((MessageItem) value).titleOfItem() : value.toString();
        }
        return message;
    }

    //Идентификаторы элементов фильтра из отфильтрованного списка через запятую
    public static String getIdsOfItemFilterFromFiltredList(int __type, boolean __current) {
        Set<Long> setOfId = new HashSet<Long>();

        List<? extends ObjectOfCustomList> filtredList = CustomList
                .getFiltredListOfObjects(__current);

        for (Iterator<? extends ObjectOfCustomList> iter = filtredList
                .iterator(); iter.hasNext(); ) {
            ObjectOfCustomList next = iter.next();
            Long idOfFilterItem = next.getIdForFilterType(__type);
            setOfId.add(idOfFilterItem);
        }

        String result = "";
        boolean first = true;
        for (
                Iterator<Long> iter = setOfId.iterator();
                iter.hasNext(); ) {
            Long idLong = iter.next();
            if (first) {
                first = false;
            } else {
                result += ",";
            }
            result += idLong;
        }
        return result;
    }

    public static Object getFilterObjectOfType(int type) {
        // Reads the saved data's map and returns null when there is no map or no entry.
        return previousDataOfCustomList.filter_map == null ? null : previousDataOfCustomList.filter_map.get(Integer.valueOf(type));
    }
}
