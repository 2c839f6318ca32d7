/*
 * Binds each ImageFile of one image collection to an ImageView made in code, decoding the bitmap
 * from the assets at bind time. A click on a row calls the listener, if one is set, with the
 * position the row was bound at.
 */
package org.renvaren.app.android.scripture.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lib.app.shared.android.common.utils.UiUtils;
import lib.app.shared.core.common.config.ImageCollection;
import lib.app.shared.core.common.config.ImageFile;
import lib.app.shared.core.scripture.ScriptureLibrary;

/**
 * Shows a square thumbnail of each background image; tapping one reports its position.
 */
public class BackgroundImageAdapter extends RecyclerView.Adapter<BackgroundImageAdapter.ViewHolder>
{
    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        ViewHolder(ImageView imageView)
        {
            super(imageView);
        }
    }

    private final Activity activity;
    private final ImageCollection images;
    private OnItemClickListener listener;

    public BackgroundImageAdapter(Activity activity, ScriptureLibrary library, ImageCollection images)
    {
        this.activity = activity;
        this.images = images;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ImageView imageView = new ImageView(activity);
        int size = (int)UiUtils.dipToPixels(activity, 72);
        int padding = (int)UiUtils.dipToPixels(activity, 2);
        // Full width and 72 dp tall, with 2 dp padding on every side; CENTER_CROP fills that box
        // and cuts off what overflows.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        // The cast relies on the collection holding only ImageFile items, as ScriptureApplication
        // adds them.
        ImageFile image = (ImageFile)images.get(position);
        // A missing or unreadable asset gives null, and setting null clears the view so a recycled
        // row does not keep the previous image.
        Bitmap bitmap = UiUtils.loadBitmapFromAssets(activity.getAssets(), image.getFilename());
        ((ImageView)holder.itemView).setImageBitmap(bitmap);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives the
                // clicks.
                if (listener != null)
                {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return images.size();
    }
}
