/*
 * Kinds of export failure. handleError reports the label of the given kind as the error detail.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

enum ExportError {
    DOWNLOAD("Download"),
    SERVER_BUSY("Server Busy"),
    UPLOAD("Upload"),
    CHECK_CARTOON("Check Cartoon"),
    OTHER("Other");

    private String label;

    ExportError(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
