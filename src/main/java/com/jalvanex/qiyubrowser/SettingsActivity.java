/*
 * Hosts SettingsFragment in a container. While it is alive, it publishes itself through the static
 * instance and active fields, which onDestroy clears. Only on KitKat (API 19 up to but not
 * including 21) does it make the status bar translucent and tint it with SystemBarTintManager from
 * stored preferences. On other versions statusBarTint stays null, so getStatusBarTint returns null
 * there.
 */
package com.jalvanex.qiyubrowser;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvanex.qiyubrowser.settings.SettingsFragment;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public class SettingsActivity extends AppCompatActivity{

	public static boolean active = false;
	public static SettingsActivity instance;
	private SystemBarTintManager statusBarTint;
	
	public SystemBarTintManager getStatusBarTint() {
		return statusBarTint;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			statusBarTint = new SystemBarTintManager(this);
			// Tinting is off when the "fullscreen" preference is true. The tint color falls back
			// to 0xFF4C4C4C when no "defaultColor" is stored.
			statusBarTint.setStatusBarTintEnabled(!(boolean) PrefsStore.getPref(getApplicationContext(), "fullscreen", false));
			statusBarTint.setStatusBarTintColor((int) PrefsStore.getPref(this, "defaultColor", 0xFF4C4C4C));
		}
		
		active = true;
		instance = this;
		
		// A recreated activity gets its fragments back from the saved state.
		if (savedInstanceState == null) {
			setupFragment();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		instance = null;
		active = false;
		
		super.onDestroy();
	}
	
	private void setupFragment() {
		addSettingsFragment();
	}

	/**
	 * Places the settings fragment into the content container.
	 */
	private void addSettingsFragment() {
		SettingsFragment fragment = new SettingsFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fl_settings_content, fragment);
		transaction.commit();
	}
}
