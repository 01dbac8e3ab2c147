/*
 * Generic single-method consumer that takes one value of type T.
 */
package ir.bratevan.frameroid.core.callback;

public interface Callback<T> {
    void accept(T t);
}
