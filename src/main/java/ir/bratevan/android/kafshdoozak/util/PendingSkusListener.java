/*
 * Stores the queried SKUs on the session as its pending queue only when the query succeeded, so a
 * failed query leaves the previous queue unchanged.
 */
package ir.bratevan.android.kafshdoozak.util;

import ir.bratevan.android.kafshdoozak.util.billing.SkusListener;

import java.util.List;

class PendingSkusListener implements SkusListener{

    final AppSession session;
    PendingSkusListener(AppSession session) {
        this.session = session;
    }

    @Override
    public void onSkusQueried(boolean success, List<String> skus) {
        if (success){
            session.pendingQueue = skus;
        }
    }
}
