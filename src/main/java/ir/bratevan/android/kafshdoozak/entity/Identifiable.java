/*
 * Marker interface with no methods, shared by entities and item groups.
 */
package ir.bratevan.android.kafshdoozak.entity;

public interface Identifiable {

}
