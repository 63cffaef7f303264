/*
 * Screen that shows whatever CustomList.dataOfCustomList holds when it is created: the title comes
 * from that data, and the rows are drawn by a CustomListFragment kept under the tag "customlist".
 * When the data enables filters, the menu offers a filter action. That action builds one row per
 * enabled filter type and opens the rows as a new list with MASK_SAVE_CURRENT_STATE, so Continue
 * restores the list underneath. Back presses start the configured back activity and then call the
 * data's back callback.
 */
package su.lanleto.maxgroup.supervisor.activities.customList;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;
import su.lanleto.maxgroup.supervisor.activities.progress.CommonProgress;

public class CustomListActivity extends CommonActivity {
	private CustomListFragment mFragment;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_list);
		// Looks the fragment up by tag first, so a fragment restored after recreation is not added
		// a second time.
		mFragment = (CustomListFragment)getFragmentManager().findFragmentByTag("customlist");
		
		//Для активити устанавливаем заголовок
        if (CustomList.dataOfCustomList != null){
            String title = CustomList.dataOfCustomList.title;
            setTitle(title);
        }else {
            setTitle("-------");
        }

        //Если фрагмент ещё не добавлен
		if (mFragment == null)
		{
			mFragment = new CustomListFragment();
            getFragmentManager().beginTransaction().add(R.id.container, mFragment, "customlist").commit();
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		//Правила для меню	
		if (CustomList.dataOfCustomList != null && CustomList.dataOfCustomList.showFilter){
			getMenuInflater().inflate(R.menu.filter, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle presses on the action bar items
		boolean success;
		if (item.getItemId() == R.id.action_filter) {
			showFilter();
			success = true;
		} else {
			success = super.onOptionsItemSelected(item);
		}
		return success;
	}

	private void showFilter(){
		if (CustomList.dataOfCustomList != null){
			//Заполняем данными
			List<ItemOfCustomList> listOfItems = new ArrayList<ItemOfCustomList>();

			// Each enabled filter bit gives one row in the fixed order category, brand, flavour,
			// size. The current selection is read from the current data before it is saved, and
			// type holds the mask so later lookups use the same key.
			if ( (CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_FILTER_CATEGORY) > 0 ){
                ItemOfCustomList itemOfCustomList = new ItemOfCustomList();
				itemOfCustomList.title = "Категория";
				itemOfCustomList.secondColumnValue = CustomList.getFilterValueOfType(CustomList.MASK_FILTER_CATEGORY, true);
				itemOfCustomList.type = CustomList.MASK_FILTER_CATEGORY;
				listOfItems.add(itemOfCustomList);
			}

			if ( (CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_FILTER_BRAND) > 0 ){
                ItemOfCustomList itemOfCustomList = new ItemOfCustomList();
				itemOfCustomList.title = "Бренд";
				itemOfCustomList.secondColumnValue = CustomList.getFilterValueOfType(CustomList.MASK_FILTER_BRAND, true);
				itemOfCustomList.type = CustomList.MASK_FILTER_BRAND;
				listOfItems.add(itemOfCustomList);
			}
			
			if ( (CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_FILTER_FLAVOUR) > 0 ){
                ItemOfCustomList itemOfCustomList = new ItemOfCustomList();
				itemOfCustomList.title = "Вкус";
				itemOfCustomList.secondColumnValue = CustomList.getFilterValueOfType(CustomList.MASK_FILTER_FLAVOUR, true);
				itemOfCustomList.type = CustomList.MASK_FILTER_FLAVOUR;
				listOfItems.add(itemOfCustomList);
			}
			
			if ( (CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_FILTER_SIZE) > 0 ){
                ItemOfCustomList itemOfCustomList = new ItemOfCustomList();
				itemOfCustomList.title = "Размер";
				itemOfCustomList.secondColumnValue = CustomList.getFilterValueOfType(CustomList.MASK_FILTER_SIZE, true);
				itemOfCustomList.type = CustomList.MASK_FILTER_SIZE;
				listOfItems.add(itemOfCustomList);
			}


			// No column names, so the filter rows get one untitled column and no header. The save
			// flag moves the viewed list into the saved slot, and the filter rows become current.
			CustomList.show(null, CustomList.MASK_SAVE_CURRENT_STATE | CustomList.MASK_SHOW_BUTTON_CONTINUE , "Фильтр", null, listOfItems, null, new ResultOfCustomList() {
				@Override
				public void itemSelected(ObjectOfCustomList __item, RowCustomListAdapter __RowCustomListAdapter) {
					showListForFilter((ItemOfCustomList)__item);
				}

                @Override
                public void buttonOnItemPress(ObjectOfCustomList objectOfCustomList, RowCustomListAdapter rowCustomListAdapter) {
                }

                @Override
				public void buttonContinuePress() {
					// возврат с прошлого окна
					CustomList.show(null, CustomList.MASK_RESTORE_SAVED_STATE, null, null, null, null, null);
				}
				@Override
				public void buttonBackPress() {
				}
			});
			}
	}

	private void showListForFilter(ItemOfCustomList __item){
	}
	
	//Обновленение подсказок
	private void updateContentOfFilter(){
		// Fills each row from the saved list's selections while the filter rows are current; the
		// cast requires every current object to be an ItemOfCustomList.
		for (ObjectOfCustomList objectOfCustomList : CustomList.dataOfCustomList.listOfObjects) {
			ItemOfCustomList itemOfCustomList = (ItemOfCustomList)objectOfCustomList;
			itemOfCustomList.secondColumnValue = CustomList.getFilterValueOfType(itemOfCustomList.type, false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mFragment != null){
			// The fragment is asked for a scanned item on each resume.
			mFragment.findScannedItem();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Nothing happens while there is no data or CommonProgress.lockScreen() returns true.
		// super.onBackPressed is never called, so leaving this screen depends on the started
		// activity or the callback.
		if (CustomList.dataOfCustomList != null && !CommonProgress.lockScreen()) {
			if (CustomList.dataOfCustomList.activityClassForBack != null){
				Intent intent = new Intent(this, CustomList.dataOfCustomList.activityClassForBack);
				startActivity(intent);
			}		
			//Выполним завершающее действие
			CustomList.buttonBackPress();
		}
	}

	public void showContinueButton() {
		// mFragment is assigned in onCreate, so this must not be called before then.
		mFragment.showContinueButton();
	}
	
}
