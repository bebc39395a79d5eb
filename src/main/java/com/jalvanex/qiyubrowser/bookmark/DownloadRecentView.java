/*
 * Shows the download manager's tasks as a list panel, with tap actions that depend on each task's
 * state and a long-press selection mode for bulk deletion. The adapter reads rows straight from
 * DownloadManager by position. When a task has an active handler, getView attaches the row's
 * holder weakly to that handler's request callback, so DownloadCallback can redraw the row as the
 * transfer starts, loads, succeeds, fails or is cancelled. A long press turns on the static
 * selectMode flag, shows the bottom menu and disables paging in the hosting activity, and
 * exitSelectMode undoes all three. While selecting, checked rows gather their tasks in
 * selectedInfos, which the package's delete dialog listeners then consume.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.content.Context;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.rey.material.widget.CheckBox;
import com.jalvanex.qiyubrowser.DownloadActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.panel.BasePanel;
import com.jalvanex.qiyubrowser.entity.DownloadInfo;
import com.jalvanex.qiyubrowser.manager.DownloadManager;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.FileDirUtils;
import com.jalvanex.qiyubrowser.util.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;

public class DownloadRecentView extends BasePanel {
    private LinearLayout emptyView;
    /**
     * Static, so the flag is shared by every DownloadRecentView instance; getView reads it on each
     * row to decide whether checkboxes show and take the check listener.
     */
    public static boolean selectMode = false;
    private RelativeLayout bottomMenu;
    private Button deleteButton;
    private CheckedChangeListener checkListener;
    /**
     * Package-visible so the dialog listeners in this package can reach it through their owner
     * field.
     */
    DownloadManager downloadManager;
    /**
     * Tasks whose row checkboxes are checked. CheckedChangeListener fills it and exitSelectMode
     * clears it; being a set, adding the same task object again leaves a single entry.
     */
    HashSet<DownloadInfo> selectedInfos;
    DownloadAdapter adapter;
    public DownloadRecentView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Must run before any listener fires, because it creates selectedInfos and the adapter that
     * the listeners use.
     */
    private void initViews() {
        selectedInfos = new HashSet<DownloadInfo>();
        // A new screen starts out of selection mode.
        selectMode = false;
        rootView = View.inflate(context, R.layout.download_recently, null);
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_download_empty);
        ListView listView = (ListView) rootView.findViewById(R.id.lv_download);
        bottomMenu = (RelativeLayout) rootView.findViewById(R.id.rl_download_bottomMenu);
        deleteButton = (Button) rootView.findViewById(R.id.btn_download_delete);

        // Assigned before the adapter is built and before the count check below; getCount returns
        // 0 while the manager is null.
        downloadManager = DownloadManager.getInstance(context);
        DeleteClickListener deleteListener = new DeleteClickListener();
        checkListener = new CheckedChangeListener();
        adapter = new DownloadAdapter(context);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setOnItemLongClickListener(new LongClickListener());
        listView.setAdapter(adapter);
        deleteButton.setOnClickListener(deleteListener);
        // The empty view is hidden here when the list starts non-empty; later the adapter shows
        // or hides it with the count.
        if (adapter.getCount() != 0){
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears each task's selected flag by index over the manager's current count, then redraws.
     * Because selectMode is already false, getView hides every checkbox. The context must be a
     * DownloadActivity for paging to be re-enabled.
     */
    public void exitSelectMode(){
        selectMode = false;
        for (int i = 0;i < downloadManager.getCount(); i++){
            downloadManager.getDownload(i).setSelected(false);
        }
        adapter.notifyDataSetChanged();
        bottomMenu.setVisibility(View.GONE);
        selectedInfos.clear();
        ((DownloadActivity) context).setPagingEnabled(true);
    }
    public DownloadAdapter getAdapter() {
        return adapter;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Keeps selectedInfos and the delete button in step with the row checkboxes. Any check enables
     * the button, and an uncheck disables it only once the last selected task has been removed.
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // getView sets this Integer tag to the row position before attaching the listener; the
            // position is mapped back to a task through the manager.
            int location = (Integer) compoundButton.getTag();
            if (isChecked){
                deleteButton.setEnabled(true);
                selectedInfos.add(downloadManager.getDownload(location));
            }else{
                selectedInfos.remove(downloadManager.getDownload(location));
                if (selectedInfos.isEmpty()){
                    deleteButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Opens the delete confirmation dialog. Its checkbox value is read later by
     * DeleteConfirmListener when the positive button is pressed, and clicking the dialog's content
     * row toggles it through CheckToggleListener.
     */
    class DeleteClickListener implements View.OnClickListener{
        /**
         * Exposes the enclosing view to the package-level dialog listeners, which reach
         * downloadManager, selectedInfos and exitSelectMode through it.
         */
        final DownloadRecentView owner = DownloadRecentView.this;

        @Override
        public void onClick(View view) {
            // Only the delete button's id is handled; clicks from any other view do nothing.
            switch (view.getId()) {
                case R.id.btn_download_delete:
                    View dialogView = View.inflate(context, R.layout.alertdialog_delete_download, null);
                    final CheckBox checkBox = (CheckBox)dialogView.findViewById(R.id.cb_download_alsoDeleteSourceFile);

                    dialogView.findViewById(R.id.rl_download_deleteDialog_content).setOnClickListener(new CheckToggleListener(this, checkBox));

                    // The context must be a DownloadActivity; the dialog is built on it with the
                    // app's dialog style.
                    DownloadActivity downloadActivity = (DownloadActivity) context;

                    new AlertDialog.Builder(downloadActivity, R.style.AppCompatAlertDialogStyle)
                            .setTitle("删除所选下载任务?")
                            .setView(dialogView)
                            .setPositiveButton("删除", new DeleteConfirmListener(this, checkBox)).setNegativeButton("取消", null).show();
            }
        }
    }


    /**
     * Enters selection mode with the pressed row preselected; a long press while already selecting
     * changes nothing. Returning true consumes the press, so no item click follows it.
     */
    private class LongClickListener implements AdapterView.OnItemLongClickListener{
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (!selectMode) {
                selectMode = true;
                // Only the task's flag is set here. The redraw below uses that flag to check the
                // pressed row's box.
                downloadManager.getDownload(i).setSelected(true);
                adapter.notifyDataSetChanged();
                bottomMenu.setVisibility(View.VISIBLE);
                ((DownloadActivity) context).setPagingEnabled(false);
            }
            return true;
        }
    }
    /**
     * Outside selection mode, a tap acts on the task's state. Waiting or running tasks are paused,
     * and cancelled or failed ones restart with a fresh DownloadCallback. Finished ones are
     * opened, or offered for redownload when the file is gone. In selection mode, a tap toggles
     * the row's checkbox instead.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener{
        /**
         * Lets RedownloadListener reach this view's manager and adapter.
         */
        final DownloadRecentView owner = DownloadRecentView.this;

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (!selectMode) {
                // The task stores its state as a name, which valueOf turns back into the
                // HttpHandler.State constant.
                HttpHandler.State state = HttpHandler.State.valueOf(((DownloadInfo) adapter.getItem(i)).getState());
                switch(state){
                    case WAITING:
                    case STARTED:
                    case LOADING:
                        Toast.makeText(context, "暂停下载", Toast.LENGTH_SHORT).show();
                        // Pause and start address tasks by list position; this matches the
                        // manager's index because the adapter maps positions straight to
                        // getDownload.
                        downloadManager.pauseDownload(i);
                        break;
                    case CANCELLED:
                    case FAILURE:
                        Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
                        downloadManager.startDownload(i, new DownloadCallback());
                        // The redraw lets getView tag the new handler's callback with this row's
                        // holder, so progress updates reach the row.
                        adapter.notifyDataSetChanged();
                        break;
                    case SUCCESS:
                        DownloadActivity activity = (DownloadActivity) context;
                        DownloadInfo info = downloadManager.getDownload(i);
                        final String fileSavePath = info.getFileSavePath();
                        File file = new File(fileSavePath);

                        if (file.exists()){
                            // FileDirUtils builds the intent that opens the saved file from its
                            // path.
                            activity.startActivity(FileDirUtils.getOpenFileIntent(fileSavePath));
                        }else{
                            new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                                    .setTitle("重新下载")
                                    .setMessage("文件已删除，是否重新下载？")
                                    .setPositiveButton("重新下载", new RedownloadListener(this, info))
                                    .setNegativeButton("取消", null).setCancelable(true).show();
                        }
                        break;
                }
            } else {
                // Toggling the box triggers CheckedChangeListener, which getView attached in
                // selection mode. The task flag is also set, so the row keeps its check when
                // getView rebuilds it.
                CheckBox selectCheckBox = (CheckBox) view.findViewById(R.id.cb_item_download_select);
                selectCheckBox.setChecked(!selectCheckBox.isChecked());
                downloadManager.getDownload(i).setSelected(selectCheckBox.isChecked());
            }
        }
    }
    /**
     * Caches one row's views and the task it currently shows. getView creates one holder per
     * inflated row and rebinds it when the row is reused. lastProgress is the byte count at the
     * previous speed reading, and the next reading takes its difference from the current progress.
     */
    class DownloadItemHolder{
        /**下载信息*/
        DownloadInfo info;
        private CheckBox checkBox;
        private ImageView icon;
        private TextView fileNameView;
        private ProgressBar progressBar;
        private TextView percentView;
        /**记录上一次下载进度*/
        long lastProgress;
        /**下载速度View*/
        TextView velocityView;
        /**
         * Created with the no-argument Handler constructor, so it is bound to the looper of the
         * thread that builds the holder, which is the UI thread in getView.
         */
        Handler progressHandler = new ProgressHandler(this);
        private DownloadItemHolder(DownloadInfo info) {
            this.info = info;
        }

        /**
         * Swaps in the task for a reused row and redraws the row at once.
         */
        public void bind(DownloadInfo info) {
            this.info = info;
            refreshView();
        }

        /**
         * Redraws the row from the task. The name is the save path after its last slash, so
         * "/sdcard/x/a.apk" shows "a.apk", and a path with no slash shows whole because
         * lastIndexOf gives -1. The speed line depends on the task's state.
         */
        public void refreshView() {
            String path = info.getFileSavePath();
            fileNameView.setText(path.substring(path.lastIndexOf("/") + 1, path.length()));
            int percent = (int) ((float) info.getProgress() / info.getFileLength() * 100.0F);

            // Progress is a percentage of the file length; for example, 512 of 2048 bytes gives
            // 512f/2048*100 = 25.
            progressBar.setProgress((int) ((float) info.getProgress() / info.getFileLength() * 100.0F));
            String total = DensityUtil.formatSize(info.getFileLength());
            String has = DensityUtil.formatSize(info.getProgress());
            percentView.setText(has + "/" + total);
            switch (HttpHandler.State.valueOf(info.getState())) {
                case STARTED:
                    velocityView.setText("0.00M/S");
                    velocityView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case LOADING:
                    if (!velocityView.isShown())
                        velocityView.setVisibility(View.VISIBLE);
                    // The rate text is the byte difference since the previous refresh, formatted
                    // with "/S" appended. A formatted zero leaves the last shown value in place.
                    String temp = DensityUtil.formatSize(info.getProgress() - lastProgress) + "/S";
                    if (!temp.equals("0.00M/S") && !temp.equals("0.0M/S"))
                        velocityView.setText(temp);
                    // Saved so the next refresh measures from this point.
                    lastProgress = info.getProgress();
                    break;
                case CANCELLED:
                    velocityView.setText("已暂停");
                    break;
                case SUCCESS:
                    velocityView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    break;
                case FAILURE:
                    velocityView.setText("下载失败！");
                    break;
            }
        }
    }

    /**
     * Maps list positions directly to the manager's task indices, so row i is getDownload(i) and
     * each item id is just its position.
     */
    public class DownloadAdapter extends BaseAdapter {

        private Context context;

        private DownloadAdapter(Context context) {
            this.context = context;
        }
        @Override
        public void notifyDataSetChanged() {
            // The empty view shows only while there are no downloads.
            if (downloadManager.getCount() == 0){
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            super.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Returns 0 while the manager is null, so the list can ask for a count before the
            // manager is set.
            return downloadManager == null ? 0 : downloadManager.getCount();
        }

        @Override
        public Object getItem(int i) {
            return downloadManager.getDownload(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DownloadInfo downloadInfo = downloadManager.getDownload(i);
            DownloadItemHolder holder = null;
            if (view == null) {
                view = View.inflate(DownloadRecentView.this.context, R.layout.item_download, null);
                holder = new DownloadItemHolder(downloadInfo);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_item_download_select);
                holder.icon = (ImageView) view.findViewById(R.id.iv_item_download_icon);
                holder.fileNameView = (TextView) view.findViewById(R.id.tv_item_download_filename);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_item_download_progress);
                holder.percentView = (TextView) view.findViewById(R.id.tv_item_download_percent);
                holder.velocityView = (TextView) view.findViewById(R.id.tv_item_download_velocity);
                view.setTag(holder);
                holder.refreshView();
            } else {
                holder = (DownloadItemHolder) view.getTag();
                holder.bind(downloadInfo);
            }
            // The listener is detached before the recycled box is reset and retagged, so that
            // resetting the box cannot reach CheckedChangeListener and change selectedInfos.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setCheckedImmediately(false);
            holder.checkBox.setTag(i);
            if (selectMode){
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setOnCheckedChangeListener(checkListener);
                // The checked state comes from the task's selected flag, which long presses and
                // selection-mode taps set.
                holder.checkBox.setCheckedImmediately(downloadInfo.isSelected());
            }else{
                holder.checkBox.setVisibility(View.GONE);
            }
            // Only tasks with a handler get a callback link. The user tag is set again on each
            // getView, so callbacks update the holder that last displayed this task.
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                RequestCallBack<File> callBack = handler.getRequestCallBack();
                if (callBack instanceof DownloadManager.ManagerCallBack) {

                    DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                    // A DownloadCallback is added only when the manager's callback has no user
                    // callback yet, so an existing one is kept.
                    if (managerCallBack.getUserCallback() == null) {
                        managerCallBack.setUserCallback(new DownloadCallback());
                    }
                }
                // The holder is kept weakly so recycled rows can be collected
                callBack.setUserTag(new WeakReference<DownloadItemHolder>(holder));
            }
            return view;
        }
    }

    /**
     * Relays request events to the row holder stored weakly in userTag. Each event leads to
     * refreshView, which redraws the row from the task's own state and progress.
     */
    private class DownloadCallback extends RequestCallBack<File> {

        /**
         * Does nothing when no holder was tagged or when the holder has already been collected.
         */
        private void notifyState(HttpHandler.State state) {
            if (userTag != null) {
                WeakReference<DownloadItemHolder> holderRef = (WeakReference<DownloadItemHolder>) userTag;
                DownloadItemHolder holder = holderRef.get();
                if (holder != null) {
                    holder.refreshView();
                }
            }
        }
        @Override
        public void onStart() {
            notifyState(HttpHandler.State.STARTED);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            notifyState(HttpHandler.State.LOADING);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            notifyState(HttpHandler.State.SUCCESS);

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Logger.e("TAG", "输出错误信息:");
            Logger.e("TAG", error.getMessage());
            Logger.e("TAG", msg);
            notifyState(HttpHandler.State.FAILURE);
        }

        @Override
        public void onCancelled() {
            notifyState(HttpHandler.State.CANCELLED);
        }

        /**
         * Restarts the holder's once-per-second speed tick. Pending messages are removed first so
         * that a single tick chain runs, and message 1 then starts it.
         */
        private void startProgressTicker(){
            if (userTag != null) {
                WeakReference<DownloadItemHolder> holderRef = (WeakReference<DownloadItemHolder>) userTag;
                DownloadItemHolder holder = holderRef.get();
                if (holder != null) {
                    holder.progressHandler.removeCallbacksAndMessages(null);
                    holder.progressHandler.sendEmptyMessage(1);
                }
            }
        }
    }
}
