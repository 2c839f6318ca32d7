/*
 * Launches the activity for a fixed collection and book with the given text and reference. It then
 * offers helpers that find pages and views, send synthetic taps, drags and pinches, and compare
 * the rendered picture with its background pixel by pixel. Pages are found by their position in
 * the pager and views by a depth-first search within a page, so an index counts matching views in
 * tree order.
 */
package org.renvaren.app.android.scripture.textimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.android.common.components.CustomSeekBar;
import org.renvaren.app.android.scripture.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import lib.app.shared.android.common.utils.UiUtils;

/**
 * Drives the launcher activity's screen as a user would, for the tests.
 */
final class Screen
{
    // Tab pages when both font families are configured
    static final int IMAGE = 0, FONT = 1, SIZE = 2, ALIGN = 3, COLOR = 4, SHADOW = 5, ADJUST = 6;

    final TextOnImageActivity activity;
    final TextOnImageFragment fragment;

    Screen(String text, String reference)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextOnImageActivity.class)
                .putExtra("text", text).putExtra("ref-text", reference)
                .putExtra("bc-id", "C01").putExtra("book-id", "JHN");
        // setup drives the activity to a visible state before the fragment is looked up.
        activity = Robolectric.buildActivity(TextOnImageActivity.class, intent).setup().get();
        fragment = (TextOnImageFragment)activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    ImageView imageView()
    {
        return activity.findViewById(R.id.imgView);
    }

    // A copy of the picture shown, since the screen redraws into the same bitmap
    Bitmap picture()
    {
        // This throws ClassCastException if the image view holds anything other than a
        // BitmapDrawable.
        return ((BitmapDrawable)imageView().getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    Bitmap background()
    {
        // Loads the style's image path from assets, giving the plain image that the text is drawn
        // over.
        return UiUtils.loadBitmapFromAssets(activity.getAssets(), fragment.getTextStyle().getImagePath());
    }

    // The box around the pixels where the picture differs from its background
    Rect textBounds()
    {
        Bitmap shown = picture();
        Bitmap background = background();
        // The rectangle starts inverted so each union pulls its edges inward. If no pixel differs,
        // right and bottom stay at -1. The background must be at least as large as the picture,
        // because both are read at the same coordinates.
        Rect bounds = new Rect(shown.getWidth(), shown.getHeight(), -1, -1);
        for (int y = 0; y < shown.getHeight(); y++)
        {
            for (int x = 0; x < shown.getWidth(); x++)
            {
                if (shown.getPixel(x, y) != background.getPixel(x, y))
                {
                    bounds.union(x, y);
                }
            }
        }
        return bounds;
    }

    View page(int index)
    {
        ViewGroup pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            // The pager lays page i out at i times its own width, so matching on the left edge
            // finds only pages the pager has currently instantiated.
            if (pager.getChildAt(i).getLeft() == index * pager.getWidth())
            {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + index);
    }

    <T extends View> T find(int page, Class<T> type, int index)
    {
        return all(page(page), type).get(index);
    }

    /**
     * Depth-first with the parent before its children, so the indexes passed to find follow tree
     * order.
     */
    static <T extends View> List<T> all(View root, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
        {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup)root).getChildCount(); i++)
            {
                found.addAll(all(((ViewGroup)root).getChildAt(i), type));
            }
        }
        return found;
    }

    CustomSeekBar slider(int page, int index)
    {
        return find(page, CustomSeekBar.class, index);
    }

    void click(int page, Class<? extends View> type, int index)
    {
        find(page, type, index).performClick();
    }

    static void touch(View view, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, with no matching up. slideTo relies on a single down to
        // update the slider's progress.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // Finds by halving the spot on the slider that gives the progress, touching it each time
    static void slideTo(CustomSeekBar slider, int progress)
    {
        // Assumes progress grows with x, and finds the leftmost x whose progress reaches the
        // target. Example: with width 100 and the target first reached at x=37, it probes 50, 25,
        // 38, 32, 35, 37 and 36, then ends with low at 37.
        int low = 0;
        int high = slider.getWidth();
        while (low < high)
        {
            int middle = (low + high) / 2;
            touch(slider, middle, slider.getHeight() / 2f);
            if (slider.getProgress() < progress)
            {
                low = middle + 1;
            }
            else
            {
                high = middle;
            }
        }
        // The last probe may have landed below the target, so the found spot is touched once more
        // to leave the slider there.
        touch(slider, low, slider.getHeight() / 2f);
    }

    // A one-finger drag on the picture, by dx and dy view pixels
    void drag(float dx, float dy)
    {
        View view = imageView();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        // Moves half way and then the full distance, 20 ms apart, and lifts at the end point, so
        // the whole drag covers exactly dx and dy.
        float[] steps = { 0, 0.5f, 1, 1 };
        for (int i = 0; i < actions.length; i++)
        {
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, actions[i], x + dx * steps[i], y + dy * steps[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    // Two fingers on the picture: down at startSpan apart, spread to moveSpan (which starts the
    // pinch), then to endSpan
    void pinch(float startSpan, float moveSpan, float endSpan)
    {
        View view = imageView();
        long down = SystemClock.uptimeMillis();
        dispatch(view, down, MotionEvent.ACTION_DOWN, 1, startSpan);
        // The second finger goes down as pointer index 1, which is encoded in the action's
        // pointer-index bits.
        dispatch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, startSpan);
        dispatch(view, down, MotionEvent.ACTION_MOVE, 2, moveSpan);
        dispatch(view, down, MotionEvent.ACTION_MOVE, 2, endSpan);
        dispatch(view, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, endSpan);
        dispatch(view, down, MotionEvent.ACTION_UP, 1, endSpan);
    }

    private static void dispatch(View view, long down, int action, int pointers, float span)
    {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Both fingers sit on a horizontal line through the centre, span/2 to either side, so
            // they are span apart. Example: width 1080 and span 200 give x = 440 and 640.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -span : span) / 2;
            coords[i].y = view.getHeight() / 2f;
        }
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static int changedPixels(Bitmap before, Bitmap after)
    {
        // Both bitmaps must be at least as large as before; only pixels inside before's bounds are
        // compared.
        int changed = 0;
        for (int y = 0; y < before.getHeight(); y++)
        {
            for (int x = 0; x < before.getWidth(); x++)
            {
                if (before.getPixel(x, y) != after.getPixel(x, y))
                {
                    changed++;
                }
            }
        }
        return changed;
    }
}
