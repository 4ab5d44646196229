package recycler;

import android.view.View;

/**
 * Taps on the rows of a list, reported by RecyclerItemTouchListener with the row's view and
 * adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);

    default void onItemLongClick(View view, int position) {
    }
}
