// Stand-in for the old (2.x/3.x era) JCVideoPlayer view: no video renderer. It keeps the url and
// title, shows the thumbnail (ivThumb) with a start button, and tapping start posts
// VideoEvents(POINT_START_ICON, obj = title, obj1 = url) through EventBus; off Wi-Fi it first asks
// through the app's myutil.NoWifiDialog, as the player does.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import myutil.NoWifiDialog;

public class JCVideoPlayer extends FrameLayout {

	public ImageView ivThumb;
	public ImageView ivStart;
	private final TextView tvTitle;

	private String url;
	private String title;

	public JCVideoPlayer(Context context) {
		this(context, null);
	}

	public JCVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		ivThumb = new ImageView(context);
		ivThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(ivThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ivStart = new ImageView(context);
		ivStart.setImageResource(android.R.drawable.ic_media_play);
		addView(ivStart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		tvTitle = new TextView(context);
		tvTitle.setVisibility(GONE);
		addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		ivStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NetworkInfo n = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				if (n == null || n.getType() == ConnectivityManager.TYPE_WIFI) {
					start();
					return;
				}
				NoWifiDialog d = new NoWifiDialog(getContext());
				d.setText("当前为移动网络，是否继续播放？", "继续播放", "取消");
				d.setOnIphoneListener(new NoWifiDialog.OnIphoneListener() {
					@Override
					public void onNo() {
					}

					@Override
					public void onOk() {
						start();
					}
				});
				d.show();
			}
		});
	}

	private void start() {
		VideoEvents ev = new VideoEvents().setType(VideoEvents.POINT_START_ICON);
		ev.obj = title;
		ev.obj1 = url;
		EventBus.getDefault().post(ev);
	}

	public void setUp(String url, String title, boolean showTitle) {
		this.url = url;
		this.title = title;
		tvTitle.setText(title);
		tvTitle.setVisibility(showTitle ? VISIBLE : GONE);
	}

	/** Nothing plays in this stand-in, so there is nothing to release. */
	public static void releaseAllVideos() {
	}
}
