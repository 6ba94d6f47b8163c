// Stand-in for PhotoView's PhotoViewAttacher: only its nested OnPhotoTapListener is used.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

	public interface OnPhotoTapListener {

		/** x and y are the tap's position as fractions (0..1) of the drawn picture's width and height. */
		void onPhotoTap(View view, float x, float y);

		void onOutsidePhotoTap();
	}
}
