/*
 * Binds ObjectOfCustomList items to rows built in code, one TextView per ColumnData. An optional
 * header row sits at position 0 and an optional photo row after the last item. getCount, getView
 * and getItemByPosition share this layout: the item index is the position minus one when
 * CustomList.dataOfCustomList.showHeader is set. showHeader is read from the shared data on each
 * call, not stored here. updateData replaces the items, columns and photo path together and
 * refreshes the list.
 */
package su.lanleto.maxgroup.supervisor.activities.customList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import su.lanleto.maxgroup.supervisor.R;
import su.lanleto.maxgroup.supervisor.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;

public class RowCustomListAdapter extends BaseAdapter implements View.OnClickListener
{
    /**
     * This is the activity the adapter was made for; the fragment compares it with getActivity to
     * decide whether to build a new adapter.
     */
    Context mContext;
    LayoutInflater mInflater;
    List<ColumnData> mColumnData;
    List<? extends ObjectOfCustomList> mList;
    String pathToPhoto;
    int typeOfCustomList;

    public RowCustomListAdapter(Context __context, LayoutInflater __layoutInflater)
    {
        mContext = __context;
        mInflater = __layoutInflater;
        mList = null;
        if (CustomList.dataOfCustomList != null) {
            typeOfCustomList = CustomList.dataOfCustomList.typeOfCustomList;
        }
    }

    @Override
    public int getCount() {
        // For example, 5 items with a header and a photo give 7 rows: position 0 is the header, 1
        // to 5 are the items and 6 is the photo. A null list gives 0 whatever the flags.
        int result;
        if (mList == null) {
            result = 0;
        } else {
            result = mList.size();
            if (CustomList.dataOfCustomList.showHeader) {
                result++;
            }
            if (pathToPhoto != null) {
                result++;
            }
        }
        return result;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View __convertView, ViewGroup viewGroup) {
        View view;

        // the last row shows the photo when a photo path is set
        if (pathToPhoto != null && position == getCount() - 1) {
            view = __convertView;
            // A recycled view serves as the photo row only if its holder has an imageView; a text
            // row's holder has none, so it is dropped and a photo row is inflated.
            if (view != null) {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                if (viewHolder.imageView == null) {
                    view = null;
                }
            }
            if (view == null) {
                ViewHolder viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.row_custom_list_with_image, null);
                ImageView imageView = view.findViewById(R.id.imageView_of_sku);
                viewHolder.imageView = imageView;
                // The bitmap is loaded only when a photo row is inflated; a recycled photo row
                // keeps the image it already shows.
                Bitmap bitmap = SharedFunctions.getBitmapFromPath(pathToPhoto);
                imageView.setImageBitmap(bitmap);
                view.setTag(viewHolder);
            }
        } else {
            view = __convertView;
            if (view != null) {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                // Likewise, a recycled photo row cannot serve as a text row, so it is discarded.
                if (viewHolder.imageView != null) {
                    view = null;
                }
            }


            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                viewHolder.viewColumnHolderList = new ArrayList<>();
                // Columns are built from mColumnData here, so a recycled text row keeps the column
                // count it was built with.
                LinearLayout rowLayout = new LinearLayout(CommonActivity.getCurrentContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (ColumnData columnData : mColumnData) {
                    ViewColumnHolder viewColumnHolder = new ViewColumnHolder();
                    viewHolder.viewColumnHolderList.add(viewColumnHolder);
                    TextView textView = new TextView(CommonActivity.getCurrentContext());
                    viewColumnHolder.textView = textView;

                    LinearLayout.LayoutParams lp;
                    // A column with a positive width gets that many dp; the others share the
                    // remaining space by their weight.
                    if (columnData.width > 0) {
                        lp = new LinearLayout.LayoutParams(SharedFunctions.dpToPx(columnData.width), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, columnData.weight);
                    }
                    // setMargins and setPadding take pixels, so the 4 margin and the 20 vertical
                    // padding are not scaled by density.
                    lp.setMargins(4, 0, 0, 0);
                    textView.setLayoutParams(lp);
                    rowLayout.addView(textView);
                }

                rowLayout.setPadding(0, 20, 0, 20);

                view = rowLayout;

               view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Stores the position so that onClick can map a clicked child back to its row.
            viewHolder.position = position;

            if (CustomList.dataOfCustomList.showHeader && position == 0) {
                // The header row shows the column titles in dWhite on a dRed background.
                int color = CommonActivity.getCurrentContext().getResources().getColor(R.color.dWhite);

                int index = 0;
                for (ViewColumnHolder viewColumnHolder : viewHolder.viewColumnHolderList) {
                    if (viewColumnHolder.textView != null) {
                        viewColumnHolder.textView.setText(mColumnData.get(index).title);
                        viewColumnHolder.textView.setTextColor(color);
                    }
                    index++;
                }

                color = CommonActivity.getCurrentContext().getResources().getColor(R.color.dRed);

                view.setBackgroundColor(color);
            } else {
                int index;
                if (CustomList.dataOfCustomList.showHeader) {
                    index = position - 1;
                } else {
                    index = position;
                }

                ObjectOfCustomList objectOfCustomList;
                objectOfCustomList = mList.get(index);
                Integer itemColor = objectOfCustomList.colorOfBackground();
                if (itemColor != null) {
                    view.setBackgroundColor(itemColor);
                } else if (position % 2 == 0)
                {
                    int color = CommonActivity.getCurrentContext().getResources().getColor(R.color.dGray);
                    view.setBackgroundColor(color);
                }else
                {
                    int color = CommonActivity.getCurrentContext().getResources().getColor(R.color.dWhite);
                    view.setBackgroundColor(color);
                }

                int color = Color.BLACK;
                int columnIndex = 0;
                for (ViewColumnHolder viewColumnHolder : viewHolder.viewColumnHolderList) {
                    if (viewColumnHolder.textView != null) {
                        // Each TextView gets the item's text for its column index, drawn in black.
                        viewColumnHolder.textView.setText(objectOfCustomList.titleOfItem(columnIndex));
                        viewColumnHolder.textView.setTextColor(color);
                    }
                    columnIndex++;
                }
            }
        }
        return view;
    }

    public ObjectOfCustomList getItemByIndex(int __index)
    {
        // A null list or an index at or past the size gives null, which is how the photo row's
        // position resolves to no item.
        return (mList != null && __index < mList.size()) ? mList.get(__index) : null;
    }

    public ObjectOfCustomList getItemByPosition(int __position) {
        int index;
        if (CustomList.dataOfCustomList.showHeader) {
            index = __position - 1;
        } else {
            index = __position;
        }
        // Under a header, position 0 gives index -1 and so null.
        return index < 0 ? null : getItemByIndex(index);
    }

    public void updateData(List<? extends ObjectOfCustomList> __listOfObjects, List<ColumnData> __columnDatas, String __pathToPhoto)
    {
        // Without column data the rows have no columns.
        mColumnData = __columnDatas != null ? __columnDatas : new ArrayList<ColumnData>();
        // The list is held by reference; getCount and getView read it on each call.
        mList = __listOfObjects;
        pathToPhoto = __pathToPhoto;

        notifyDataSetChanged();
    }


    /**
     * Redraws the rows from the items, columns and photo path already held.
     */
    public void updateData()
    {
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view to be a direct child of a row tagged with a ViewHolder; a click
        // on the header row does nothing.
        View view = (View) v.getParent();
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (CustomList.dataOfCustomList.showHeader && viewHolder.position == 0) {
        } else {
            ObjectOfCustomList item = getItemByPosition(viewHolder.position);
            CustomList.buttonOnItemPress(item, this);
        }
    }

    /**
     * Tag on each row view; imageView is set only for the photo row, and that is how getView tells
     * the two kinds of row apart.
     */
    private static class ViewHolder {
        public ImageView imageView;
        public int position;
        public List<ViewColumnHolder> viewColumnHolderList;
    }

    private static class ViewColumnHolder {
        public TextView     textView;
        public ImageButton  imageButton;
    }

}
