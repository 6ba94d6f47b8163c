// Stand-in for PhotoView's PhotoView: an ImageView (no zooming) that reports single taps to an
// OnPhotoTapListener: onPhotoTap inside the drawn picture, onOutsidePhotoTap elsewhere.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private PhotoViewAttacher.OnPhotoTapListener photoTapListener;
	private final int touchSlop;
	private float downX, downY;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (photoTapListener == null) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
			// The tap fires as soon as the finger lifts, unlike PhotoView, which reports a single
			// tap only after its gesture detector confirms it is not the start of a double tap.
			tap(event.getX(), event.getY());
		}
		return true;
	}

	private void tap(float x, float y) {
		Drawable d = getDrawable();
		if (d != null && !d.getBounds().isEmpty()) {
			RectF r = new RectF(d.getBounds());
			getImageMatrix().mapRect(r);
			r.offset(getPaddingLeft(), getPaddingTop());
			if (r.contains(x, y)) {
				photoTapListener.onPhotoTap(this, (x - r.left) / r.width(), (y - r.top) / r.height());
				return;
			}
		}
		photoTapListener.onOutsidePhotoTap();
	}
}
