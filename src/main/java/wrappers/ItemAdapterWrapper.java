/*
 * Wraps another RecyclerView adapter and passes it view creation, binding, item count, view types,
 * ids and recycling, adding only an entrance animation for each row. The constructor copies the
 * wrapped adapter's stable-id setting and registers a ForwardingObserver on it, so its change
 * notifications reach whatever observes this wrapper. A row animates on bind only when its
 * position is past the highest position animated so far. Other rows, and rows being recycled, are
 * put back to their resting look by reset. Subclasses choose both looks by overriding animateIn
 * and reset.
 */
package wrappers;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list adapter and fades each row in as it is bound. Rows, view types and change
 * notifications are those of the wrapped adapter.
 */
public class ItemAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final long FADE_MILLIS = 300L;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     * It only grows, so each position animates at most once for the wrapper's life, even after the
     * data changes.
     */
    private int lastAnimatedPosition = -1;

    @SuppressWarnings("unchecked")
    public ItemAdapterWrapper(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        // Done here, before any RecyclerView attaches and registers an observer, since
        // RecyclerView refuses a change of stable ids once observers exist.
        super.setHasStableIds(adapter.hasStableIds());
        // The observer holds this wrapper, so each notification from the wrapped adapter is raised
        // again on the wrapper.
        this.adapter.registerAdapterDataObserver(new ForwardingObserver(this));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        // Example: the first binds of 0, 1 and 2 each animate and leave the mark at 2; scrolling
        // back rebinds 1, which only resets.
        if (position > lastAnimatedPosition) {
            animateIn(holder.itemView);
            lastAnimatedPosition = position;
        } else {
            reset(holder.itemView);
        }
    }

    /** How a newly bound row comes in: it fades in. */
    protected void animateIn(View row) {
        row.setAlpha(0f);
        row.animate().alpha(1f).setDuration(FADE_MILLIS).start();
    }

    /** A row as it stands when not animated. */
    protected void reset(View row) {
        row.setAlpha(1f);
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
        // Stops an unfinished entrance animation so the view does not keep changing after it is
        // reused for another row.
        holder.itemView.animate().cancel();
        reset(holder.itemView);
        adapter.onViewRecycled(holder);
    }

    /** Passes the wrapped adapter's change notifications on to the RecyclerView. */
    private static class ForwardingObserver extends RecyclerView.AdapterDataObserver {
        private final RecyclerView.Adapter<?> outer;

        ForwardingObserver(RecyclerView.Adapter<?> outer) {
            this.outer = outer;
        }

        @Override
        public void onChanged() {
            outer.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            outer.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            outer.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            outer.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is passed on as a change of the whole data set, not as a move.
            outer.notifyDataSetChanged();
        }
    }
}
