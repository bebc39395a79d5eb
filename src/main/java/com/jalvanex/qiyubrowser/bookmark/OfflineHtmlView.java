/*
 * Lists the saved offline pages found in the app's offline pages folder as a panel, with one title
 * row per file. loadFiles fills paths and titles at matching indices, and the adapter reads both
 * by position. deleteFile removes a file and its entries together, so the two lists stay aligned.
 * Taps and the context menu are handled by listeners in this package, which reach back through an
 * owner field.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.panel.BasePanel;
import com.jalvanex.qiyubrowser.util.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflineHtmlView extends BasePanel {

    /**
     * Package-visible so OfflineItemClickListener can open the file at a tapped position.
     */
    List<String> paths;
    private List<String> titles;
    private HtmlAdapter adapter;
    public OfflineHtmlView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        rootView = View.inflate(context, R.layout.download_offline_html, null);
        loadFiles();
        // loadFiles must run first, because it creates the paths list checked here.
        rootView.findViewById(R.id.ll_download_html_empty).setVisibility(paths.size() > 0 ? View.GONE : View.VISIBLE);
        ListView listView = (ListView) rootView.findViewById(R.id.lv_download_html);
        listView.setOnItemClickListener(new OfflineItemClickListener(this));
        listView.setOnCreateContextMenuListener(new OfflineContextMenuListener(this));
        listView.setAdapter(adapter);
    }

    private void loadFiles() {
        paths = new ArrayList<String>();
        titles = new ArrayList<String>();
        File dir = new File(AppConstants.offlinePagesDir);
        // listFiles returns null if the path is not a readable directory; that counts as missing.
        if (dir.exists() && dir.listFiles() != null){
            for (File file : dir.listFiles()){
                String filename = file.getName();
                if (filename.endsWith(".html") || filename.endsWith(".mht")){
                    // The title runs up to the last dot, so "a.b.html" becomes "a.b".
                    titles.add(filename.substring(0, filename.lastIndexOf(".")));
                    paths.add(file.getAbsolutePath());
                }
            }
            adapter = new HtmlAdapter();
        }

    }

    /**
     * Takes a list position and deletes the file if it still exists. It then removes that same
     * index from both lists, so each title stays paired with its path, and refreshes the list and
     * the empty view.
     */
    public void deleteFile(int i) {
        File file = new File(paths.get(i));
        if (file.exists())
            file.delete();
        titles.remove(i);
        paths.remove(i);
        adapter.notifyDataSetChanged();
        rootView.findViewById(R.id.ll_download_html_empty).setVisibility(paths.size() > 0 ? View.GONE : View.VISIBLE);
    }


    private class HtmlAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int i) {
            return paths.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated for each position, reusing the bookmark item layout with its
            // second icon hidden.
            view = View.inflate(context, R.layout.item_bookmark, null);
            view.findViewById(R.id.iv_item_bookmark_icon2).setVisibility(View.GONE);
            TextView titleView = (TextView) view.findViewById(R.id.tv_item_bookmark_title);
            titleView.setText(titles.get(i));
            return view;
        }
    }
}
