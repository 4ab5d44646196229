package wrappers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter a list is given: it hosts a wrapped adapter (an ItemAdapterWrapper) and lets each
 * newly bound row grow in from slightly smaller than its size.
 */
public class AdapterHost extends ItemAdapterWrapper {
    private static final long SCALE_MILLIS = 300L;
    private static final float START_SCALE = 0.8f;

    public AdapterHost(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }

    @Override
    protected void animateIn(View row) {
        row.setScaleX(START_SCALE);
        row.setScaleY(START_SCALE);
        row.animate().scaleX(1f).scaleY(1f).setDuration(SCALE_MILLIS).start();
    }

    @Override
    protected void reset(View row) {
        row.setScaleX(1f);
        row.setScaleY(1f);
    }
}
