/*
 * Runs the bookmark manager screen: it loads the children of the bookmark root from
 * BookmarkSyncManager into a RecyclerView and wires the host activity's toolbar, edit bar, login
 * and PC buttons to one click listener. A long press enters an edit mode in which items are
 * selected, moved, deleted or dragged. Selection is kept twice, as each bean's selected flag and
 * in the selectedItems set, and both are reset together. Leaving edit mode saves the tree to JSON
 * files and starts an upload. The PC and move-to screens slide in as views added to the activity's
 * content layout, tracked by two static mode flags.
 */
package com.jalvanex.qiyubrowser.bookmark;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.BookmarkHistoryActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.UserActivity;
import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.adapter.BookmarkAdapter;
import com.jalvanex.qiyubrowser.entity.MobileBookmarkBean;
import com.jalvanex.qiyubrowser.manager.BookmarkSyncManager;
import com.jalvanex.qiyubrowser.panel.BasePanel;
import com.jalvanex.qiyubrowser.util.AlertDialogHandler;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.ScreenUtil;
import com.jalvanex.qiyubrowser.view.MoveBookmarkView;
import com.jalvanex.qiyubrowser.view.PCBookmarkView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BookmarkHistoryPanel extends BasePanel {

    /**
     * Set by casting the constructor's context, so the panel can only be built with a
     * BookmarkHistoryActivity; any other context throws ClassCastException.
     */
    BookmarkHistoryActivity activity;

    /**
     * Beans ticked in edit mode; being a set, a bean added twice keeps one entry. The code changes
     * it together with each bean's isSelected flag.
     */
    HashSet<MobileBookmarkBean> selectedItems;
    /**
     * Reset to the root by initRecycler and reloadBookmarks; other classes change it through
     * setParentFolder.
     */
    MobileBookmarkBean parentFolder;
    /**
     * Created empty here and reached from outside through getPendingBookmarks; reloadBookmarks
     * empties it.
     */
    List<MobileBookmarkBean> pendingBookmarks;
    /**
     * List from the current folder's getChildren, handed to the adapter; setBookmarks replaces
     * only this field, not the adapter's list.
     */
    List<MobileBookmarkBean> bookmarks;
    RecyclerView recyclerView;
    BookmarkAdapter adapter;
    private ToolbarClickListener clickListener;
    /**
     * Built with vertical drag flags and no swipe flags, and attached to the RecyclerView in
     * initRecycler.
     */
    private ItemTouchHelper.Callback dragCallback = new BookmarkDragCallback(this,ItemTouchHelper.UP | ItemTouchHelper.DOWN,0);
    private ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
    MobileBookmarkBean currentFolder;

    /**
     * Static, so both flags are shared by every panel instance; the click listener sets one before
     * showing an overlay and hideOverlay clears it.
     */
    public static boolean pcMode = false;
    public static boolean moveToMode = false;

    View editBar;
    LinearLayout emptyView;

    public Handler handler = new BookmarkHandler(this);

    public BookmarkHistoryPanel(Context context) {
        super(context);
        activity = (BookmarkHistoryActivity) context;
        // init runs after the cast because initViews and updateSyncState read views from activity.
        init();
    }
    private void init(){
        initViews();
        initRecycler();
    }


    private void initViews(){

        // Created first because initViews and updateSyncState hand it to the activity's buttons.
        clickListener = new ToolbarClickListener();

        rootView = View.inflate(context,R.layout.bookmark_listview,null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_bookmark);
        emptyView = (LinearLayout)rootView.findViewById(R.id.ll_bookmark_empty);

        activity.getNewFolderText().setOnClickListener(clickListener);

        // The edit bar lives in the activity's layout, not in rootView, so its buttons are looked
        // up on it.
        editBar = activity.getEditModeBottom();

        editBar.findViewById(R.id.tv_bookmark_moveTo).setOnClickListener(clickListener);
        editBar.findViewById(R.id.tv_bookmark_selectAll).setOnClickListener(clickListener);
        editBar.findViewById(R.id.tv_bookmark_delete).setOnClickListener(clickListener);
        editBar.findViewById(R.id.tv_bookmark_exitEditMode).setOnClickListener(clickListener);


        // Chooses between login prompt and sync info on the activity's header, based on whether a
        // user is logged in.
        updateSyncState();
    }

    private void initRecycler(){

//        初始化书签数据
        currentFolder = BookmarkSyncManager.getInstance(activity).getBookmarkRoot();
        bookmarks = currentFolder.getChildren();

//        初始化选中集合、待定集合
        selectedItems = new HashSet<MobileBookmarkBean>();
        pendingBookmarks = new ArrayList<MobileBookmarkBean>();
        // At the root the parent folder is the root itself.
        parentFolder = currentFolder;


//        初始化 item 监听器
        adapter = new BookmarkAdapter(context, bookmarks);
        adapter.setItemClickListener(new BookmarkItemClickListener(BookmarkHistoryPanel.this));
        adapter.setItemEditListener(new BookmarkItemLongClickListener(BookmarkHistoryPanel.this));
        adapter.setCheckListener(new BookmarkSelectListener(BookmarkHistoryPanel.this));

//        布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

//        recyclerView 设置
        recyclerView.setLayoutManager(layoutManager);
        // 设置动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Enables drag reordering through BookmarkDragCallback.
        touchHelper.attachToRecyclerView(recyclerView);
        // With a cache size of 0, an item view scrolled off screen is not kept in the view cache,
        // so it is rebound by the adapter when it comes back.
        recyclerView.setItemViewCacheSize(0);
//                  设置分割线
        recyclerView.addItemDecoration(new DividerDecoration(context, LinearLayoutManager.VERTICAL));
//        设置适配器
        recyclerView.setAdapter(adapter);

        // The empty view is hidden only when the root has items; otherwise it keeps its inflated
        // visibility.
        if (adapter.getItemCount() != 0){
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 进入编辑模式
     * @param v Item
     * @param position
     */
    final void enterEditMode(View v,int position) {
        // Already in selection mode: a further long press does nothing.
        if (adapter.isSelectionMode()){

        } else if(BookmarkSyncManager.isSyncing){
            Toast.makeText(activity,"正在同步中,请等待...",Toast.LENGTH_SHORT).show();
        } else {
            // Hidden while editing; exitEditMode makes it visible again.
            activity.getPcButton().setVisibility(View.GONE);

            // 手机振动 10ms
            DensityUtil.vibrate(context, 10);
            // 显示 checkbox
            adapter.setSelectionMode(true);
            activity.showMainBar(false);

            // 执行 recyclerView 动画
            animateRecyclerIn(v);
        }
    }
    public void exitEditMode() {
        // Only acts in selection mode, so a repeated call does no saving or uploading.
        if (adapter.isSelectionMode()){
            activity.getPcButton().setVisibility(View.VISIBLE); // 退出编辑模式和选择模式
            adapter.setSelectionMode(false);
            // The set is cleared here and each bean's flag by clearSelection below; clearing only
            // one would leave the two out of step.
            selectedItems.clear();
            ((TextView) editBar.findViewById(R.id.tv_bookmark_selectAll)).setText("全选");
            activity.showMainBar(true);
            animateRecyclerOut();
            clearSelection();
            // Logged in, the tree is written to both local_bm.json and user_bm.json; logged out,
            // only to local_bm.json. The upload task starts in either case.
            if (AccountManager.getInstance().getUserInfo() != null){
                BookmarkSyncManager.getInstance(context).saveBookmarks("local_bm.json");
                BookmarkSyncManager.getInstance(context).saveBookmarks("user_bm.json");
            } else {
                BookmarkSyncManager.getInstance(context).saveBookmarks("local_bm.json");
            }
            BookmarkSyncManager.getInstance(context).startUploadTask();
        }

    }
    /**
     * Animates from 0 to 25 dp in pixels over 100 ms; ShowEditPanelUpdateListener receives each
     * value with the layout manager and full offset, and ShowCheckBoxAnimListener gets the
     * animation's lifecycle events along with the pressed item view.
     */
    private void animateRecyclerIn(View v){
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        float offset = DensityUtil.dip2px(context, 25);
        ValueAnimator anim = ValueAnimator.ofFloat(0, offset);
        anim.setDuration(100);
        anim.addUpdateListener(new ShowEditPanelUpdateListener(this, layoutManager, offset));
        anim.addListener(new ShowCheckBoxAnimListener(this, layoutManager, v));
        anim.start();
    }
    /**
     * Same 0 to 25 dp, 100 ms animator as animateRecyclerIn, fed to HideEditPanelUpdateListener
     * and with no lifecycle listener.
     */
    private void  animateRecyclerOut() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

        float offset = DensityUtil.dip2px(context, 25);
        ValueAnimator anim = ValueAnimator.ofFloat(0, offset);

        anim.setDuration(100);
        anim.addUpdateListener(new HideEditPanelUpdateListener(this, lm, offset));
        anim.start();
    }
    /**
     * Clears the flag on the listed beans only; selectedItems is left untouched.
     */
    private void clearSelection(){
        for (MobileBookmarkBean bean:bookmarks){
            bean.setIsSelected(false);
        }
    }
    /**
     * One listener for the toolbar, edit-bar, login and PC buttons; it dispatches on the clicked
     * view's id, and ids not listed are ignored.
     */
    private class ToolbarClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_bookmark_pc:
                    pcMode = true;
                    showOverlay(PCBookmarkView.getInstance(activity, BookmarkHistoryPanel.this).getView());
                    break;
                case R.id.tv_bookmark_login:
                    activity.startActivity(new Intent(activity, UserActivity.class));
                    break;
                case R.id.tv_bookmark_newFolder:
                    showNewFolderDialog();
                    break;
                case R.id.tv_bookmark_moveTo:
                    moveToMode = true;
                    // The move view receives the current folder and the live selectedItems set.
                    showOverlay(MoveBookmarkView.getInstance(context, BookmarkHistoryPanel.this).getView(currentFolder, selectedItems));
                    break;
                case R.id.tv_bookmark_selectAll:
                    toggleSelectAll((TextView) v);
                    break;
                case R.id.tv_bookmark_delete:
                    confirmDelete();
                    break;
                case R.id.tv_bookmark_exitEditMode:
                    exitEditMode();
                    break;
            }
        }
    }
    /**
     * Decides by the button's label: while it shows the select-all label that exitEditMode sets,
     * every listed bean is flagged and added to the set and the label flips; any other label
     * clears both flags and set and flips it back.
     */
    private void toggleSelectAll(TextView tv){
        if (tv.getText().equals("全选")){
            for (MobileBookmarkBean bean : bookmarks){
                    bean.setIsSelected(true);
                    selectedItems.add(bean);
            }
            adapter.updateEmptyView(emptyView);
            tv.setText("反选");
        } else {
            clearSelection();
            selectedItems.clear();
            adapter.updateEmptyView(emptyView);
            tv.setText("全选");
        }
    }
    /**
     * Builds the prompt from the selected types: a url plus a folder gives the combined message,
     * only urls the bookmark message, only folders the folder message. With nothing selected, or
     * only other types, the message stays empty and the dialog still shows.
     */
    private void confirmDelete(){
        String message = "";

        boolean hasFile = false, hasFolder = false;

        for (MobileBookmarkBean bean : selectedItems){
            if (bean.getType().equals("url")){
                hasFile = true;
            } else if (bean.getType().equals("folder")){
                hasFolder = true;
            }
        }
        if (hasFile && hasFolder){
            message = "删除所选书签和文件夹?";
        } else if (hasFile){
            message = "删除所选书签?";
        } else if (hasFolder){
            message = "删除所选文件夹?";
        }

        // Deletion is done by DeleteBookmarksClickListener on the positive button; the negative
        // button has no listener and only dismisses.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle).setTitle("删除").setMessage(message)
                .setPositiveButton("删除", new DeleteBookmarksClickListener(BookmarkHistoryPanel.this))
                .setNegativeButton("取消", null).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    private void showNewFolderDialog(){
        // Same sync guard as enterEditMode: no folder can be created while a sync runs.
        if (BookmarkSyncManager.isSyncing) {
            Toast.makeText(activity, "正在同步中,请等待...", Toast.LENGTH_SHORT).show();
        } else {
            View layout = View.inflate(context, R.layout.alertdialog_newfolder, null);
            EditText et_folderTitle = (EditText) layout.findViewById(R.id.et_dialog_folderTitle);

            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                    .setTitle("新建目录")
                    .setView(layout)
                    .setPositiveButton("添加", new CreateFolderClickListener(BookmarkHistoryPanel.this, et_folderTitle))
                    .setNegativeButton("取消", new CancelDialogClickListener(BookmarkHistoryPanel.this)).create();

            // 点击窗口外部是否可以取消
            dialog.setCanceledOnTouchOutside(false);
            // Through reflection, replaces the mHandler field of the dialog's private mAlert
            // controller with an AlertDialogHandler wrapping this dialog. If a field is absent or
            // not accessible the exception is swallowed and the dialog keeps its own handler.
            try{
                Field mAlert = dialog.getClass().getDeclaredField("mAlert");
                mAlert.setAccessible(true);
                Object mAlertController = mAlert.get(dialog);
                Field mHandler = mAlertController.getClass().getDeclaredField("mHandler");
                mHandler.setAccessible(true);
                mHandler.set(mAlertController, new AlertDialogHandler(dialog));
            } catch (Exception e){
            }
            dialog.show();
            // The keyboard is requested for the title field only after the dialog is shown.
            DensityUtil.showSoftInput(et_folderTitle, activity);
        }
    }

    /**
     * The view starts one screen width to the right, off screen, before it is added. The animator
     * then runs 0 to screenWidth over 300 ms with deceleration, and ReverseTranslateUpdateListener
     * receives each value with the width.
     */
    private void showOverlay(View v){
        int screenWidth = ScreenUtil.getScreenWidth(context);
        v.setTranslationX(screenWidth);
        try {
            activity.getContentLayout().addView(v);
            ValueAnimator anim =  ValueAnimator.ofFloat(0,screenWidth).setDuration(300);
            anim.addUpdateListener(new ReverseTranslateUpdateListener(this, v, screenWidth));
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
        } catch (IllegalStateException e){
            MoveBookmarkView.getInstance(context,BookmarkHistoryPanel.this).clearInstance();
            PCBookmarkView.getInstance(activity,BookmarkHistoryPanel.this).clearInstance();
        }
    }
    public void hideOverlay(View v){
        // Only one flag is cleared per call, moveToMode first; if both were set, pcMode stays
        // true.
        if (moveToMode){
            moveToMode = false;
        }else if (pcMode){
            pcMode = false;
        }
        // A null view only resets the mode flag and runs no animation.
        if (v != null){
            int screenWidth = ScreenUtil.getScreenWidth(context);
            ValueAnimator anim = ValueAnimator.ofFloat(0,screenWidth).setDuration(300);
            // RemoveViewAnimListener receives the view and the width for the 300 ms slide out.
            anim.addUpdateListener(new RemoveViewAnimListener(this, v, screenWidth));
            anim.start();
        }
    }
    /**
     * Logged in: hides the login text, shows the sync layout with either a syncing message or the
     * stored lastSyncTime ("-" when absent), and shows the PC button. Logged out: shows the login
     * text and hides the sync layout and PC button. Each branch attaches clickListener to the
     * button it shows.
     */
    public void updateSyncState(){
        if (AccountManager.getInstance().getUserInfo() != null){
            activity.getLoginText().setVisibility(View.GONE);
            activity.getLastSyncLayout().setVisibility(View.VISIBLE);
            if (BookmarkSyncManager.isSyncing){
                activity.getLastSyncTimeText().setText("正在同步...");
            }else {
                activity.getLastSyncTimeText().setText((String) PrefsStore.getPref(context, "lastSyncTime", "-"));
            }
            activity.getPcButton().setVisibility(View.VISIBLE);
            activity.getPcButton().setOnClickListener(clickListener);
        } else {
            activity.getLoginText().setVisibility(View.VISIBLE);
            activity.getLastSyncLayout().setVisibility(View.GONE);
            activity.getLoginText().setOnClickListener(clickListener);
            activity.getPcButton().setVisibility(View.GONE);
        }
    }
    /**
     * Refreshes the sync time, then points currentFolder, bookmarks, the adapter and parentFolder
     * back at the current root from BookmarkSyncManager, empties pendingBookmarks and updates the
     * empty view.
     */
    final void reloadBookmarks(){
        activity.getLastSyncTimeText().setText((String) PrefsStore.getPref(context, "lastSyncTime", "-"));
        currentFolder = BookmarkSyncManager.getInstance(context).getBookmarkRoot();
        bookmarks = currentFolder.getChildren();
        adapter.setBookmarks(bookmarks);
        parentFolder = currentFolder;
        pendingBookmarks.clear();
        adapter.updateEmptyView(emptyView);

    }


    public BookmarkAdapter getAdapter() {
        return adapter;
    }
    public List<MobileBookmarkBean> getPendingBookmarks(){
        return pendingBookmarks;
    }
    public MobileBookmarkBean getParentFolder() {
        return parentFolder;
    }
    public void setParentFolder(MobileBookmarkBean parentFolder) {
        this.parentFolder = parentFolder;
    }
    public void setBookmarks(List<MobileBookmarkBean> bookmarks) {
        this.bookmarks = bookmarks;
    }
    public View getEmptyView() {
        return emptyView;
    }
    /**
     * Draws a divider after each item: getItemOffsets reserves dividerSize pixels below each item
     * (vertical) or to its right (horizontal), and onDraw fills that gap.
     */
    private class DividerDecoration extends RecyclerView.ItemDecoration{
        private int orientation = LinearLayoutManager.VERTICAL;
        private int dividerSize;
        private Paint paint;
        public DividerDecoration(Context context,int orientation){
            // Orientation is stored before the check; any value other than VERTICAL or HORIZONTAL
            // throws IllegalArgumentException.
            this.orientation = orientation;
            if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL){
                throw new IllegalArgumentException("请传入正确的参数");
            }
            // 0.5 dp in pixels, painted as a filled rectangle in an opaque ARGB colour.
            dividerSize = DensityUtil.dip2px(context,0.5f);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xfff2f3f4);
            paint.setStyle(Paint.Style.FILL);
        }
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (orientation == LinearLayoutManager.VERTICAL){
                drawVerticalDividers(c, parent);
            } else {
                drawHorizontalDividers(c,parent);
            }
        }
        private void  drawVerticalDividers(Canvas c, RecyclerView parent){
            // Dividers span the parent's width inside its padding and start at the child's bottom
            // plus its bottom margin; only attached children get one.
            int left = parent.getPaddingLeft();
            int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            for (int i=0;i<childCount;i++){
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + dividerSize;
                c.drawRect(left, top, right, bottom, paint);
            }
        }
        private void drawHorizontalDividers(Canvas c,RecyclerView parent){
            // Horizontal form: the divider spans the height inside the padding and starts at the
            // child's right edge plus its right margin.
            int top = parent.getPaddingTop();
            int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
            int childCount = parent.getChildCount();
            for (int i=0;i<childCount;i++){
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left = child.getRight()+params.rightMargin;
                int right = left+dividerSize;
                c.drawRect(left, top, right, bottom, paint);
            }
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (orientation == LinearLayoutManager.VERTICAL){
                outRect.set(0, 0, 0, dividerSize);
            } else {
                outRect.set(0, 0, dividerSize, 0);
            }
        }
    }
}
