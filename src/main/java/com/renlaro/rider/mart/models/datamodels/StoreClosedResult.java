/*
 * Pairs a closed flag with a reopening time string; both are set only through the constructor and
 * read back through two getters, with no setters.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

@Keep
public class StoreClosedResult {
    private boolean isStoreClosed;
    private String reOpenAt;

    public StoreClosedResult(boolean isStoreClosed, String reOpenAt) {
        this.isStoreClosed = isStoreClosed;
        this.reOpenAt = reOpenAt;
    }

    public boolean isStoreClosed() {
        return isStoreClosed;
    }

    public String getReOpenAt() {
        return reOpenAt;
    }
}
