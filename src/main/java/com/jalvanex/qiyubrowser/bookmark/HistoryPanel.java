/*
 * Shows the browsing history read from BookmarkHistoryDao as an expandable list with three fixed
 * groups, split by how each record's date compares with the start of the local day. loadHistory
 * fills the groups list, which the nested HistoryExpandableAdapter reads for counts and rows.
 * Calling the adapter's notifyDataSetChanged reloads and regroups before the list redraws. An
 * empty group still shows one placeholder row, marked through the shared groupEmpty flags. Tapping
 * a real entry opens its URL in the main browser tab and closes the hosting activity, and
 * long-pressing an entry offers a single delete menu item.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.BookmarkHistoryActivity;
import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;
import com.jalvanex.qiyubrowser.entity.HistoryBean;
import com.jalvanex.qiyubrowser.panel.BasePanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * ExpandableListView实现的历史记录页面。
 */
public class HistoryPanel extends BasePanel {

    /**
     * Hosting activity; the constructor casts the context to it, so the panel can only be built
     * from a BookmarkHistoryActivity.
     */
    private BookmarkHistoryActivity activity;

    private BookmarkHistoryDao historyStore;
    private List<HistoryBean> histories;

    private ExpandableListView listView;
    public HistoryExpandableAdapter adapter;
    private LinearLayout emptyView;

    /**
     * Holds three lists after loadHistory, indexed like groupTitles: today, yesterday, then
     * everything older.
     */
    private List<List<HistoryBean>> groups;
    private final String[] groupTitles = {"今天", "昨天", "两天前"};
    /**
     * Per-group flag written by getChildrenCount and read by getChildView to choose between an
     * entry row and the placeholder row.
     */
    private boolean[] groupEmpty = {true, true, true};

    public HistoryPanel(Context context) {
        super(context);
        activity = (BookmarkHistoryActivity) context;
        // History must be loaded before initViews, because setting the adapter makes the list
        // query groups at once.
        loadHistory();
        initViews();
    }

    //loading history records from db.
    private void loadHistory() {
        // A new DAO is created on every reload, and the whole history list is fetched again.
        historyStore = new BookmarkHistoryDao(context);
        histories = historyStore.getHistory();

        groups = new ArrayList<>();
        //today, start of the current day in the device's time zone
        Date date = new Date();
        // Subtracting the local remainder leaves the epoch ms of the most recent local midnight.
        // For example, at 00:30 local time the sum is 30 minutes past a whole day, so todayStart
        // is 30 minutes earlier.
        long todayStart = date.getTime() - (date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) % DateUtils.DAY_IN_MILLIS;

        List<HistoryBean> todayList = new ArrayList<>();
        List<HistoryBean> yesterdayList = new ArrayList<>();
        List<HistoryBean> earlierList = new ArrayList<>();

        for (HistoryBean historyBean : histories) {
            long aDate = historyBean.date;
            // Records at or after local midnight go to today, including any timestamp later than
            // now.
            if (todayStart <= aDate) {
                todayList.add(historyBean);
            } else if (todayStart - aDate < 1000 * 60 * 60 * 24) {
                yesterdayList.add(historyBean);
            } else {
                earlierList.add(historyBean);
            }
        }
        // Insertion order fixes the group index that groupTitles, groupEmpty and expandGroup(0)
        // rely on.
        groups.add(todayList);
        groups.add(yesterdayList);
        groups.add(earlierList);
    }

    //create listview and adapter instance.
    private void initViews() {
        rootView = View.inflate(context, R.layout.history_listview, null);
        adapter = new HistoryExpandableAdapter();
        listView = (ExpandableListView) rootView.findViewById(R.id.lv_history);
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_history_empty);
        // Removes the default expand indicator; getGroupView draws its own up or down arrow
        // instead.
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(new ChildClickListener());
        listView.setOnCreateContextMenuListener(new ContextMenuListener());
        listView.setAdapter(adapter);
        // Only the today group starts expanded.
        listView.expandGroup(0);
    }

    public class HistoryExpandableAdapter extends BaseExpandableListAdapter {
        private HistoryExpandableAdapter() {}

        @Override
        public int getGroupCount() {
            // The group count stays at three, even when every group is empty.
            return groupTitles.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int childCount;
            // An empty group reports one child so it can show a placeholder row; getChildView
            // depends on this call having set the flag for that group first.
            if (groups.get(groupPosition).size() != 0) {
                groupEmpty[groupPosition] = false;
                childCount = groups.get(groupPosition).size();
            } else {
                groupEmpty[groupPosition] = true;
                childCount = 1;
            }

            return childCount;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, and convertView is not reused.
            View view = inflater.inflate(R.layout.item_elv_history_group, null);
            TextView titleView = (TextView) view.findViewById(R.id.tv_item_history_group_title);
            ImageView arrowView = (ImageView) view.findViewById(R.id.iv_item_history_group_arrow);
            titleView.setText(groupTitles[groupPosition]);
            if (isExpanded) {
                arrowView.setImageResource(R.drawable.arrow_up);
            } else {
                arrowView.setImageResource(R.drawable.arrow_down);
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view;
            // The flag set in getChildrenCount decides which row layout is used.
            if (!groupEmpty[groupPosition]) {
                view = inflater.inflate(R.layout.item_history, null);
                TextView titleView = (TextView) view.findViewById(R.id.tv_item_history_title);
                TextView urlView = (TextView) view.findViewById(R.id.tv_item_history_url);
                // Entries with a null or empty title show the URL in the title line, so both lines
                // then read the same.
                if (groups.get(groupPosition).get(childPosition).getTitle() == null
                        || groups.get(groupPosition).get(childPosition).getTitle().length() == 0) {
                    titleView.setText(groups.get(groupPosition).get(childPosition).getUrl());
                } else {
                    titleView.setText(groups.get(groupPosition).get(childPosition).getTitle());
                }
                urlView.setText(groups.get(groupPosition).get(childPosition).getUrl());
            } else {
                view = inflater.inflate(R.layout.item_elv_history_empty, null);
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            // Regrouping must happen before the superclass call, because the list re-reads counts
            // and rows from groups as soon as it is notified.
            loadHistory();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Flat, ungrouped adapter over histories that reuses rows through a view holder kept in each
     * row's tag.
     */
    private class HistoryListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return histories.size();
        }

        @Override
        public Object getItem(int position) {
            return histories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryViewHolder holder;

            if (convertView == null) {
                holder = new HistoryViewHolder();
                convertView = inflater.inflate(R.layout.item_history, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_history_title);
                holder.urlView = (TextView) convertView.findViewById(R.id.tv_item_history_url);
                convertView.setTag(holder);
            } else {
                holder = (HistoryViewHolder) convertView.getTag();
            }

            // Unlike the expandable adapter, a missing title is shown as is, with no URL fallback.
            holder.titleView.setText(histories.get(position).getTitle());
            holder.urlView.setText(histories.get(position).getUrl());

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Refetches the flat list and reveals emptyView when there is no history; nothing here
            // hides it again.
            histories = historyStore.getHistory();
            if (histories.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            super.notifyDataSetChanged();
        }

        private class HistoryViewHolder {
            TextView titleView;
            TextView urlView;
        }
    }

    private class ChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The guard skips the placeholder row of an empty group, whose position 0 is not below
            // size 0.
            if (childPosition < groups.get(groupPosition).size()) {
                // Loads the URL into the home view of the main activity's current tab, then
                // finishes this activity so the user returns to the browser.
                MainActivity.instance.getCurrentTab().getHomeView().openUrl(groups.get(groupPosition).get(childPosition).getUrl());
                activity.finish();
            }
            // Returning false reports the click as not consumed.
            return false;
        }
    }

    private class ContextMenuListener implements View.OnCreateContextMenuListener {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
            // Decodes whether the long-pressed row is a group header or a child; only children get
            // a menu.
            int type = ExpandableListView.getPackedPositionType(info.packedPosition);

            if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                // Adds the delete item with group id 1, item id 0 and order 0; a placeholder row
                // is also a child, so it gets this item too.
                menu.add(1, 0, 0, "删除");
            }
        }
    }
}
