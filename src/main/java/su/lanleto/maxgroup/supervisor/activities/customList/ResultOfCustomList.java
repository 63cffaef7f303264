/*
 * Callbacks for a list screen: selecting an item, a button inside a row, and the continue and back
 * buttons.
 */
package su.lanleto.maxgroup.supervisor.activities.customList;

public interface ResultOfCustomList {
    void itemSelected(ObjectOfCustomList __object, RowCustomListAdapter __adapter);
    void buttonOnItemPress(ObjectOfCustomList __object, RowCustomListAdapter __adapter);
    void buttonContinuePress();
    void buttonBackPress();
}
