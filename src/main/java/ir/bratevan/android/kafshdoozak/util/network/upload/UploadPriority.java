/*
 * Upload quality sent in the query string; each label equals its constant's name.
 */
package ir.bratevan.android.kafshdoozak.util.network.upload;

public enum UploadPriority {
    HIGH("HIGH"), LOW("LOW");

    String label;

    UploadPriority(String label) {
        this.label = label;
    }
}
