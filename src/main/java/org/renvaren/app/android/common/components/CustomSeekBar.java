/*
 * Keeps a progress value clamped to 0..100, draws it as a bar with a thumb, and turns touch
 * positions into progress. Both setProgress paths go through one private method that clamps,
 * redraws and tells the listener, with fromUser false for calls from code and true for touches.
 * Bar ends and thumb size are recomputed from size and padding on every draw and touch.
 */
package org.renvaren.app.android.common.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import lib.app.shared.android.common.utils.UiUtils;

/**
 * A slider from 0 to 100, drawn as a bar with the part up to the progress and a round thumb in
 * the progress colour. Touching or dragging along it sets the progress.
 */
public class CustomSeekBar extends View
{
    public interface OnSeekBarChangeListener
    {
        void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser);
        void onStartTrackingTouch(CustomSeekBar seekBar);
        void onStopTrackingTouch(CustomSeekBar seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int barColor = Color.LTGRAY;
    private int progressColor = Color.GRAY;
    private int progress = 0;
    private OnSeekBarChangeListener listener;

    public CustomSeekBar(Context context)
    {
        super(context);
        // Because onMeasure asks for only this minimum height, the thumb's radius is half of 36 dp
        // less the padding.
        setMinimumHeight((int)UiUtils.dipToPixels(context, 36));
    }

    public void setBarColor(int barColor)
    {
        this.barColor = barColor;
        invalidate();
    }

    public void setProgressColor(int progressColor)
    {
        this.progressColor = progressColor;
        invalidate();
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        setProgress(progress, false);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener)
    {
        this.listener = listener;
    }

    private void setProgress(int progress, boolean fromUser)
    {
        // Clamps, so -5 gives 0 and 130 gives 100; the listener hears every call, even when the
        // value did not change.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
        if (listener != null)
        {
            listener.onProgressChanged(this, this.progress, fromUser);
        }
    }

    // The thumb's radius; the bar runs between the thumb's centres at 0 and 100
    private float getRadius()
    {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float getBarStart()
    {
        return getPaddingLeft() + getRadius();
    }

    private float getBarEnd()
    {
        return getWidth() - getPaddingRight() - getRadius();
    }

    // Takes the width given and only its minimum height, as a row of a list of sliders
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float y = getPaddingTop() + getRadius();
        // The thumb's centre: with the bar from 20 to 220 pixels and progress 25, x is 20 + 200 *
        // 25 / 100 = 70.
        float x = getBarStart() + (getBarEnd() - getBarStart()) * progress / 100f;
        paint.setStrokeWidth(getRadius() / 2);
        paint.setColor(barColor);
        // The full bar goes down first in the bar colour; the part up to the thumb and the thumb
        // are then drawn over it in the progress colour.
        canvas.drawLine(getBarStart(), y, getBarEnd(), y, paint);
        paint.setColor(progressColor);
        canvas.drawLine(getBarStart(), y, x, y, paint);
        canvas.drawCircle(x, y, getRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            listener.onStartTrackingTouch(this);
        }
        // At least 1, so the division below stays finite when the view is no wider than its thumb,
        // as before layout.
        float length = Math.max(1, getBarEnd() - getBarStart());
        // A touch at x 120 on a bar from 20 to 220 gives round(100 * 100 / 200) = 50; touches past
        // either end clamp to 0 or 100.
        setProgress(Math.round((event.getX() - getBarStart()) * 100 / length), true);
        if (listener != null && event.getAction() == MotionEvent.ACTION_UP)
        {
            listener.onStopTrackingTouch(this);
        }
        // Returning true keeps the following move and up events coming to this view.
        return true;
    }
}
