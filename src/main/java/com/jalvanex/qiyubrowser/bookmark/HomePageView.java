/*
 * Builds the browser's home panel from the main_ui_2 layout: a weather header, a search box with
 * four hot words, a grid of category links and an expandable list of grouped links. Taps on these
 * go to the controller's home view or to the activity's tab manager. Link data is read from
 * NavigationDao while the view is built. Weather, hot-word and icon settings come from PrefsStore.
 * Weather and hot-word updates arrive as messages on the public handler, a HomeHandler, which
 * writes into the package-visible label fields and hotUrls. One HomeClickHandler serves every tap
 * target and picks the action by view id.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.core.BrowserWindow;
import com.jalvanex.qiyubrowser.core.SearchPanel;
import com.jalvanex.qiyubrowser.database.NavigationDao;
import com.jalvanex.qiyubrowser.entity.CatNavBean;
import com.jalvanex.qiyubrowser.entity.HotUrlBean;
import com.jalvanex.qiyubrowser.entity.TypeNavChildBean;
import com.jalvanex.qiyubrowser.entity.TypeNavGroupBean;
import com.jalvanex.qiyubrowser.panel.BasePanel;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.ImageLoader;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.view.ItemLongClickedPopWindow;
import com.jalvanex.qiyubrowser.view.MenuPopupWindow;
import com.jalvanex.qiyubrowser.view.NoScrollExpandableListView;
import com.jalvanex.qiyubrowser.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class HomePageView extends BasePanel {
    private static final int COLUMN_COUNT = 3;
    /**
     * Bundled category icons are indexed by grid position while "haveSynced" is false, so catList
     * must then hold no more than these 16 entries.
     */
    private final int[] gridIcons = new int[]{R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3, R.drawable.n4, R.drawable.n5,
            R.drawable.n6, R.drawable.n7, R.drawable.n8, R.drawable.n9, R.drawable.n10, R.drawable.n11, R.drawable.n12, R.drawable.n13,
            R.drawable.n14, R.drawable.n15};
    /**
     * Bundled group icons are also indexed by position before sync, so navGroups must then hold no
     * more than these four entries.
     */
    private final int[] groupIcons = new int[]{R.drawable.group_0, R.drawable.group_1, R.drawable.group_2, R.drawable.group_3};
    private NoScrollGridView catGrid;
    private NavExpandableAdapter expandAdapter;
    private NoScrollExpandableListView groupList;
    private List<CatNavBean> catList;
    private List<TypeNavGroupBean> navGroups;
    /**
     * Three levels: group, then row within that group, then the five links of that row.
     * loadNavData builds it, and the expandable adapter and both child listeners read it.
     */
    private List<List<List<TypeNavChildBean>>> navChildren;
    private HomeClickHandler clickHandler;
    private GestureDetector gestureDetector;
    private TouchListener touchListener;
    private MainActivity activity;
    private NavigationDao dataSource;
    private NavChildClickListener childClickListener;
    private NavChildLongClickListener childLongClickListener;
    ScrollView scrollView;
    private RelativeLayout weatherLayout;
    private TextView waitingWeatherText;
    private ImageView weatherIcon;
    private TextView cityText;
    private TextView temperatureText;
    private TextView updateTimeText;
    private TextView weatherText;
    TextView aqiText;
    TextView airQualityText;
    private TextView dateText;
    private TextView lunarText;

    private TextView searchBox;
    private View aboveHotsView;
    private LinearLayout hotsLayout;
    TextView hotWord1;
    TextView hotWord2;
    TextView hotWord3;
    TextView hotWord4;
    /**
     * Hot-word beans in label order: index 0 feeds hotWord1 and index 3 feeds hotWord4.
     * HomeHandler message 3 and the hot-word taps both read it.
     */
    List<HotUrlBean> hotUrls;

    /**
     * Created during construction, so its messages run on the constructing thread's looper.
     * GroupExpandListener also posts through it.
     */
    public Handler handler = new HomeHandler(this);

    /**
     * initViews must run first, because initWeather writes to text views that initViews looks up.
     */
    public HomePageView(Context context, BrowserWindow controller) {
        super(context, controller);
        initViews();
        initWeather();
    }

    private void initViews() {
        // The panel's context must be a MainActivity, or this cast fails. The search and tab
        // actions below depend on it.
        activity = (MainActivity) context;
        dataSource = new NavigationDao(context);
        clickHandler = new HomeClickHandler();
        gestureDetector = new GestureDetector(context, new TouchGestureListener());
        touchListener = new TouchListener();
        childClickListener = new NavChildClickListener();
        childLongClickListener = new NavChildLongClickListener();

        // Every lookup below searches this inflated tree, so the lookups must come after the
        // inflate.
        rootView = inflater.inflate(R.layout.main_ui_2, null);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_mainUI2);
        weatherLayout = (RelativeLayout) rootView.findViewById(R.id.rl_page2_weather);
        waitingWeatherText = (TextView) rootView.findViewById(R.id.tv_page2_waitingWeather);
        weatherIcon = (ImageView) rootView.findViewById(R.id.iv_page2_weatherIcon);
        cityText = (TextView) rootView.findViewById(R.id.tv_page2_city);
        temperatureText = (TextView) rootView.findViewById(R.id.tv_page2_temperature);
        aqiText = (TextView) rootView.findViewById(R.id.tv_page2_aqi);
        airQualityText = (TextView) rootView.findViewById(R.id.tv_page2_airQuality);
        updateTimeText = (TextView) rootView.findViewById(R.id.tv_page2_updateTime);
        weatherText = (TextView) rootView.findViewById(R.id.tv_page2_weather);
        dateText = (TextView) rootView.findViewById(R.id.tv_page2_date);
        lunarText = (TextView) rootView.findViewById(R.id.tv_page2_lunar);

        searchBox = (TextView) rootView.findViewById(R.id.et_page2_search);
        aboveHotsView = rootView.findViewById(R.id.view_page2_aboveHots);
        hotsLayout = (LinearLayout) rootView.findViewById(R.id.ll_page2_hots);
        hotWord1 = (TextView) rootView.findViewById(R.id.tv_page2_hot1);
        hotWord2 = (TextView) rootView.findViewById(R.id.tv_page2_hot2);
        hotWord3 = (TextView) rootView.findViewById(R.id.tv_page2_hot3);
        hotWord4 = (TextView) rootView.findViewById(R.id.tv_page2_hot4);

        catGrid = (NoScrollGridView) rootView.findViewById(R.id.gv_page2);
        groupList = (NoScrollExpandableListView) rootView.findViewById(R.id.elv_page2);
        expandAdapter = new NavExpandableAdapter();

        // Each hot word reads its own "hotUrl1" to "hotUrl4" key until message 3 replaces them.
        hotWord1.setText((String) PrefsStore.getPref(activity, "hotUrl1","NBA"));
        hotWord2.setText((String)PrefsStore.getPref(activity, "hotUrl2","芈月传"));
        hotWord3.setText((String)PrefsStore.getPref(activity, "hotUrl3","李四真人"));
        hotWord4.setText((String)PrefsStore.getPref(activity, "hotUrl4","主要看气质"));

        // Data must be loaded before either adapter is attached, because both take their counts
        // from catList, navGroups and navChildren.
        loadNavData();
        groupList.setAdapter(expandAdapter);
        groupList.setGroupIndicator(null); //去掉默认带的箭头
        groupList.setOnGroupExpandListener(new GroupExpandListener());

        searchBox.setOnClickListener(clickHandler);
        hotWord1.setOnClickListener(clickHandler);
        hotWord2.setOnClickListener(clickHandler);
        hotWord3.setOnClickListener(clickHandler);
        hotWord4.setOnClickListener(clickHandler);
        catGrid.setOnTouchListener(touchListener);
        catGrid.setOnItemClickListener(new CatItemClickListener());
        catGrid.setOnItemLongClickListener(new CatItemLongClickListener());
        catGrid.setAdapter(new CatGridAdapter());
        weatherLayout.setOnClickListener(clickHandler);

        // The "showHot" preference decides whether the hot row shows, and it shows by default.
        setHotVisible((Boolean)PrefsStore.getPref(context, "showHot", true));
    }

    private void loadNavData() {
        catList = dataSource.getCatNavs();
        navGroups = dataSource.getTypeNavGroups();
        navChildren = new ArrayList<>();
        // hotUrls starts empty here. Message 3 and the hot-word taps index it 0 to 3, so it must
        // be filled before either runs.
        hotUrls = new ArrayList<>();

        //先获取所有Child数据，再把它分为navGroups.size组，每组有group.get(i).getChildCount()个list，每个小list有5个数据
        List<TypeNavChildBean> childData = dataSource.getTypeNavChilds();
        // Example: two groups with child counts 2 and 3 take [0,5) and [5,10) for the first group,
        // then [10,15), [15,20) and [20,25) for the second. childData therefore needs at least 5 ×
        // the total child count entries, or subList throws.
        int start = 0;
        int end = 5;
        for (int i = 0; i < navGroups.size(); i++) {
            List<List<TypeNavChildBean>> childs = new ArrayList<>();
            for (int j = 0; j < navGroups.get(i).getChildCount(); j++) {
                // subList returns views backed by childData, not copies, so each row shares
                // storage with the full list.
                childs.add(childData.subList(start, end));
                start = end;
                end += 5;
            }
            navChildren.add(childs);
        }
        startBackgroundLoad();
    }

    private void initWeather() {
        // An empty "city" preference means no weather has been stored, so the waiting text stays
        // up until onWeatherResult(true).
        if (!PrefsStore.getPref(context, "city", "").equals("")) {
            fillWeather();
            waitingWeatherText.setVisibility(View.GONE);
            weatherLayout.setVisibility(View.VISIBLE);
        }
        // Both labels show stored strings and fall back to fixed placeholders when nothing is
        // saved.
        dateText.setText((String) PrefsStore.getPref(context, "weather_date", "1970年1月1日"));
        lunarText.setText((String)PrefsStore.getPref(context, "weather_lunar", "鸡年 十一月廿四"));
    }

    /**
     * HomeHandler calls this for message codes 0 (true) and 1 (false).
     */
    final void onWeatherResult(boolean succeed) {
        if (succeed) {
            fillWeather();
            // isShown is also false while an ancestor is hidden or the view is detached. In that
            // case the two visibility calls just repeat.
            if (!weatherLayout.isShown()) {
                waitingWeatherText.setVisibility(View.GONE);
                weatherLayout.setVisibility(View.VISIBLE);
            }
        } else {
            long now = System.currentTimeMillis();
            long lastShow = (long) PrefsStore.getPref(activity, "showWeatherFail", 0L);
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before widening. With the
            // 0L default, the first failure always toasts. A failure 11 hours after the last toast
            // shows none. One 25 hours after shows a toast and records the new time.
            if (now - lastShow > 24 * 60 * 60 * 1000) {
                //若24小时内未提示过定位失败，则提示
                PrefsStore.putPref(activity, "showWeatherFail", now);
                Toast.makeText(context, "天气更新失败,请确认已授权获取地理位置信息", Toast.LENGTH_SHORT).show();
            }
            // The label changes on every failure, even when the toast is skipped. It stays out of
            // sight if the weather layout was already shown, since the label is GONE then.
            waitingWeatherText.setText("天气更新失败!");
        }
    }

    /**
     * Every value comes from preferences, so whatever stores them must finish before this runs.
     * "aqi" must be stored as an Integer and "weatherIcon" as a drawable id, or the casts fail.
     */
    private void fillWeather() {
        String city = (String) PrefsStore.getPref(context, "city", "");
        String temperature = (String) PrefsStore.getPref(context, "temperature", "");
        String updateTime = (String) PrefsStore.getPref(context, "updateTime", "");
        String weather = (String) PrefsStore.getPref(context, "weather", "");
        int aqi = (Integer) PrefsStore.getPref(context, "aqi", 0);
        String aqiQuality = (String) PrefsStore.getPref(context, "aqiQuality", "优");

        weatherIcon.setImageResource((Integer) PrefsStore.getPref(context, "weatherIcon", -1));
        cityText.setText(city);
        temperatureText.setText(temperature);
        updateTimeText.setText(updateTime);
        weatherText.setText(weather);
        aqiText.setText(aqi + "");
        airQualityText.setText(aqiQuality);
    }

    private void startBackgroundLoad() {
        // Runs a HotKeywordFetcher holding this page on a plain new thread. Anything it changes in
        // views must come back through handler, because views may only be changed on their own
        // thread.
        new Thread(new HotKeywordFetcher(this)).start();
    }

    private class CatGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return catList.size();
        }

        @Override
        public Object getItem(int position) {
            return catList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is recycled through the holder tag, so only a cell's first use inflates the
         * layout and looks up its views.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CatItemHolder holder;
            if (convertView == null) {
                holder = new CatItemHolder();
                convertView = inflater.inflate(R.layout.item_navigation, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_item_navigation);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_navigation);
                convertView.setTag(holder);
            } else {
                holder = (CatItemHolder) convertView.getTag();
            }

            holder.titleView.setText(catList.get(position).getName());
            // Before sync this shows the bundled icon for the position. After sync it loads the
            // bean's image URL through ImageLoader. The flag is read again for each cell.
            if(!(Boolean)(PrefsStore.getPref(context, "haveSynced", false))) {
                holder.iconView.setImageResource(gridIcons[position]);
            } else {
                ImageLoader.displayImage(context, catList.get(position).getImageUrl(), holder.iconView);
            }
            return convertView;
        }

        private class CatItemHolder {
            ImageView iconView;
            TextView titleView;
        }
    }

    private class CatItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A short tap opens the category in the current home view. A long press offers the tab
            // choices instead.
            controller.getHomeView().openUrl(catList.get(position).getUrl());
        }
    }

    private class CatItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            DensityUtil.vibrate(context, 10L);
            ItemLongClickedPopWindow popWindow = new ItemLongClickedPopWindow(context, 2,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindow.showAsDropDown(view, 0, 0);
            TextView openBackground = (TextView) popWindow.getView(R.id.tv_longclick_mainui_openBackground);
            TextView openNew = (TextView) popWindow.getView(R.id.tv_longclick_mainui_openNew);
            openBackground.setOnClickListener(clickHandler);
            openNew.setOnClickListener(clickHandler);

            // Each popup button carries the popup as its default tag, for dismissal, and the URL
            // under a key equal to its own id. HomeClickHandler reads both back.
            openBackground.setTag(popWindow);
            openBackground.setTag(R.id.tv_longclick_mainui_openBackground, catList.get(position).getUrl());
            openNew.setTag(popWindow);
            openNew.setTag(R.id.tv_longclick_mainui_openNew, catList.get(position).getUrl());
            return true;
        }
    }

    private class NavExpandableAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return navGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return navChildren.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return navGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return navChildren.get(groupPosition).get(childPosition);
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
            // A fresh row is inflated on every call, ignoring convertView, so its views are looked
            // up again each time.
            convertView = inflater.inflate(R.layout.item_elv_group, null);
            ImageView icon = (ImageView) convertView.findViewById(R.id.iv_item_group_icon);
            TextView title = (TextView) convertView.findViewById(R.id.tv_item_group_title);
            ImageView arrow = (ImageView) convertView.findViewById(R.id.iv_item_group_arrow);
            title.setText(navGroups.get(groupPosition).getName());
            if(!(Boolean)(PrefsStore.getPref(context, "haveSynced", false))) {
                icon.setImageResource(groupIcons[groupPosition]);
            } else {
                ImageLoader.displayImage(context, navGroups.get(groupPosition).getImageUrl(), icon);
            }
            // The arrow follows the expansion state here because initViews removed the list's
            // default indicator.
            if (isExpanded) {
                arrow.setImageResource(R.drawable.arrow_up);
            } else {
                arrow.setImageResource(R.drawable.arrow_down);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(R.layout.item_elv_child, null);
            // loadNavData always cuts five-entry slices, so get(i) for slots 0 to 4 stays in
            // range.
            TextView[] childViews = new TextView[5];
            childViews[0] = (TextView) convertView.findViewById(R.id.tv_item_child_url1);
            childViews[1] = (TextView) convertView.findViewById(R.id.tv_item_child_url2);
            childViews[2] = (TextView) convertView.findViewById(R.id.tv_item_child_url3);
            childViews[3] = (TextView) convertView.findViewById(R.id.tv_item_child_url4);
            childViews[4] = (TextView) convertView.findViewById(R.id.tv_item_child_url5);

            for (int i = 0; i < childViews.length; i++) {
                childViews[i].setText(navChildren.get(groupPosition).get(childPosition).get(i).getName());
                // The three position tags let the single shared click and long-click listeners
                // find the bean. For example, group 1, row 2, slot 4 resolves to
                // navChildren.get(1).get(2).get(4).
                childViews[i].setTag(R.id.groupPositon, groupPosition);
                childViews[i].setTag(R.id.childPositon, childPosition);
                childViews[i].setTag(R.id.urlPositon, i);
                childViews[i].setOnClickListener(childClickListener);
                childViews[i].setOnLongClickListener(childLongClickListener);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
        /**
         * Gives code that holds this listener a way to reach the page.
         */
        final HomePageView owner = HomePageView.this;

        @Override
        public void onGroupExpand(int groupPosition) {
            // Posting defers ScrollToBottomTask to a later turn of the handler's queue, after the
            // expand call has returned.
            handler.post(new ScrollToBottomTask(this));
        }
    }

    private class NavChildClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tags were stored as boxed Integers in getChildView and are unboxed here.
            int groupPositon = (int) v.getTag(R.id.groupPositon);
            int childPositon = (int) v.getTag(R.id.childPositon);
            int urlPositon = (int) v.getTag(R.id.urlPositon);
            TypeNavChildBean child = navChildren.get(groupPositon).get(childPositon).get(urlPositon);
            controller.getHomeView().openUrl(child.getUrl());
        }
    }

    class NavChildLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            int groupPositon = (int) v.getTag(R.id.groupPositon);
            int childPositon = (int) v.getTag(R.id.childPositon);
            int urlPositon = (int) v.getTag(R.id.urlPositon);
            DensityUtil.vibrate(context, 10L);

            ItemLongClickedPopWindow popWindow = new ItemLongClickedPopWindow(context, 2,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup drops 5 dp upward from the link's bottom edge, converted to pixels for the
            // device density.
            popWindow.showAsDropDown(v, 0, -DensityUtil.dip2px(context, 5.0F));
            TextView openBackground = (TextView) popWindow.getView(R.id.tv_longclick_mainui_openBackground);
            TextView openNew = (TextView) popWindow.getView(R.id.tv_longclick_mainui_openNew);
            openBackground.setOnClickListener(clickHandler);
            openNew.setOnClickListener(clickHandler);

            openBackground.setTag(popWindow);
            // This uses the same tag scheme as the grid popup, with the URL taken from the three
            // position tags.
            openBackground.setTag(R.id.tv_longclick_mainui_openBackground, navChildren.get(groupPositon).get(childPositon).get(urlPositon).getUrl());
            openNew.setTag(popWindow);
            openNew.setTag(R.id.tv_longclick_mainui_openNew, navChildren.get(groupPositon).get(childPositon).get(urlPositon).getUrl());
            // Consumed, so the link's click does not also run when the finger lifts.
            return true;
        }
    }

    // Last long-press position on the grid
    private static class TouchPoint {
        /**
         * These fields are static, so every HomePageView instance shares and overwrites the same
         * pair.
         */
        static int touchX;
        static int touchY;
    }

    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            // Coordinates are relative to the grid the events came from, truncated to whole
            // pixels.
            TouchPoint.touchX = (int) e.getX();
            TouchPoint.touchY = (int) e.getY();
        }
    }

    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns the detector's result. When the detector reports an event as handled, the
            // grid skips its own touch handling for that event.
            return gestureDetector.onTouchEvent(event);
        }
    }

    public void setHotVisible(boolean visible) {
        // Exactly one of the hot row and the spacer above it is visible at any time.
        int v = visible ? View.VISIBLE : View.GONE;
        hotsLayout.setVisibility(v);
        aboveHotsView.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    /**
     * While false, every hot-word tap searches its label text. When true and the bean's URL is
     * non-empty, that URL opens instead.
     */
    boolean useHotUrl = false;
    private class HomeClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_page2_weather:
                    // Only a visible header builds a search made of the displayed city name
                    // followed by the weather word.
                    if (view.getVisibility() == View.VISIBLE) {
                        String city = cityText.getText().toString();
                        String url = "https://m.baidu.com/s?from=1013774b&word=" + city + "天气";
                        controller.getHomeView().openUrl(url);
                    }
                    break;
                case R.id.et_page2_search:
                    // The search panel is created once on the activity and reused, and its input
                    // is cleared on every open.
                    if (activity.searchHelper == null) {
                        activity.searchHelper = new SearchPanel(activity);
                    }
                    activity.searchHelper.setInputText("");
                    // Any open menu popup and the tab popup are closed before the search panel
                    // shows.
                    if (MenuPopupWindow.isMenuShow) {
                        MenuPopupWindow.getInstance(activity).dismisMenuPopup();
                    }
                    activity.getTabManager().hidePopup();
                    activity.searchHelper.show();
                    break;
                case R.id.tv_page2_hot1:
                    // A switch shares one block, so url declared here stays in scope for the later
                    // cases, and each of them assigns it before use.
                    String url = "https://m.baidu.com/s?from=1013774b&word=" + (((TextView) view).getText().toString());
                    // Falls back to searching the label text when useHotUrl is off or the bean's
                    // URL is null or empty.
                    if(!useHotUrl || hotUrls.get(0).getUrl() == null || hotUrls.get(0).getUrl().length() == 0) {
                        url = "https://m.baidu.com/s?from=1013774b&word=" + (((TextView) view).getText().toString());
                    } else {
                        url = hotUrls.get(0).getUrl();
                    }
                    controller.getHomeView().openUrl(url);
                    break;
                case R.id.tv_page2_hot2:
                    if(!useHotUrl || hotUrls.get(1).getUrl() == null || hotUrls.get(1).getUrl().length() == 0) {
                        url = "https://m.baidu.com/s?from=1013774b&word=" + (((TextView) view).getText().toString());
                    } else {
                        url = hotUrls.get(1).getUrl();
                    }
                    controller.getHomeView().openUrl(url);
                    break;
                case R.id.tv_page2_hot3:
                    if(!useHotUrl || hotUrls.get(2).getUrl() == null || hotUrls.get(2).getUrl().length() == 0) {
                        url = "https://m.baidu.com/s?from=1013774b&word=" + (((TextView) view).getText().toString());
                    } else {
                        url = hotUrls.get(2).getUrl();
                    }
                    controller.getHomeView().openUrl(url);
                    break;
                case R.id.tv_page2_hot4:
                    if(!useHotUrl || hotUrls.get(3).getUrl() == null || hotUrls.get(3).getUrl().length() == 0) {
                        url = "https://m.baidu.com/s?from=1013774b&word=" + (((TextView) view).getText().toString());
                    } else {
                        url = hotUrls.get(3).getUrl();
                    }
                    controller.getHomeView().openUrl(url);
                    break;
                // Opens the tagged URL through addTabFromLink with true, then dismisses the popup
                // stored as the button's default tag.
                case R.id.tv_longclick_mainui_openBackground:
                    ((MainActivity) context).getTabManager().addTabFromLink((String) view.getTag(R.id.tv_longclick_mainui_openBackground), true);
                    ((ItemLongClickedPopWindow) view.getTag()).dismiss();
                    break;
                // Opens the tagged URL with addTab, then dismisses the popup the same way.
                case R.id.tv_longclick_mainui_openNew:
                    ((MainActivity) context).getTabManager().addTab((String) view.getTag(R.id.tv_longclick_mainui_openNew));
                    ((ItemLongClickedPopWindow) view.getTag()).dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
