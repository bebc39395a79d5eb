/*
 * Hosts a GoldTaskFragment inside fl_gold_task_content and reports resume and pause to
 * MobclickAgent. The static instance and isActive expose the live activity to other code. Both are
 * set in onCreate and cleared in onDestroy.
 */
package com.jalvanex.qiyubrowser;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvanex.qiyubrowser.fragment.GoldTaskFragment;
import com.umeng.analytics.MobclickAgent;

public class GoldTaskActivity extends AppCompatActivity {
    /**
     * Holds the running activity from onCreate until onDestroy, so callers must check it for null.
     */
    public static GoldTaskActivity instance;
    public static boolean isActive = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_task);
        isActive = true;
        instance = this;
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            initContent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so every resume has a matching pause call.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the static field stops referring to an activity that
        // is being torn down.
        instance = null;
        isActive = false;
        super.onDestroy();

    }

    private void initContent() {
        addTaskFragment();
    }

    /**
     * Uses add rather than replace. This runs only without saved state, so the container holds one
     * fragment.
     */
    private void addTaskFragment() {
        GoldTaskFragment fragment = new GoldTaskFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_gold_task_content, fragment);
        transaction.commit();
    }
}
