// Stand-in for the unserved library uk.co.deanwild.materialshowcaseview (MaterialShowcaseView), written from its
// callers in this project: ProfileActivity shows a two-step tutorial over its points and referral views.
package uk.co.deanwild.materialshowcaseview;

/** Settings shared by the items of a sequence. */
public class ShowcaseConfig {

    private long delay;

    /** Milliseconds to wait before an item appears. */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    long getDelay() {
        return delay;
    }
}
