// Stand-in for the support-library class, written for this project, with only the members the
// project calls.
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class GestureDetectorCompat
{
    private final GestureDetector detector;

    // GestureDetector also takes the listener as its double-tap listener when it implements one.
    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener)
    {
        detector = new GestureDetector(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        return detector.onTouchEvent(event);
    }
}
