/*
 * Fills a RecyclerView with an item's specification groups, one row per group, holding one
 * CheckedTextView per option. The tick state lives in the shared Specifications and
 * SpecificationSubItem objects, not in the views. A tap either goes to ItemDetailActivitynew or,
 * through toggle, changes those objects, after which the row is rebound so its ticks follow the
 * models.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.ItemDetailActivitynew;
import com.renlaro.rider.mart.ProductSpecificationActivity;
import com.renlaro.rider.mart.models.datamodels.SpecificationSubItem;
import com.renlaro.rider.mart.models.datamodels.Specifications;

import java.util.ArrayList;

/**
 * The option groups of an item: the group's name, then one checkable row per option with its
 * price. Tapping an option selects it in its group through ItemDetailActivitynew.selectSpecOption; on
 * ProductSpecificationActivity it ticks or unticks it within the group's maximum (toggle) and recounts the total.
 */
public class SpecificationAdapter extends RecyclerView.Adapter<SpecificationAdapter.SpecificationViewHolder> {
    private final Context context;
    /**
     * Held by reference, so changes toggle makes to these groups are the ones the hosting screen
     * reads when it recounts.
     */
    private final ArrayList<Specifications> specifications;

    public SpecificationAdapter(Context context, ArrayList<Specifications> specifications) {
        this.context = context;
        this.specifications = specifications;
    }

    @NonNull
    @Override
    public SpecificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SpecificationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_specification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final SpecificationViewHolder holder, int position) {
        final Specifications specification = specifications.get(position);
        // The choose message is appended after two spaces only when it has text; otherwise the
        // group's name stands alone.
        holder.name.setText(TextUtils.isEmpty(specification.getChooseMessage()) ? specification.getName() : specification.getName() + "  " + specification.getChooseMessage());
        // Rows are recycled, so the option views of the group bound before are cleared first;
        // otherwise options would pile up across rebinds.
        holder.options.removeAllViews();
        for (int i = 0; i < specification.getList().size(); i++) {
            final SpecificationSubItem option = specification.getList().get(i);
            CheckedTextView optionView = (CheckedTextView) LayoutInflater.from(context).inflate(R.layout.item_specification_option, holder.options, false);
            optionView.setText(option.getName() + "  " + option.getPrice());
            // The tick is read from the option's selected flag each time the row binds, which is
            // how a rebind after toggle redraws every option of the group.
            optionView.setChecked(option.isIsDefaultSelected());
            // The loop index is copied into a final local so that each listener keeps the index of
            // its own option.
            final int optionPosition = i;
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The path depends on which activity supplied the context; under any other
                    // context a tap changes nothing. The group's index is read at tap time, so it
                    // follows the row's current place in the list.
                    if (context instanceof ItemDetailActivitynew) {
                        ((ItemDetailActivitynew) context).selectSpecOption(holder.getAdapterPosition(), optionPosition, option.getQty());
                    } else if (context instanceof ProductSpecificationActivity) {
                        // The models change first, then the row is rebound so that all its ticks
                        // redraw, including one cleared in a single-choice group. Only then is the
                        // total recounted from the updated models.
                        toggle(specification, option);
                        notifyItemChanged(holder.getAdapterPosition());
                        ((ProductSpecificationActivity) context).recalculateTotal();
                    }
                }
            });
            holder.options.addView(optionView);
        }
    }

    /**
     * Ticks or unticks an option. A group of at most one choice moves its tick to the option; a group
     * already holding its maximum (max_range, 0 for none) takes no further option.
     */
    static void toggle(Specifications group, SpecificationSubItem option) {
        // Unticking is always allowed, whatever the group's limit, and lowers the count by one.
        if (option.isIsDefaultSelected()) {
            option.setIsDefaultSelected(false);
            group.setSelectedCount(group.getSelectedCount() - 1);
            return;
        }
        // Single choice: with A ticked (count 1), tapping B clears every option, resets the count
        // to 0, then ticks B, leaving the count at 1.
        if (group.getMaxRange() == 1) {
            for (SpecificationSubItem other : group.getList()) {
                other.setIsDefaultSelected(false);
            }
            group.setSelectedCount(0);
        } else if (group.getMaxRange() > 0 && group.getSelectedCount() >= group.getMaxRange()) {
            // The limit is reached. With max_range 2 and a count of 2, a third option is refused.
            // A max_range of 0 or below skips this check, so there is no limit.
            return;
        }
        option.setIsDefaultSelected(true);
        group.setSelectedCount(group.getSelectedCount() + 1);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return specifications == null ? 0 : specifications.size();
    }

    static class SpecificationViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final LinearLayout options;

        SpecificationViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvSpecificationName);
            options = itemView.findViewById(R.id.llSpecificationOptions);
        }
    }
}
