/*
 * Shows an eight-item grid menu as a dialog at the bottom of MainActivity and runs the chosen
 * action. One MenuDialog and its activity are held in static fields. getDialog builds the dialog
 * and runs init once per activity, and the adapter and listeners read those same static fields, so
 * getDialog must run before they are used. Only positions 0, 1 and 7 have icons and actions:
 * bookmarks/history, reload and exit.
 */
package com.jalvanex.qiyubrowser.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.BookmarkHistoryActivity;
import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.util.DensityUtil;

public class MenuDialog extends Dialog {

    /**
     * Shared instance, rebuilt by getDialog whenever a different activity asks; it and mActivity
     * are always replaced together.
     */
    private static MenuDialog menuDialog;

    private MenuDialog(Context context, int theme) {
        super(context, theme);
    }

    private static MainActivity mActivity;

    /**
     * When the same activity asks again, the cached dialog is returned, so the window setup and
     * grid adapter are built only once per activity.
     */
    public static MenuDialog getDialog(MainActivity activity){
        // A new activity (recreated, or started again after exit) gets a dialog of its own.
        if (menuDialog == null || mActivity != activity) {
            mActivity = activity;
            menuDialog = new MenuDialog(mActivity, R.style.Theme_Light_Dialog);
            init();
        }
        return menuDialog;
    }
    /**
     * Must run after menuDialog and mActivity are assigned. With gravity BOTTOM, lp.y lifts the
     * dialog 45 dp above the bottom edge, and its height is fixed at 130 dp, converted to pixels
     * by DensityUtil.
     */
    private static void init() {
        View contentView = View.inflate(mActivity, R.layout.menu_view, null);
        Window window = menuDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        // Removing the decor padding lets the MATCH_PARENT width reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = DensityUtil.dip2px(mActivity, 130.0F);
        lp.y = DensityUtil.dip2px(mActivity, 45.0F);
        window.setAttributes(lp);
        menuDialog.setContentView(contentView);
        menuDialog.setCanceledOnTouchOutside(true);
        //设置按键监听，“菜单”键将蹦出来的页面消除
        menuDialog.setOnKeyListener(new MyOnKeyListenerForMenu());
        GridView gv_menuDialog = (GridView) contentView.findViewById(R.id.gv_menuDialog);
        gv_menuDialog.setOnItemClickListener(new MyOnItemClickListenerForMenu());
        gv_menuDialog.setAdapter(new MyGridViewAdapterForMenu());
    }

    /**
     * Labels by grid position; the adapter count, icons and click actions all go by these
     * positions, so reordering means changing both switch statements too.
     */
    private static String[] menu_name_array = { "书签/历史", "刷新","嘿嘿", "嘿嘿",
                "嘿嘿", "嘿嘿", "嘿嘿", "退出" };

    private static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    private static class MyGridViewAdapterForMenu extends BaseAdapter {

        @Override
        public int getCount() {
            return menu_name_array.length;
        }

        @Override
        public Object getItem(int position) {
            return menu_name_array[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new item view is inflated only when no recycled view is offered, and its child
            // views are cached in a ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.item_menu, null);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.iv_item_menuDialog);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_item_menuDialog);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only positions 0, 1 and 7 get an icon here; the others keep whatever the layout or a
            // recycled view shows.
            switch(position){
                case 0:
                    holder.imageView.setImageResource(R.drawable.bookmark);
                    break;
                case 1:
                    holder.imageView.setImageResource(R.drawable.refresh);
                    break;
                case 7:
                    holder.imageView.setImageResource(R.drawable.exit);
                    break;
            }
            holder.textView.setText(menu_name_array[position]);
            return convertView;
        }
    }

    private static class MyOnItemClickListenerForMenu implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    // Opens the bookmark/history screen; the menu is not dismissed here.
                    mActivity.startActivity(new Intent(mActivity,BookmarkHistoryActivity.class));
                    break;
                case 1:
                    // Reloading works only off the home page and then closes the menu; on the home
                    // page a toast says it can't refresh, and the menu stays open.
                    if (!mActivity.getTabController().isHomePage()){
                        mActivity.getCurrentTab().webView.reload();
                        menuDialog.dismiss();
                    }else{
                        Toast.makeText(mActivity, "当前是首页，不能刷新", Toast.LENGTH_SHORT)
                            .show();
                    }
                    break;
                case 7:	//点击退出app
                // Finishing the activity leaves the static fields pointing at it until another
                // activity calls getDialog.
                mActivity.finish();
                break;
            }

        }

    }

    private static class MyOnKeyListenerForMenu implements OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the release of the menu key closes the dialog, and returning true consumes it.
            // Any other key returns false and gets the dialog's default handling, such as back
            // cancelling it.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
                dialog.dismiss();
                Log.e("TAG", "dialog.dismiss");
                return true;
            }
            return false;
        }
    }

}
