// Stand-in for the support-library class, written for this project, with only the members the
// project calls. It builds one item view for every adapter position, without recycling.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView
{
    private final LinearLayout list;
    private LayoutManager layoutManager;
    private Adapter<?> adapter;

    public RecyclerView(Context context)
    {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // Only a hint for the real class; every item view is built anyway.
    public void setHasFixedSize(boolean hasFixedSize)
    {
    }

    public void setLayoutManager(LayoutManager layout)
    {
        layoutManager = layout;
        rebuild();
    }

    public void setAdapter(Adapter<?> newAdapter)
    {
        if (adapter != null)
        {
            adapter.owner = null;
        }
        adapter = newAdapter;
        if (adapter != null)
        {
            adapter.owner = this;
        }
        rebuild();
    }

    void rebuild()
    {
        list.removeAllViews();
        if (adapter == null || layoutManager == null)
        {
            return;
        }
        List<View> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
        {
            items.add(adapter.buildItemView(this, i));
        }
        layoutManager.layoutItems(list, items);
    }

    public abstract static class LayoutManager
    {
        // Adds the item views to the vertical list.
        abstract void layoutItems(LinearLayout list, List<View> items);

        // The item's own layout params (height, margins) with the given width and weight.
        static LinearLayout.LayoutParams itemParams(View item, int width, float weight)
        {
            ViewGroup.LayoutParams lp = item.getLayoutParams();
            LinearLayout.LayoutParams params = lp instanceof ViewGroup.MarginLayoutParams
                    ? new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp)
                    : new LinearLayout.LayoutParams(width,
                            lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = width;
            params.weight = weight;
            return params;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder>
    {
        RecyclerView owner;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged()
        {
            if (owner != null)
            {
                // This stub rebuilds every item view at once during the call, whereas the library
                // only marks its data as changed and binds the views on a later layout pass.
                owner.rebuild();
            }
        }

        View buildItemView(ViewGroup parent, int position)
        {
            // The view type passed is always 0, because this stub has no getItemViewType to ask.
            VH holder = onCreateViewHolder(parent, 0);
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public abstract static class ViewHolder
    {
        public final View itemView;

        public ViewHolder(View itemView)
        {
            this.itemView = itemView;
        }
    }
}
