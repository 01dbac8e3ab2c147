// Stand-in for Google Analytics' ecommerce ProductAction: the constructor and setter the app calls, keeping nothing.
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {

    public ProductAction(String action) {
    }

    public ProductAction setTransactionId(String transactionId) {
        return this;
    }
}
