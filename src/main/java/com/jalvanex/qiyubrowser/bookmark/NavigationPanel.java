/*
 * Manages the speed-dial grid: custom navigation entries are loaded from NavigationDao and shown
 * in a four-column RecyclerView whose items can be dragged in any direction but not swiped. New
 * entries come from an add dialog, get a color tag resolved from the URL's host, and are saved by
 * rewriting the whole list in the database. The tag lookup first checks a process-wide map built
 * once from a bundled JSON asset, then colors stored per domain in the database. If both miss, it
 * picks a random color and stores it for that domain.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.adapter.NavigationAdapter;
import com.jalvanex.qiyubrowser.core.BrowserWindow;
import com.jalvanex.qiyubrowser.database.NavigationDao;
import com.jalvanex.qiyubrowser.entity.CustomNavigationBean;
import com.jalvanex.qiyubrowser.entity.DefaultSpeeddialIconBean;
import com.jalvanex.qiyubrowser.panel.BasePanel;
import com.jalvanex.qiyubrowser.util.AlertDialogHandler;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class NavigationPanel extends BasePanel {

    /**
     * The init path casts the context to this type, so the panel needs a MainActivity host.
     */
    MainActivity activity;
    NavigationDao navigationStore;

    List<CustomNavigationBean> navigations;
    private static HashMap<String, String> iconDomainMap = null;

    private RecyclerView recyclerView;
    public NavigationAdapter adapter;

    /**
     * Drag flags cover all four directions and the swipe flags are 0, so items can only be
     * reordered.
     */
    private ItemTouchHelper.Callback touchCallback = new NavigationDragCallback(this, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);

    public NavigationPanel(Context context, BrowserWindow currentTab) {
        super(context, currentTab);
        init();
    }

    private void init() {
        activity = (MainActivity) context;
        navigationStore = new NavigationDao(context);

        // Loading comes first because the adapter is built around the loaded list.
        loadNavigations();
        adapter = new NavigationAdapter(context, navigations);

        rootView = inflater.inflate(R.layout.main_ui_1, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_page1);

        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Five dp of spacing, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new NavigationAdapter.SpacingDecoration(DensityUtil.dip2px(context, 5.0F)));

        adapter.setClickListener(new NavigationClickListener(this));
        adapter.setEditListener(new NavigationDeleteListener(this));

        // The drag helper is attached before the adapter is set.
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void loadNavigations() {
        navigations = navigationStore.getCustomNavigations();
    }

    public void showAddDialog() {
        View view = inflater.inflate(R.layout.alertdialog_addnavigation, null);
        AlertDialog dialog;

        final EditText titleInputView = (EditText) view.findViewById(R.id.et_dialog_addTitle);
        final EditText urlInputView = (EditText) view.findViewById(R.id.et_dialog_addUrl);

        dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle("添加快捷导航")
                .setView(view)
                .setPositiveButton("添加", new AddNavigationListener(this, titleInputView, urlInputView))
                .setNegativeButton("取消", new DiscardDialogListener(this))
                .create();

        // Touching outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        //swap the dialog's internal handler via reflection
        try {
            // Reaches the dialog's private mAlert controller and replaces its mHandler with an
            // AlertDialogHandler bound to this dialog; any failure is swallowed and the dialog is
            // shown with its default handler.
            Field field = dialog.getClass().getDeclaredField("mAlert");
            field.setAccessible(true);
            Object obj = field.get(dialog);
            field = obj.getClass().getDeclaredField("mHandler");
            field.setAccessible(true);
            field.set(obj, new AlertDialogHandler(dialog));
        } catch (Exception e) {
        }
        dialog.show();
        // Opens the soft keyboard on the title field once the dialog is visible.
        DensityUtil.showSoftInput(titleInputView, activity);
    }

    public void refresh() {
        loadNavigations();
        // Full refresh: the reloaded list replaces the adapter's data and every item is redrawn.
        adapter.setNavigations(navigations);
        adapter.notifyDataSetChanged();
    }

    public void addNavigation(String title, String url) {
        // Only the title and URL come from the constructor; the color tag and the time added are
        // filled in next.
        CustomNavigationBean newNav = new CustomNavigationBean(title, url, null, null, null);
        newNav.setColor(resolveIcon(url));
        newNav.setData_added(System.currentTimeMillis());
        // The list must not be empty, or the index would be -1; with 5 items the new entry lands
        // at index 4, which keeps the old last item at the end.
        navigations.add(navigations.size() - 1, newNav);
        //the new item is inserted before the last item, at index size - 2.
        navigationStore.replaceCustomNavigations(navigations);
        adapter.notifyItemInserted(navigations.size() - 2);
    }

    private String resolveIcon(String url) {
        //check if appointed domain icon exists
        String domain = NetworkUtil.getHost(url);
        String colorName = null;

        if (domain != null) {
            colorName = lookupIconTag(context, domain);
            if (colorName == null) {
                //if not found in predefined domains, look in the custom-predefined domains.
                colorName = navigationStore.getCustomSpeedDialColor(domain);
            }
        }

        //if still not found, use random color as tag of speeddial item.
        if (colorName == null) {
            // Draws an index into AppConstants.colorNames with DensityUtil.randomInt(0, 3).
            int r = DensityUtil.randomInt(0, 3);
            colorName = AppConstants.colorNames[r];

            // Saving the random pick per domain lets a later entry for the same host get the same
            // color through getCustomSpeedDialColor.
            if (DensityUtil.isNotEmpty(domain)) {
                navigationStore.insertSpeedDialColor(domain, colorName);
            }
        }

        return colorName;
    }

    public static String lookupIconTag(Context context, String domain) {
        // The static map is built once and shared by all callers; if reading the asset fails, the
        // map stays empty and the asset is not read again.
        if (iconDomainMap == null) {
            iconDomainMap = new HashMap<>();

            try {
                InputStream input = context.getAssets().open("default_speeddial_icon.json");
                BufferedReader br = new BufferedReader(new InputStreamReader(input));
                StringBuilder iconStore = new StringBuilder();
                String tempLine;
                // Lines are joined without their line breaks before the text is parsed.
                while ((tempLine = br.readLine()) != null) {
                    iconStore.append(tempLine);
                }
                br.close();

                String iconJson = iconStore.toString();
                Gson gson = new Gson();
                DefaultSpeeddialIconBean iconBean = gson.fromJson(iconJson, DefaultSpeeddialIconBean.class);

                List<DefaultSpeeddialIconBean.DefaultCustomEntity> iconList = iconBean.getDefault_custom();
                for (DefaultSpeeddialIconBean.DefaultCustomEntity iconEntry : iconList) {
                    // Each asset entry maps its domain to its tag; if a domain appears twice, the
                    // later entry wins.
                    iconDomainMap.put(iconEntry.getDomain(), iconEntry.getTag());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Only an exact host match counts, so a host with an extra subdomain is a different key;
        // unknown domains return null, and resolveIcon then falls back to the database.
        if (iconDomainMap.containsKey(domain)) {
            return iconDomainMap.get(domain);
        }
        return null;
    }
}
