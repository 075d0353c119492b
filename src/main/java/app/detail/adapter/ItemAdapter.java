/*
 * Binds a list of installed apps to RecyclerView items, inflating either a row or a grid-cell
 * layout for every position from one adapter-wide view type. The owner swaps in data through
 * updateList and marks selections by putting AppInfo objects into selectedApps. Each bind colours
 * the item from that list and attaches click and long-click listeners that carry the position, a
 * per-layout id and this adapter.
 */
package app.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.detail.model.AppInfo;
import dalronex.appmanager.R;
import unnamed.ItemClickListener;
import unnamed.ItemLongClickListener;

/** Shows apps as list rows (view type 0) or grid cells (1); selected apps get their own colour. */
public final class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    public interface ItemCallbacks {
        void onItemClick(int position);

        void onItemLongClick(int position);

        void onMenuClick(int position, View view);
    }

    public final ItemCallbacks callbacks;
    /** The list last passed to updateList, shared with its owner rather than copied. */
    public List<AppInfo> appsList = new ArrayList<>();
    /** In selection order. */
    public final List<AppInfo> selectedApps = new ArrayList<>();
    /**
     * Any non-zero value inflates the grid layout. setViewType does not notify, so items already
     * bound keep their layout until the adapter is refreshed.
     */
    public int viewType;

    public ItemAdapter(ItemCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getSelectedCount() {
        return selectedApps.size();
    }

    public void updateList(List<AppInfo> list) {
        appsList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        int layout = type == 0 ? R.layout.item_app_list : R.layout.item_app_grid;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfo app = appsList.get(position);
        holder.icon.setImageDrawable(app.icon);
        holder.name.setText(app.appName);
        // contains uses AppInfo's equals, which that class does not override, so an item is
        // coloured only when the very same object is in both lists. The colour is always set, 0
        // being fully transparent, because a recycled holder would otherwise keep the previous
        // item's highlight.
        holder.itemView.setBackgroundColor(selectedApps.contains(app)
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.colorSelected) : 0);
        // List rows use click ids 0 and 1 and long-click id 0; grid cells use 2, 3 and 1.
        int grid = holder.getItemViewType() == 0 ? 0 : 1;
        holder.itemView.setOnClickListener(new ItemClickListener(2 * grid, position, this));
        holder.menu.setOnClickListener(new ItemClickListener(2 * grid + 1, position, this));
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(grid, position, this));
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final View menu;

        /**
         * Looks the three views up once per inflated layout. Both layouts need imgIcon, txtName
         * and btnMenu, or a field is null and onBindViewHolder throws.
         */
        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imgIcon);
            name = view.findViewById(R.id.txtName);
            menu = view.findViewById(R.id.btnMenu);
        }
    }
}
