/*
 * Callback that receives whether a SKU query succeeded and the list of SKUs it returned.
 */
package ir.bratevan.android.kafshdoozak.util.billing;

import java.util.List;

public interface SkusListener {
    void onSkusQueried(boolean success, List<String> skuList);
}
