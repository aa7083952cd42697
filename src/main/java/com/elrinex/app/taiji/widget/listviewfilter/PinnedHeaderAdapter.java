/*
 * Feeds a PinnedHeaderListView from two lists shared with the caller. listItems holds every row's
 * text, and listSectionPos holds the indexes of the letter rows, in ascending order as
 * configurePinnedHeader's loop expects. getView picks one of two layouts by that membership. As
 * the scroll listener, onScroll passes the first visible row to the list, which calls back
 * getPinnedHeaderState and configurePinnedHeader to decide and fill the floating header.
 */
package com.elrinex.app.taiji.widget.listviewfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrinex.app.taiji.R;

import java.util.ArrayList;

/**
 * Rows of a letter-sectioned list: the positions in sectionPos are letter rows (section_row_view),
 * the others name rows. Keeps the pinned header of its PinnedHeaderListView in step while
 * scrolling.
 */
public class PinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener, IPinnedHeader {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    private Context mContext;
    private PinnedHeaderListView mListView;
    private ArrayList<String> mListItems;
    private ArrayList<Integer> mListSectionPos;

    public PinnedHeaderAdapter(Context context, PinnedHeaderListView listView, ArrayList<String> listItems, ArrayList<Integer> listSectionPos) {
        mContext = context;
        mListView = listView;
        mListItems = listItems;
        mListSectionPos = listSectionPos;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // contains scans the whole section list on each call.
        return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is chosen only when inflating. Reuse stays correct because
            // getViewTypeCount is 2 and the ListView recycles views by type.
            int layout = getItemViewType(position) == TYPE_SECTION ? R.layout.section_row_view : android.R.layout.simple_list_item_1;
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        // Handles both a layout whose root is the TextView and one that holds a TextView with the
        // text1 id.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(mListItems.get(position));
        return convertView;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // No header is drawn outside the rows or when there are no sections.
        if (position < 0 || position >= getCount() || mListSectionPos.isEmpty()) {
            return PINNED_HEADER_GONE;
        }
        // The next section row pushes the pinned header up.
        if (mListSectionPos.contains(position + 1)) {
            // For example, with sections at 0 and 5, position 4 is pushed up while positions 1 to
            // 3 stay visible.
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        // The header shows the letter of the last section row at or above position.
        String section = "";
        // For example, with sections at 0, 5 and 12 and position 7, the loop takes the letter at
        // 0, then at 5, and stops at 12. A position before the first section leaves "".
        for (int sectionPos : mListSectionPos) {
            if (sectionPos > position) {
                break;
            }
            section = mListItems.get(sectionPos);
        }
        ((TextView) header).setText(section);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Header views added to the list are subtracted so the position indexes this adapter's
        // rows. For example, one header view and firstVisibleItem 3 give row 2.
        mListView.configureHeaderView(firstVisibleItem - mListView.getHeaderViewsCount());
    }
}
