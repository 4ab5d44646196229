// Stand-in for the unserved library uk.co.deanwild.materialshowcaseview (MaterialShowcaseView), written from its
// callers in this project: ProfileActivity shows a two-step tutorial over its points and referral views.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its items one after the other, each once the previous one is dismissed. The sequence is
 * single-use: its id is remembered on the device once every item was dismissed, and a later
 * start() with the same id shows nothing; an interrupted sequence goes on from the first item
 * not yet dismissed.
 */
public class MaterialShowcaseSequence {

    /** Told when an item appears; position counts from 0. */
    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    /** Told when an item is dismissed; position is the number of items dismissed so far, from 1. */
    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    static final String PREFS_NAME = "material_showcaseview_prefs";

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config;
    private OnSequenceItemShownListener shownListener;
    private OnSequenceItemDismissedListener dismissedListener;
    private int position;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        this.shownListener = listener;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        this.dismissedListener = listener;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
        return this;
    }

    public void start() {
        position = prefs().getInt(key(), 0);
        showNext();
    }

    private void showNext() {
        if (position >= items.size() || activity.isFinishing()) {
            return;
        }
        final MaterialShowcaseView item = items.get(position);
        if (config != null && item.getDelay() < 0) {
            item.setDelay(config.getDelay());
        }
        item.setOnDismissed(() -> {
            position++;
            prefs().edit().putInt(key(), position).apply();
            if (dismissedListener != null) {
                dismissedListener.onDismiss(item, position);
            }
            showNext();
        });
        item.show(activity, () -> {
            if (shownListener != null) {
                shownListener.onShow(item, position);
            }
        });
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    }

    private String key() {
        return "status_" + sequenceId;
    }
}
