/*
 * Shows a list of maps as rows. updateData refills that list in place, keeps the corner settings
 * and asks the RecyclerView to rebind everything. Each bind fills the title and content text,
 * defaulting to empty text, and gives the row its own translucent background. Only the last row
 * has its bottom corners rounded.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.uniplugin.util.DataUtil;

import java.util.List;
import java.util.Map;

/**
 * The rows of the text watermark: each item's title and content.
 */
public class WaterMarkItemAdapter extends RecyclerView.Adapter<WaterMarkItemAdapter.ItemHolder> {

    /** Row colour: translucent black under the white text of item_water_mark.xml. */
    private static final int ROW_COLOR = 0x99000000;

    private final Context context;
    private final List<Map<String, Object>> items;
    private int corner, cornerLeftBottom, cornerRightBottom;

    /**
     * The given list is kept as is rather than copied, so updateData clears and refills the
     * caller's list too.
     */
    public WaterMarkItemAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the rows (null clears them); the last row's bottom corners are rounded by corner
     * where their flag is on.
     */
    public void updateData(List<Map<String, Object>> content, int corner, int cornerLeftBottom, int cornerRightBottom) {
        // Clearing runs before addAll, so passing the adapter's own list as content leaves it
        // empty.
        items.clear();
        if (content != null) {
            items.addAll(content);
        }
        this.corner = corner;
        this.cornerLeftBottom = cornerLeftBottom;
        this.cornerRightBottom = cornerRightBottom;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_water_mark, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        Map<String, Object> item = items.get(position);
        holder.title.setText(DataUtil.getStringValue(item, "title", ""));
        holder.content.setText(DataUtil.getStringValue(item, "content", ""));
        // A fresh drawable on every bind stops a recycled row that was once last from keeping
        // rounded corners.
        GradientDrawable background = new GradientDrawable();
        background.setColor(ROW_COLOR);
        if (position == items.size() - 1) {
            float rb = cornerRightBottom > 0 ? corner : 0;
            float lb = cornerLeftBottom > 0 ? corner : 0;
            // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left. For
            // example, corner 12 with cornerRightBottom 1 and cornerLeftBottom 0 gives
            // {0,0,0,0,12,12,0,0}.
            background.setCornerRadii(new float[]{0, 0, 0, 0, rb, rb, lb, lb});
        }
        holder.itemView.setBackground(background);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the two text views once per inflated row, so binds reuse them.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;

        ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.mItemTitle);
            content = itemView.findViewById(R.id.mItemContent);
        }
    }
}
