/*
 * Bundles one upload's arguments for UploadTask, which reads these package-private fields
 * directly. playerOnly arrives boxed and is unboxed in the constructor, so a null throws
 * NullPointerException. quality is used only when playerOnly is false.
 */
package ir.bratevan.android.kafshdoozak.util.network.upload;

class UploadParams {
    String filePath;
    String cartoonId;
    String version;
    UploadPriority quality;
    String serverUrl;
    final CartoonUploader owner;
    CartoonInfo cartoonInfo;
    boolean playerOnly;

    public UploadParams(CartoonUploader owner, String filePath, String cartoonId, String version, UploadPriority quality, String serverUrl,
            CartoonInfo cartoonInfo, Boolean playerOnly) {
        this.owner = owner;
        this.filePath = filePath;
        this.cartoonId = cartoonId;
        this.version = version;
        this.quality = quality;
        this.serverUrl = serverUrl;
        this.cartoonInfo = cartoonInfo;
        this.playerOnly = playerOnly;
    }
}
