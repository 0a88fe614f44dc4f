// Stand-in for uk.co.senab.photoview.PhotoViewAttacher of Chris Banes' PhotoView, which no registry serves. Only its
// tap listener type is used.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {
    public interface OnViewTapListener {
        /** x and y are where the view was tapped, in its own coordinates. */
        void onViewTap(View view, float x, float y);
    }
}
