package wrappers;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter a list is given: it hosts a wrapped adapter (an ItemAdapterWrapper) and lets each
 * newly bound row grow in from slightly smaller than its size.
 */
public class AdapterHost extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final long SCALE_MILLIS = 300L;
    private static final float START_SCALE = 0.8f;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private int lastAnimatedPosition = -1;

    @SuppressWarnings("unchecked")
    public AdapterHost(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        super.setHasStableIds(adapter.hasStableIds());
        this.adapter.registerAdapterDataObserver(new ItemAdapterWrapper.ForwardingObserver(this));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        if (position > lastAnimatedPosition) {
            holder.itemView.setScaleX(START_SCALE);
            holder.itemView.setScaleY(START_SCALE);
            holder.itemView.animate().scaleX(1f).scaleY(1f).setDuration(SCALE_MILLIS).start();
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        holder.itemView.animate().cancel();
        holder.itemView.setScaleX(1f);
        holder.itemView.setScaleY(1f);
        adapter.onViewRecycled(holder);
    }
}
