/*
 * Lets the user browse directories under the external storage root and pick one as the download
 * path. initViews colors the title bar from MainActivity.instance's bar color, shows the saved
 * download path and binds a SimpleAdapter to fileList. It then opens the root. showDirectory
 * refills that same list with a "..." parent row (left out at the root) and one row per
 * subdirectory, then records currentPath. Back steps up one level until the root is reached, and
 * confirm saves currentPath as "downloadPath" and closes the screen.
 */
package com.jalvanex.qiyubrowser;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileExplorerActivity extends AppCompatActivity {
    private TextView titleView;
    private SimpleAdapter adapter;
    /**
     * Browsing starts here, back navigation stops here, and no "..." row is shown for this path.
     */
    private String rootPath =  Environment.getExternalStorageDirectory().getPath();
    /**
     * Each row map carries "name" and "icon" for display and "path", the absolute directory the
     * row stands for.
     */
    List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
    private String currentPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer);
        initViews();
    }
    private void initViews(){
        LinearLayout ll_title_fileExplorer = (LinearLayout) findViewById(R.id.titleBar_fileExplorer);
        assert ll_title_fileExplorer != null;
        // MainActivity.instance must already be set when this screen opens, or this line throws a
        // NullPointerException.
        int t_color = MainActivity.instance.getBarColor();
        ll_title_fileExplorer.setBackgroundColor(t_color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(t_color);
            getWindow().setNavigationBarColor(t_color);
        }
        titleView = (TextView) ll_title_fileExplorer.findViewById(R.id.tv_title_titleBar);
        View ib_return = ll_title_fileExplorer.findViewById(R.id.ib_return_titleBar);
        ib_return.setOnClickListener(new FileExplorerBackClickListener(this));

        TextView tv_currentPath = (TextView) findViewById(R.id.tv_fileExplorer_currentPath);
        assert tv_currentPath != null;
        tv_currentPath.setMovementMethod(new ScrollingMovementMethod());
        // Shows the stored setting, or AppConstants.downloadsDir when none is saved, while the
        // title shows the directory being browsed.
        tv_currentPath.setText((String)PrefsStore.getPref(this, "downloadPath", AppConstants.downloadsDir));


        // Only "name" and "icon" are bound; "icon" holds a drawable resource id, so the adapter
        // sets it as the image.
        adapter = new SimpleAdapter(this,fileList,R.layout.item_file_explorer,
                new String[]{ "name", "icon" },
                new int[]{ R.id.tv_item_fileExplorer_name, R.id.iv_item_fileExplorer_icon});


        final ListView lv_files = (ListView) findViewById(R.id.lv_fileExplorer);
        assert lv_files != null;
        lv_files.setOnItemClickListener(new FileExplorerItemClickListener(this));
        lv_files.setAdapter(adapter);
        showDirectory(rootPath);
    }
    /**
     * listFiles returns null when the path is not a readable directory; the list then holds at
     * most the "..." row.
     */
    final void showDirectory(String path){
        titleView.setText(path);
        File file = new File(path);
        File[] files = file.listFiles();

        // The list is cleared in place rather than replaced, because the adapter keeps a reference
        // to this exact list object.
        fileList.clear();


        if (path.equals(rootPath)){
        }else{
            // entry for going up to the parent directory
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("name", "...");
            map.put("icon", R.drawable.icon_bookmark_folder);
            // For example, "/storage/emulated/0/Download" gives a "..." row pointing to
            // "/storage/emulated/0".
            map.put("path",new File(path).getParentFile().getPath());
            fileList.add(map);

        }
        if (files!=null){

            for (File f:files){
                // Plain files are skipped, and directories keep the order listFiles returns, with
                // no sorting.
                if (f.isDirectory()){
                    Map<String, Object> map = new HashMap<String, Object>();

                    map.put("name", f.getName());
                    map.put("icon", R.drawable.icon_bookmark_folder);
                    map.put("path", f.getPath());
                    fileList.add(map);

                }
            }
        }




        currentPath = path;
        // The rows changed under the adapter, so the ListView redraws only after this call.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // The check compares strings. At the root, back closes the screen; elsewhere it opens the
        // parent, e.g. ".../0/Download" becomes ".../0".
        if (rootPath.equals(currentPath)){
                super.onBackPressed();
        }else{
            currentPath = new File(currentPath).getParentFile().getPath();
            showDirectory(currentPath);

        }

    }

    /**
     * The View parameter matches the signature Android needs for an android:onClick handler; the
     * saved value ends in a separator, e.g. "/storage/emulated/0/Download/".
     */
    public void confirm(View view){
        Toast.makeText(this,currentPath+ File.separator,Toast.LENGTH_SHORT).show();
        PrefsStore.putPref(this,"downloadPath",currentPath+File.separator);
        finish();

    }
}
