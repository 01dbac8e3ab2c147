// Stand-in for Google Analytics' ecommerce Product: the setters the app calls, keeping nothing.
package com.google.android.gms.analytics.ecommerce;

public class Product {

    public Product setName(String name) {
        return this;
    }

    public Product setQuantity(int quantity) {
        return this;
    }

    public Product setPrice(double price) {
        return this;
    }
}
