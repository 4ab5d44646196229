package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.ItemDetailActivitynew;
import com.renlaro.rider.mart.models.datamodels.SpecificationSubItem;
import com.renlaro.rider.mart.models.datamodels.Specifications;

import java.util.ArrayList;

/**
 * The option groups of an item: the group's name, then one checkable row per option with its
 * price. Tapping an option selects it in its group through ItemDetailActivitynew.selectSpecOption.
 */
public class SpecificationAdapter extends RecyclerView.Adapter<SpecificationAdapter.SpecificationViewHolder> {
    private final Context context;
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
        Specifications specification = specifications.get(position);
        holder.name.setText(specification.getName());
        holder.options.removeAllViews();
        for (int i = 0; i < specification.getList().size(); i++) {
            final SpecificationSubItem option = specification.getList().get(i);
            CheckedTextView optionView = (CheckedTextView) LayoutInflater.from(context).inflate(R.layout.item_specification_option, holder.options, false);
            optionView.setText(option.getName() + "  " + option.getPrice());
            optionView.setChecked(option.isIsDefaultSelected());
            final int optionPosition = i;
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof ItemDetailActivitynew) {
                        ((ItemDetailActivitynew) context).selectSpecOption(holder.getAdapterPosition(), optionPosition, option.getQty());
                    }
                }
            });
            holder.options.addView(optionView);
        }
    }

    @Override
    public int getItemCount() {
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
