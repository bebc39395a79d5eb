/*
 * Lists open tabs in a scroll view with capped height, one row per tab, appended to its first
 * child, a LinearLayout. Each row shows a thumbnail and title, selects its tab on tap, and closes
 * it by close button or swipe. Both close paths go through removeChild, which removes the tab,
 * drops the row, shrinks the enclosing view, re-highlights the current tab and updates the window
 * count. The row's position in the container serves as the tab index.
 */
package com.jalvanex.qiyubrowser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.util.DensityUtil;

public class MaxHeightScrollView extends ScrollView {
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is limited to at most 294dp
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                DensityUtil.dip2px(getContext(), 294), View.MeasureSpec.AT_MOST);
        // The incoming height spec is discarded, so even an exact height from the parent becomes
        // this upper bound.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    LinearLayout mContainer;
    /**
     * The enclosing view whose layout height removeChild reduces.
     */
    private View mParent;
    /**
     * When true, the next removeChild skips the shrink once.
     */
    public static boolean alreadyChangeHeight = false;

    public void addChild(Bitmap bitmap, String title, boolean isHere) {
        // The cast requires the view to be inflated with the main activity as its context.
        final MainActivity context = (MainActivity) getContext();
        // Both lookups happen on the first call, when the container already holds its child.
        if (mContainer == null || mParent == null) {
            mContainer = (LinearLayout) getChildAt(0);
            mParent = (View) this.getParent();
        }
        final View view = View.inflate(getContext(), R.layout.item_multi_window_popup, null);

        RelativeLayout rl_item_multiwindow_popup = (RelativeLayout) view.findViewById(R.id.rl_item_multiwindow_popup);
        ImageView iv_item_multiwindow_popup = (ImageView) view.findViewById(R.id.iv_item_multiwindow_popup);
        TextView tv_item_multiwindow_popup = (TextView) view.findViewById(R.id.tv_item_multiwindow_popup);
        ImageButton ib_item_multiwindow_popup = (ImageButton) view.findViewById(R.id.ib_item_multiwindow_popup);

        rl_item_multiwindow_popup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's parent is the inflated item, so its index is the tab index: tapping
                // the third row selects tab 2.
                int toPosition = mContainer.indexOfChild((View) v.getParent());
                context.getTabManager().selectTab(toPosition, false);
            }
        });

        iv_item_multiwindow_popup.setImageBitmap(bitmap);
        tv_item_multiwindow_popup.setText(title);
        if (isHere) {
            tv_item_multiwindow_popup.setTextColor(getContext().getResources().
                    getColor(R.color.qiyuBlue));
        }

        ib_item_multiwindow_popup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button sits two levels under the item view.
                View itemView = (View) v.getParent().getParent();
                int removePosition = mContainer.
                        indexOfChild(itemView);
                // The index is read at click time because earlier removals shift the rows.
                removeChild(removePosition, context, view);
            }
        });

        // canDismiss returning true lets every row be swiped away like the close button.
        rl_item_multiwindow_popup.setOnTouchListener(new SwipeDismissTouchListener(rl_item_multiwindow_popup,
                null,
                new SwipeDismissTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(Object token) {
                        return true;
                    }

                    @Override
                    public void onDismiss(View dismissedView, Object token) {
                        int removePosition = mContainer.
                                indexOfChild((View) dismissedView.getParent());
                        removeChild(removePosition, context, view);
                    }
                }

        )
        );
        // Appending means addChild must be called in tab order.
        mContainer.addView(view);
    }
    final void removeChild(int removePosition, MainActivity context, View view) {
        // The tab goes first so the size read below already excludes it.
        context.getTabManager().removeTab(removePosition, false);
        mContainer.removeView(view);

        // Shrink the popup by one row while fewer than six tabs remain
        int size = context.getTabManager().getTabs().size();
        // Rows are 49 dp and the cap is 294 dp, six rows. With 5 tabs left, the parent loses 49
        // dp. With 6 or more, the list still fills the cap and only scrolls.
        if (!alreadyChangeHeight && size < 6) {
            ViewGroup.LayoutParams lp = mParent.getLayoutParams();
            lp.height -= DensityUtil.dip2px(context, 49);
            mParent.setLayoutParams(lp);
        }
        // Cleared on every call, so a skip covers one removal only.
        alreadyChangeHeight = false;

        if (context.getTabManager().hasCurrentTab()) {
            // After removal, the current index points into rows that match the remaining tabs.
            TextView textView = (TextView) mContainer.getChildAt(
                    context.getTabManager().getCurrentIndex())
                    .findViewById(R.id.tv_item_multiwindow_popup);
            textView.setTextColor(getContext().getResources().
                    getColor(R.color.qiyuBlue));
        }
        // Passes the remaining tab count to the activity.
        context.setWindowCount(size);
    }
}
