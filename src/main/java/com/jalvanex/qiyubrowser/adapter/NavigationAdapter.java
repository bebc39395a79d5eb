/*
 * Binds custom navigation entries to RecyclerView cells. Each cell shows a name and an icon. The
 * icon comes from a bundled drawable, a remote image loaded through ImageLoader, a colour tile
 * with the name's first letter, or a default image, and entries with no name show an "add" image.
 * In edit mode cells are disabled, the delete icon shows, and nameless entries are hidden. Tap,
 * long-press and delete events go through separate listener classes, which read clickListener and
 * editListener.
 */
package com.jalvanex.qiyubrowser.adapter;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.entity.CustomNavigationBean;
import com.jalvanex.qiyubrowser.util.ImageLoader;

import java.util.List;

public class NavigationAdapter extends RecyclerView.Adapter {

    private List<CustomNavigationBean> navigations;
    private Context context;
    /**
     * Public and read only at bind time, so after flipping it the caller must trigger a rebind.
     */
    public boolean editMode = false;
    NavigationActionListener clickListener;
    NavigationActionListener editListener;

    public NavigationAdapter(Context context, List<CustomNavigationBean> navigations) {
        this.context = context;
        this.navigations = navigations;
    }


    public void setClickListener(NavigationActionListener listener) {
        clickListener = listener;
    }

    public void setEditListener(NavigationActionListener listener) {
        this.editListener = listener;
    }

    public void setNavigations(List<CustomNavigationBean> navigations) {
        this.navigations = navigations;
    }

    public NavigationViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(context, R.layout.item_custom_navigation, null);
        return new NavigationViewHolder(itemView);
    }

    public void bindHolder(final NavigationViewHolder holder, final int position) {
        // Listeners are cleared first so a recycled holder cannot keep a listener from an earlier
        // bind when a field is now null.
        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnLongClickListener(null);
        // A disabled view does not run its click listeners, so cell taps are ignored in edit mode
        // while the delete icon still responds.
        holder.itemView.setEnabled(!editMode);
        holder.deleteIcon.setOnClickListener(null);
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new NavigationClickListener(this, holder));
            holder.itemView.setOnLongClickListener(new NavigationLongClickListener(this, holder));
        }
        // An entry with an empty or null name is treated as the "add" slot.
        if (!TextUtils.isEmpty(navigations.get(position).getName())) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(navigations.get(position).getName());
            if (!TextUtils.isEmpty(navigations.get(position).getImageUrl())) {
                holder.initialText.setVisibility(View.GONE);
                // The bundled drawable named "c" plus the tag is tried first, so tag 3 looks up
                // "c3". getIdentifier returns 0 when no such resource exists, and then the image
                // URL is loaded instead.
                int id = context.getResources().getIdentifier("c"+navigations.get(position).getTag(), "drawable", context.getPackageName());
                if (id != 0) {
                    holder.icon.setImageResource(id);
                } else {
                    ImageLoader.displayImage(context, navigations.get(position).getImageUrl(), holder.icon);
                }
            } else {
                holder.initialText.setVisibility(View.GONE);
                // With no image URL, the colour string chooses the icon. Null gives the default
                // image, and a value starting with "c" is used directly as a drawable name.
                if (navigations.get(position).getColor() == null) {
                    holder.icon.setImageResource(R.drawable.default_navigation);
                } else if (navigations.get(position).getColor().startsWith("c")) {
                    holder.initialText.setVisibility(View.GONE);
                    int id = context.getResources().getIdentifier(navigations.get(position).getColor(), "drawable", context.getPackageName());
                    if (id != 0) {
                        holder.icon.setImageResource(id);
                    } else {
                        holder.icon.setImageResource(R.drawable.default_navigation);
                    }
                } else {
                    // Any other colour is prefixed, so "abc" looks up "pure_abc". Only when that
                    // drawable exists is the first letter of the name drawn over it.
                    int id = context.getResources().getIdentifier("pure_"+navigations.get(position).getColor(), "drawable", context.getPackageName());
                    if (id != 0) {
                        holder.icon.setImageResource(id);
                        holder.initialText.setVisibility(View.VISIBLE);
                        // charAt(0) cannot fail here because the name was checked as non-empty
                        // above.
                        holder.initialText.setText(String.valueOf(navigations.get(position).getName().charAt(0)));
                    } else {
                        holder.icon.setImageResource(R.drawable.default_navigation);
                    }
                }
            }
        } else {
            holder.initialText.setVisibility(View.GONE);
            // The title text is cleared, but its visibility is left as it was.
            holder.title.setText("");
            holder.icon.setImageResource(R.drawable.add);
        }
        // The delete listener is attached on every bind. Its icon is only visible in edit mode.
        if (editListener != null) {
            holder.deleteIcon.setOnClickListener(new NavigationEditListener(this, holder));
        }
        // In edit mode the delete icon shows on every cell, but the container of the nameless
        // "add" cell is hidden.
        if (editMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(navigations.get(position).getName()))
                holder.container.setVisibility(View.GONE);
            else
                holder.container.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((NavigationAdapter.NavigationViewHolder) holder, position);
    }


    @Override
    public int getItemCount() {
        return navigations.size();
    }

    /**
     * Adds spacing pixels to the left and right of each item, so neighbouring items end up 2 ×
     * spacing apart. The top and bottom offsets stay at zero.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        public SpacingDecoration(int space) {
            spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }
    /**
     * clickListener receives both methods. editListener only receives onItemClick, from the delete
     * icon.
     */
    public interface NavigationActionListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }

    /**
     * Looks up its child views by id in item_custom_navigation once per holder.
     */
    public class NavigationViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView initialText;
        public ImageView deleteIcon;
        public LinearLayout container;

        public NavigationViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.iv_item_customNavigation);
            title = (TextView)itemView.findViewById(R.id.tv_item_customNavigation);
            deleteIcon = (ImageView)itemView.findViewById(R.id.iv_item_deleteNavigation);
            container = (LinearLayout)itemView.findViewById(R.id.ll_item_customNavigation);
            initialText = (TextView)itemView.findViewById(R.id.tv_item_customNavigation_initial);
        }
    }
}
