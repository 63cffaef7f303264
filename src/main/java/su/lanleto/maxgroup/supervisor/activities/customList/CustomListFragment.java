/*
 * Shows the shared CustomList.dataOfCustomList as a table in a retained fragment. It chooses
 * between a horizontally scrolled list of fixed total width and a full-width list. onCreateView
 * builds or reuses the view and the RowCustomListAdapter, then updateData binds the filtered
 * objects and sets the checkbox, scanner and continue buttons from the typeOfCustomList bit flags.
 * Row taps, checkbox changes, the continue button and scan confirmations go to static CustomList
 * methods, so the state read and written here lives in CustomList. updateData needs mRootView to
 * be inflated first.
 */
package su.lanleto.maxgroup.supervisor.activities.customList;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.supervisor.message.Message;
import su.lanleto.maxgroup.supervisor.message.MessageResponse;

/**
 * Handles taps on whichever list is active; updateData moves this listener from the old list to
 * the new one.
 */
public class CustomListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * One adapter serves both lists; it survives view rebuilds and is replaced only when its
     * context is no longer the current activity.
     */
    RowCustomListAdapter mRowCustomListAdapter;
    Button mScannerButton;
    Button mContinueButton;
    ListView mScrolledListView;
    ListView mFullWidthListView;
    /**
     * The list in use, either mScrolledListView or mFullWidthListView; it is null until the first
     * updateData.
     */
    ListView mListView;
    CheckBox mCheckBox;
    TextView mTextView;
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mRootView and the adapter through configuration changes.
        // onCreateView reuses them only while they belong to the current activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained fragment gives back its earlier view instead of inflating a new one, unless
        // that view was built with an earlier activity. Only the data is refreshed.
        if (mRootView != null && mRootView.getContext() == getActivity()) {
            updateData();
            return mRootView;
        }

        View v = mRootView = inflater.inflate(R.layout.fragment_custom_list, container, false);
        mScannerButton = v.findViewById(R.id.button_scanner);
        mScannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mContinueButton = v.findViewById(R.id.button_continue);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomList.buttonContinuePress();
            }
        });
        mScrolledListView = v.findViewById(R.id.customList_listView);
        mFullWidthListView = v.findViewById(R.id.customList_listView2);
        // The adapter is created again only when the activity has changed.
        if (mRowCustomListAdapter == null || mRowCustomListAdapter.mContext != getActivity()) {
            mRowCustomListAdapter = new RowCustomListAdapter(getActivity(), getActivity().getLayoutInflater());
        }
        mCheckBox = v.findViewById(R.id.checkBox);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is stored in the shared data before CustomList.updateByCrutch
                // runs, so anything that reads checkBoxChecked during that call sees the new
                // value.
                CustomList.dataOfCustomList.checkBoxChecked = mCheckBox.isChecked();

                CustomList.updateByCrutch();

            }
        });
        mTextView = (TextView) v.findViewById(R.id.message);
        // Data is bound only after every view field above is assigned, because updateData uses all
        // of them.
        updateData();

        return v;
    }

    public void updateData() {
        if (null != CustomList.dataOfCustomList) {
            // The scroll view is shown only when the fixed-width scrolled list is chosen below.
            HorizontalScrollView horizontalScrollView = mRootView.findViewById(R.id.scrollview);
            // Detaches the previously active list, so that only the list chosen below holds the
            // adapter and the click listener.
            if (null != mListView) {
                mListView.setOnItemClickListener(null);
                mListView.setAdapter(null);
            }

            if (null != CustomList.dataOfCustomList.columnDatas) {
                // total width of all columns in dp, or -1 if any column has no fixed width
                int fixed_width = 0;
                for (ColumnData columnData : CustomList.dataOfCustomList.columnDatas) {
                    // Once a column has no positive width, the total stays -1, because the first
                    // test then fails for every later column. For example, widths 100 and 80 give
                    // 180, while 100, 0 and 80 give -1.
                    if (-1 != fixed_width && columnData.width > 0) {
                        fixed_width += columnData.width;
                    } else {
                        fixed_width = -1;
                    }
                }

                if (-1 != fixed_width) {
                    // Adds 4 dp to the column sum, so 180 becomes 184 dp, converted to pixels for
                    // the list width. An empty column list leaves the sum at 0 and gives 4 dp.
                    fixed_width += 4;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SharedFunctions.dpToPx(fixed_width), ViewGroup.LayoutParams.MATCH_PARENT);
                    horizontalScrollView.setVisibility(View.VISIBLE);
                    mFullWidthListView.setVisibility(View.GONE);
                    mListView = mScrolledListView;
                    mListView.setLayoutParams(lp);
                } else {
                    mFullWidthListView.setVisibility(View.VISIBLE);
                    horizontalScrollView.setVisibility(View.GONE);
                    mListView = mFullWidthListView;
                }
            } else {
                // Without column data the plain full-width list is used.
                mFullWidthListView.setVisibility(View.VISIBLE);
                horizontalScrollView.setVisibility(View.GONE);
                mListView = mFullWidthListView;
            }
            mListView.setOnItemClickListener(this);
            mListView.setAdapter(mRowCustomListAdapter);
            // The adapter shows the filtered list, not listOfObjects, and the first-line selection
            // below picks from it too.
            List<? extends ObjectOfCustomList> filteredList = CustomList.getFiltredListOfObjects();
            mRowCustomListAdapter.updateData(filteredList, CustomList.dataOfCustomList.columnDatas, CustomList.dataOfCustomList.pathToPhoto);

            // This step only hides the checkbox; a null titleOfCheckbox keeps the text from the
            // layout.
            if (0 == (CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_SHOW_CHECKBOX)) {
                mCheckBox.setVisibility(View.GONE);
            } else if (CustomList.dataOfCustomList.titleOfCheckbox != null) {
                mCheckBox.setText(CustomList.dataOfCustomList.titleOfCheckbox);
            }
            mCheckBox.setChecked(CustomList.dataOfCustomList.checkBoxChecked);

            if (0 == (CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_SHOW_BUTTON_SCANNER)) {
                mScannerButton.setVisibility(View.GONE);
            }
            if (0 == (CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_SHOW_BUTTON_CONTINUE)) {
                mContinueButton.setVisibility(View.GONE);
            } else {
                if (CustomList.dataOfCustomList.nameOfContinueButton != null) {
                    mContinueButton.setText(CustomList.dataOfCustomList.nameOfContinueButton);
                }
            }

            // Selects the first item automatically on first show.
            if (CustomList.dataOfCustomList.firstShow && (CustomList.dataOfCustomList.typeOfCustomList & CustomList.MASK_SET_ACTIVE_FIRST_LINE) > 0) {
                // firstShow is cleared before the size check, so an empty filtered list also uses
                // up the automatic selection.
                CustomList.dataOfCustomList.firstShow = false;
                if (filteredList.size() > 0) {
                    ObjectOfCustomList objectOfCustomList = filteredList.get(0);
                    CustomList.itemSelected(objectOfCustomList, mRowCustomListAdapter);
                }
            }

            // Emptiness is judged on the full listOfObjects, not the filtered list. A null or
            // empty list makes the list invisible and shows the message, with a fixed text when
            // messageForEmptyList is null.
            if (CustomList.dataOfCustomList.listOfObjects == null || CustomList.dataOfCustomList.listOfObjects.size() == 0) {
                mListView.setVisibility(View.INVISIBLE);
                mTextView.setVisibility(View.VISIBLE);
                if (CustomList.dataOfCustomList.messageForEmptyList != null) {
                    mTextView.setText(CustomList.dataOfCustomList.messageForEmptyList);
                } else {
                    mTextView.setText("Нет записей");
                }
            } else {
                mListView.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Asks CustomList for the item matching the scan. If one is found, a yes/no dialog shows its
     * column-0 title, and the response callback selects it through CustomList.itemSelected.
     * Nothing happens when no item matches.
     */
    public void findScannedItem() {
        final ObjectOfCustomList scannedItem = CustomList.findScannedItem();
        if (scannedItem != null) {
            Message.showYesAndNo("Результат сканирования: " + scannedItem.titleOfItem(0) + ". Выбрать?", new MessageResponse() {
                @Override
                public void buttonPress(String __EditText) {
                    CustomList.itemSelected(scannedItem, mRowCustomListAdapter);
                }
            }, null);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Maps the position to an object while skipping the header. Take a header and 3 items plus
        // a photo: position 0 and the photo row at position 4 both give null and are ignored,
        // while position 2 gives item 1.
        ObjectOfCustomList objectOfCustomList = mRowCustomListAdapter.getItemByPosition(position);
        if (objectOfCustomList != null) {
            CustomList.itemSelected(objectOfCustomList, mRowCustomListAdapter);
        }

    }

    /**
     * Undoes the hiding that updateData applies when MASK_SHOW_BUTTON_CONTINUE is clear.
     */
    public void showContinueButton() {
        mContinueButton.setVisibility(View.VISIBLE);
    }
}
