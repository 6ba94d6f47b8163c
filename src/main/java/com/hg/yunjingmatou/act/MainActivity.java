/*
 * Builds a four-tab bottom navigation in which each tab hosts one fragment, and swaps each tab's
 * icon and text colour between a normal and a focused look as the user switches tabs. onCreate
 * registers with EventBus and then calls initView to inflate the four indicator views before
 * tab_init attaches them to the FragmentTabHost; that order matters because tab_init reads
 * tabViews. initView and the tab change listener share the parallel arrays tabViews, tabImg,
 * tabImgFocus and tabText, indexed by tab position, plus currentTab as the last highlighted index.
 * Video player events arrive through EventBus and are only logged, playback is released on pause,
 * and the back key needs two presses within two seconds to quit.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;
import com.hg.yunjingmatou.frg.CartFragment;
import com.hg.yunjingmatou.frg.ClassFragment;
import com.hg.yunjingmatou.frg.HomeFragment;
import com.hg.yunjingmatou.frg.MySelfFragment;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.VideoEvents;

public class MainActivity extends BaseActivity{

	private FragmentTabHost tabHost;
	private View[] tabViews;
	/**
	 * Fragment classes in tab order; position i here must match position i of tabImg, tabImgFocus
	 * and tabText.
	 */
	private Class[] fragments = {HomeFragment.class,ClassFragment.class,CartFragment.class,MySelfFragment.class};
	private int[] tabImg;
	private int[] tabImgFocus;
	private String[] tabText;
	/**
	 * Index of the tab whose indicator is currently drawn focused; the change listener uses it to
	 * know which tab to restore to the normal look.
	 */
	private int currentTab = 0;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registered here and unregistered in onDestroy, so EventBus delivers VideoEvents to
		// onEventMainThread only while the activity exists.
		EventBus.getDefault().register(this);
		
		initView();
		tab_init();
		
	}
	
	/**
	 * EventBus calls this on the main thread for each posted VideoEvents; each listed type logs
	 * the event's obj and obj1 fields, and any other type is ignored.
	 */
	public void onEventMainThread(VideoEvents ev) {
		if (ev.type == VideoEvents.POINT_START_ICON) {

			Log.i("Video Event", "POINT_START_ICON title is : " + ev.obj + " url is : " + ev.obj1);
		} else if (ev.type == VideoEvents.POINT_START_THUMB) {

			Log.i("Video Event", "POINT_START_THUMB title is : " + ev.obj + " url is : " + ev.obj1);
		} else if (ev.type == VideoEvents.POINT_STOP) {

			Log.i("Video Event", "POINT_STOP title is : " + ev.obj + " url is : " + ev.obj1);
		} else if (ev.type == VideoEvents.POINT_STOP_FULLSCREEN) {

			Log.i("Video Event", "POINT_STOP_FULLSCREEN title is : " + ev.obj + " url is : " + ev.obj1);
		} else if (ev.type == VideoEvents.POINT_RESUME) {

			Log.i("Video Event", "POINT_RESUME title is : " + ev.obj + " url is : " + ev.obj1);
		} else if (ev.type == VideoEvents.POINT_RESUME_FULLSCREEN) {

			Log.i("Video Event", "POINT_RESUME_FULLSCREEN title is : " + ev.obj + " url is : " + ev.obj1);
		} else if (ev.type == VideoEvents.POINT_CLICK_BLANK) {

			Log.i("Video Event", "POINT_CLICK_BLANK title is : " + ev.obj + " url is : " + ev.obj1);
		} else if (ev.type == VideoEvents.POINT_CLICK_BLANK_FULLSCREEN) {

			Log.i("Video Event", "POINT_CLICK_BLANK_FULLSCREEN title is : " + ev.obj + " url is : " + ev.obj1);
		} else if (ev.type == VideoEvents.POINT_CLICK_SEEKBAR) {

			Log.i("Video Event", "POINT_CLICK_SEEKBAR title is : " + ev.obj + " url is : " + ev.obj1);
		} else if (ev.type == VideoEvents.POINT_CLICK_SEEKBAR_FULLSCREEN) {

			Log.i("Video Event", "POINT_CLICK_SEEKBAR_FULLSCREEN title is : " + ev.obj + " url is : " + ev.obj1);
		} else if (ev.type == VideoEvents.POINT_AUTO_COMPLETE) {

			Log.i("Video Event", "POINT_AUTO_COMPLETE title is : " + ev.obj + " url is : " + ev.obj1);
		} else if (ev.type == VideoEvents.POINT_AUTO_COMPLETE_FULLSCREEN) {

			Log.i("Video Event", "POINT_AUTO_COMPLETE_FULLSCREEN title is : " + ev.obj + " url is : " + ev.obj1);
		} else if (ev.type == VideoEvents.POINT_ENTER_FULLSCREEN) {

			Log.i("Video Event", "POINT_ENTER_FULLSCREEN title is : " + ev.obj + " url is : " + ev.obj1);
		} else if (ev.type == VideoEvents.POINT_QUIT_FULLSCREEN) {

			Log.i("Video Event", "POINT_QUIT_FULLSCREEN title is : " + ev.obj + " url is : " + ev.obj1);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any playing video as soon as the activity leaves the foreground.
		JCVideoPlayer.releaseAllVideos();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void initView(){
		
		// Fixed at four entries, so tabViews.length drives both this loop and the one in tab_init
		// and matches the four fragments.
		tabViews = new View[4];
		tabImg = new int[]{R.drawable.shouye,R.drawable.fenlei,R.drawable.gouwuche,R.drawable.wode1};
		tabImgFocus = new int[] { R.drawable.shouye1,R.drawable.fenlei1,R.drawable.gouwuche1,R.drawable.wode};
		Log.i("user", "------"+getResources().getString(R.string.shouye));
		tabText = new String[]{getResources().getString(R.string.shouye),getResources().getString(R.string.fenlei),getResources().getString(R.string.goods),getResources().getString(R.string.mine)};
		
		for (int i = 0; i < tabViews.length; i++) {
			// Inflated without a parent because the tab host attaches each view as a tab indicator
			// later.
			View v = View.inflate(this, R.layout.tab_indicator, null);
			ImageView iv = (ImageView) v.findViewById(R.id.tab_indicator_icon);
			TextView tv = (TextView) v.findViewById(R.id.tab_indicator_hint);

			// Tab 0 starts focused to agree with currentTab = 0.
			if (i == 0) {
				iv.setImageResource(tabImgFocus[i]);
				tv.setTextColor(getResources().getColor(R.color.tv_red));
			} else {
				iv.setImageResource(tabImg[i]);
				tv.setTextColor(getResources().getColor(R.color.tv));
			}
			tv.setText(tabText[i]);
			tabViews[i] = v;
		}
	}
	private void tab_init() {
		tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
		// Fragments are shown in the R.id.content container and managed by the support fragment
		// manager.
		tabHost.setup(this, getSupportFragmentManager(), R.id.content);

		for (int i = 0; i < tabViews.length; i++) {
			// Tab ids are the position as a string, "0" to "3"; the listener ignores the id and
			// reads getCurrentTab instead.
			TabHost.TabSpec ts = tabHost.newTabSpec(i + "");
			ts.setIndicator(tabViews[i]);

			// An empty Bundle is passed, so each fragment is created with no arguments.
			Bundle b = new Bundle();

			tabHost.addTab(ts, fragments[i], b);
		}
		tabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				// Highlight the new tab first, then restore the normal look of the previous one
				// stored in currentTab.
				int selected = tabHost.getCurrentTab();
				ImageView iv = (ImageView) tabViews[selected].findViewById(R.id.tab_indicator_icon);
				TextView tv = (TextView) tabViews[selected].findViewById(R.id.tab_indicator_hint);
				iv.setImageResource(tabImgFocus[selected]);
				tv.setTextColor(getResources().getColor(R.color.tv_red));

				ImageView iv1 = (ImageView) tabViews[currentTab].findViewById(R.id.tab_indicator_icon);
				TextView tv1 = (TextView) tabViews[currentTab].findViewById(R.id.tab_indicator_hint);
				iv1.setImageResource(tabImg[currentTab]);
				tv1.setTextColor(getResources().getColor(R.color.tv));

				// For example, moving from tab 0 to tab 2 focuses index 2, resets index 0 to its
				// normal image and colour, then stores 2 for the next change.
				currentTab = selected;
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and returns false, so the superclass back handling never runs;
		// exit decides whether to quit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	long time;
	
	private void exit(){
		// A press more than 2000 ms after the recorded time only shows the toast and restarts the
		// window; a second press within the window finishes the activity and ends the process.
		if(System.currentTimeMillis() - time > 2000){
			Toast.makeText(this, getResources().getString(R.string.press_another_exit), Toast.LENGTH_SHORT).show();
			time = System.currentTimeMillis();
		}else{
			finish();
			System.exit(0);
		}
	}
	/**
	 * Switches to tab i from outside this class; when i differs from the current tab the change
	 * listener runs and updates the highlights. Valid values are 0 to 3.
	 */
	public void setItem(int i) {
		tabHost.setCurrentTab(i);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode, data);
	}

}
