/*
 * Builds one 20sp TextView row per font family listed in the library's config, each drawn in that
 * family's normal face from the application's shared typeface manager. Tapping a row stores that
 * family as selected and rebinds every row, so only a matching name takes the highlight colour;
 * after that it tells the optional listener. The colour setters only store values, so new colours
 * appear when rows are next bound.
 */
package org.renvaren.app.android.scripture.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import lib.app.shared.android.common.TypefaceManager;
import lib.app.shared.android.common.utils.UiUtils;
import lib.app.shared.core.scripture.ScriptureLibrary;
import org.renvaren.app.android.scripture.ScriptureApplication;

/**
 * Lists the configured font families, each name in its own regular face; the selected family is
 * shown in the highlight colour.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder>
{
    public interface OnItemClickListener
    {
        /**
         * Called after the adapter has already marked the family selected.
         */
        void onItemClick(String fontFamily);
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        ViewHolder(TextView textView)
        {
            super(textView);
        }
    }

    private final Activity activity;
    private final ScriptureLibrary library;
    private final List<String> families;
    private final TypefaceManager typefaceManager;
    /**
     * These defaults apply until the setters are called. Changing them does not redraw rows that
     * are already bound.
     */
    private int textColor = Color.BLACK;
    private int highlightColor = Color.BLUE;
    /**
     * Null until set, so no row is highlighted at first. Each family name is compared with it
     * using equals.
     */
    private String selectedFont;
    private OnItemClickListener listener;

    public FontAdapter(RecyclerView recyclerView, Activity activity, ScriptureLibrary library)
    {
        this.activity = activity;
        this.library = library;
        // The list is kept as given, so the row count and order follow the config's families.
        this.families = library.getConfig().getFonts().getFamilies();
        this.typefaceManager = ((ScriptureApplication)activity.getApplication()).getTypefaceManager();
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }

    public void setHighlightColor(int highlightColor)
    {
        this.highlightColor = highlightColor;
    }

    public void setSelectedFont(String selectedFont)
    {
        this.selectedFont = selectedFont;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        TextView textView = new TextView(activity);
        int padding = (int)UiUtils.dipToPixels(activity, 10);
        // The left padding is doubled: 20dp on the left and 10dp on the other three sides.
        textView.setPadding(padding * 2, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        final String family = families.get(position);
        TextView textView = (TextView)holder.itemView;
        textView.setText(family);
        textView.setTypeface(typefaceManager.getTypeface(activity, library, family, "normal", "normal"));
        // Rows are recycled, so both colour cases must be set on every bind; otherwise a reused
        // view could keep an old highlight.
        textView.setTextColor(family.equals(selectedFont) ? highlightColor : textColor);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Selecting first triggers notifyDataSetChanged, so the new highlight shows even
                // if no listener is set.
                setSelectedFont(family);
                if (listener != null)
                {
                    listener.onItemClick(family);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return families.size();
    }
}
