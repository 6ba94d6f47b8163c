// Stand-in for the old JCVideoPlayer VideoEvents: the event JCVideoPlayer posts through EventBus.
// obj is the video title and obj1 its url (the order MainActivity's log lines name them in).
package fm.jiecao.jcvideoplayer_lib;

public class VideoEvents {

	public static final int POINT_START_ICON = 367001;

	public int type;
	public Object obj;
	public Object obj1;

	public VideoEvents setType(int type) {
		this.type = type;
		return this;
	}
}
