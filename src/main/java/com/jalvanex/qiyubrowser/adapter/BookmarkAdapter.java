/*
 * Binds a list of bookmark beans to RecyclerView rows, showing each bookmark's name and URL and an
 * icon chosen by its type. In selection mode a row also shows a checkbox and an edit button, and
 * its content shifts right. Row events go through separate listener classes, which read the
 * adapter's package-level listener fields and its pressLocked flag. A long press sets that flag
 * and resetHandler clears it after a delay. Listeners must be set before rows bind, because
 * binding attaches them only when the fields are non-null.
 */
package com.jalvanex.qiyubrowser.adapter;

import android.content.Context;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.entity.MobileBookmarkBean;
import com.jalvanex.qiyubrowser.util.DensityUtil;

import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MobileBookmarkBean> bookmarks;
    /**
     * Read only during binding, so after changing it rows need a rebind, for example through
     * updateEmptyView.
     */
    private boolean selectionMode;
    OnItemActionListener clickListener;
    OnItemActionListener editListener;
    OnCheckedListener checkListener;
    /**
     * Set to true by BookmarkLongClickListener and cleared by BookmarkHandler on message 0. While
     * it is true, BookmarkClickListener drops taps.
     */
    boolean pressLocked;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the adapter.
     */
    Handler resetHandler = new BookmarkHandler(this);

    public BookmarkAdapter(Context context, List<MobileBookmarkBean> bookmarks) {
        this.context = context;
        this.bookmarks = bookmarks;
    }

    public BookmarkViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout_* attributes of item_bookmark are not
        // applied.
        View itemView = View.inflate(context, R.layout.item_bookmark, null);
        return new BookmarkViewHolder(itemView);
    }

    public void bindHolder(final BookmarkViewHolder holder, final int position) {
        holder.title.setText(bookmarks.get(position).getName());
        holder.url.setText(bookmarks.get(position).getUrl());
        // A type of exactly "url" shows the plain icon and any other type shows the status icon.
        // INVISIBLE keeps both in the layout so the row keeps its size, and a null type would
        // throw here.
        if(bookmarks.get(position).getType().equals("url")) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.statusIcon.setVisibility(View.VISIBLE);
        }
        // A new listener object is attached on every bind. When a field is null, the view keeps
        // whatever listener it had before.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new BookmarkClickListener(this, holder));
            holder.itemView.setOnLongClickListener(new BookmarkLongClickListener(this, holder));

        }
        if (editListener != null) {
            holder.editButton.setOnClickListener(new BookmarkEditListener(this, holder));
        }
        if (checkListener != null) {
            holder.checkBox.setOnCheckedChangeListener(new BookmarkCheckListener(this, holder));
        }
        if (isSelectionMode()) {
            holder.checkBox.setChecked(bookmarks.get(position).isSelected());
            holder.checkBox.setVisibility(View.VISIBLE);
            // Moves the content right by DensityUtil.dip2px(context, 25) pixels to make room for
            // the checkbox.
            holder.content.setTranslationX(DensityUtil.dip2px(context,25.0F));
            holder.editButton.setVisibility(View.VISIBLE);
            // Raises the edit button above the translated content so the content cannot cover it.
            holder.editButton.bringToFront();
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            // The translation must be reset here, or a holder recycled from selection mode would
            // stay shifted.
            holder.content.setTranslationX(0f);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BookmarkViewHolder) holder, position);
    }


    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    /**
     * Shows emptyView only when the list has no items, then rebinds every row. Call it after
     * setBookmarks or setSelectionMode so the change appears.
     */
    public void updateEmptyView(View emptyView) {
        emptyView.setVisibility(bookmarks.size()>0? View.GONE:View.VISIBLE);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemActionListener listener) {
        this.clickListener = listener;
    }

    public void setItemEditListener(OnItemActionListener listener) {
        this.editListener = listener;
    }

    /**
     * Replaces the list reference without notifying RecyclerView.
     */
    public void setBookmarks(List<MobileBookmarkBean> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
    }

    public void setCheckListener(OnCheckedListener listener) {
        this.checkListener = listener;
    }
    /**
     * clickListener receives both methods. editListener only ever receives onItemClick, from the
     * edit button.
     */
    public interface OnItemActionListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }

    /**
     * position is the holder's adapter position at the moment the box changes.
     */
    public interface OnCheckedListener {
        void onCheckedChanged(View box, boolean checked, int position);
    }

    /**
     * Looks up its child views by id in item_bookmark once, when the holder is created.
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout content;
        public ImageView icon;
        public ImageView statusIcon;
        public TextView title;
        public TextView url;
        public CheckBox checkBox;
        public ImageButton editButton;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox)itemView.findViewById(R.id.cb_item_bookmark);
            content = (RelativeLayout)itemView.findViewById(R.id.rl_item_bookmark_content);
            icon = (ImageView)itemView.findViewById(R.id.iv_item_bookmark_icon1);
            statusIcon = (ImageView)itemView.findViewById(R.id.iv_item_bookmark_icon2);
            title = (TextView)itemView.findViewById(R.id.tv_item_bookmark_title);
            url = (TextView)itemView.findViewById(R.id.tv_item_bookmark_url);
            editButton = (ImageButton)itemView.findViewById(R.id.ib_item_bookmark_edit);
        }
    }
}
