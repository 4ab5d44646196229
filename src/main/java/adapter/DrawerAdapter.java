/*
 * Fills side menu rows from DrawerItem entries. At bind time it resolves each item's icon name to
 * a drawable resource id and shows a placeholder when no such drawable exists.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;

import java.util.ArrayList;

import session.DrawerItem;

/**
 * The side menu rows: each item's icon (a drawable named by the menu) and title. Taps are caught by
 * the screen's RecyclerItemTouchListener.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {
    private final Context context;
    private final ArrayList<DrawerItem> items;

    public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public DrawerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DrawerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_drawer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DrawerViewHolder holder, int position) {
        DrawerItem item = items.get(position);
        holder.titleText.setText(item.getTitle());
        // getIdentifier searches this package's drawables by name and returns 0 when none matches.
        // A null name is mapped to 0 directly, so both cases show the placeholder. For example,
        // the name "ic_home" resolves only if a drawable called ic_home exists.
        int icon = item.getIcon() == null ? 0 : context.getResources().getIdentifier(item.getIcon(), "drawable", context.getPackageName());
        // Both branches set an image, so a recycled row never keeps the icon of its previous item.
        if (icon != 0) {
            holder.iconView.setImageResource(icon);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_placeholder_round);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per inflation.
     */
    static class DrawerViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleText;

        DrawerViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivDrawerIcon);
            titleText = itemView.findViewById(R.id.tvDrawerTitle);
        }
    }
}
