/*
 * Shows the source of the page whose URL arrives in the "url" intent extra. initViews tints the
 * title bar, configures the RecyclerView and starts SourceCodeFetchTask with this activity and the
 * URL. splitSource fills lines, which SourceCodeAdapter reads. lines stays null until splitSource
 * runs, so getItemCount needs it filled before the adapter is used. onDestroy clears
 * MainActivity.pendingUrl.
 */
package com.jalvanex.qiyubrowser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class SourceCodeActivity extends AppCompatActivity{
	RecyclerView recyclerView;
	private List<String> lines;
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_source_code);
		initViews();
	}
	
	private void initViews(){
		View titleBar = findViewById(R.id.titleBar_sourceCode);
		TextView titleText = (TextView) titleBar.findViewById(R.id.tv_title_titleBar);
		View returnButton = titleBar.findViewById(R.id.ib_return_titleBar);
		
		titleText.setText("网页源代码");
		returnButton.setOnClickListener(new SourceCodeCloseListener(this));
		
		int color = MainActivity.instance.getBarColor();
		titleBar.setBackgroundColor(color);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(color);
			window.setNavigationBarColor(color);
		}
		
		recyclerView = (RecyclerView) findViewById(R.id.rlv_sourceCode);
		recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Keeps up to 10 off-screen item views ready without rebinding.
		recyclerView.setItemViewCacheSize(10);
		
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		loadSource(url);
	}
	
	private class SourceViewHolder extends RecyclerView.ViewHolder{

		public SourceViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	class SourceCodeAdapter extends RecyclerView.Adapter<SourceViewHolder>{

		@Override
		public void onBindViewHolder(SourceViewHolder holder, int position) {
			bindHolder(holder, position);
		}

		@Override
		public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public int getItemCount() {
			return lines.size();
		}
		
		/**
		 * Each chunk gets a plain TextView built in code with full-size layout params and color
		 * 0xff4d4d4d, so no item layout is inflated.
		 */
		public SourceViewHolder createHolder(ViewGroup parent, int viewType){
			TextView textView = new TextView(SourceCodeActivity.this);
			textView.setLayoutParams(AppConstants.matchParentLayoutParams);
			textView.setTextColor(0xff4d4d4d);
			
			return new SourceViewHolder(textView);
		}
		
		/**
		 * The holder's item view is the TextView created in createHolder, so it is cast back
		 * directly.
		 */
		public void bindHolder(SourceViewHolder holder, int position){
			String text = lines.get(position);
			
			TextView textView = (TextView)holder.itemView;
			textView.setText(text);
		}
	}
	
	private void loadSource(String url){
		SourceCodeFetchTask task = new SourceCodeFetchTask(SourceCodeActivity.this, url);
		task.execute();
	}
	
	// Splits the page source into chunks of 3000 characters for the list
	final void splitSource(String source){
		lines = new ArrayList<String>();
		
		// A source shorter than 3000 characters, including an empty one, becomes a single item.
		if(source.length()<3000){
			lines.add(source);
		}else{
			// pack is the number of full chunks. For example, 7500 characters gives pack 2: chunks
			// [0,3000), [3000,6000), then the remainder [6000,7500). An exact multiple such as
			// 6000 ends with an empty last chunk.
			int pack = source.length()/3000;
			int index = 0;
			for(int i=0;i<=pack;i++){
				if(i!=pack){
					lines.add(source.substring(index, index+3000));
					index = index + 3000;
				}else{
					lines.add(source.substring(index , source.length()));
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static pending URL held by MainActivity when this screen goes away.
		MainActivity.pendingUrl = null;
		super.onDestroy();
	}
}
