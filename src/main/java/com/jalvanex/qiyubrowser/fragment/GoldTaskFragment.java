/*
 * Builds the gold-task screen. onCreateView inflates the layout, and initViews fills the title bar
 * and the two counters once from taskInfo. The back button closes the host activity.
 */
package com.jalvanex.qiyubrowser.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.entity.GoldTaskInfo;

/**
 * 金币任务: shows the task progress (tasks done of the total) and the coins earned.
 */
public class GoldTaskFragment extends Fragment {

    private View rootView;
    /**
     * Read only in initViews, so values changed after the view is built do not show until the view
     * is created again.
     */
    private GoldTaskInfo taskInfo = new GoldTaskInfo();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes get no parent params here; the
        // fragment host attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_gold_task, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        LinearLayout titleBar = (LinearLayout) rootView.findViewById(R.id.titleBar_gold_task);
        TextView title = (TextView) titleBar.findViewById(R.id.tv_title_titleBar);
        ImageButton back = (ImageButton) titleBar.findViewById(R.id.ib_return_titleBar);
        title.setText(R.string.titleBar_gold_task);
        back.setOnClickListener(new BackClickListener());
        TextView countText = (TextView) rootView.findViewById(R.id.tv_gold_task_count);
        TextView coinsText = (TextView) rootView.findViewById(R.id.tv_gold_task_coins);
        // The format string takes the done count first, then the total.
        countText.setText(getString(R.string.fragment_gold_task_count, taskInfo.getCount(), taskInfo.getTotal()));
        coinsText.setText(getString(R.string.fragment_gold_task_coins, taskInfo.getCoins()));
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Finishes the whole host activity rather than removing just this fragment.
            getActivity().finish();
        }
    }
}
