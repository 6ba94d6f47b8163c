// Stand-in for the old JCVideoPlayer VideoEvents: the event JCVideoPlayer posts through EventBus.
// obj is the video title and obj1 its url (the order MainActivity's log lines name them in).
package fm.jiecao.jcvideoplayer_lib;

public class VideoEvents {

	public static final int POINT_START_ICON = 367001;
	public static final int POINT_START_THUMB = 367002;
	public static final int POINT_STOP = 367003;
	public static final int POINT_STOP_FULLSCREEN = 367004;
	public static final int POINT_RESUME_FULLSCREEN = 367005;
	public static final int POINT_CLICK_BLANK = 367006;
	public static final int POINT_CLICK_BLANK_FULLSCREEN = 367007;
	public static final int POINT_CLICK_SEEKBAR = 367008;
	public static final int POINT_CLICK_SEEKBAR_FULLSCREEN = 367009;
	public static final int POINT_AUTO_COMPLETE = 367010;
	public static final int POINT_AUTO_COMPLETE_FULLSCREEN = 367011;
	public static final int POINT_ENTER_FULLSCREEN = 367012;
	public static final int POINT_QUIT_FULLSCREEN = 367013;
	public static final int POINT_RESUME = 367014;

	public int type;
	public Object obj;
	public Object obj1;

	public VideoEvents setType(int type) {
		this.type = type;
		return this;
	}
}
