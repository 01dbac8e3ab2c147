/*
 * Image categories, each mapped to the folder name that ImageDownloadTask puts into the image type
 * slot of the download address.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

public enum ImageType {
    ACTOR("actor"),
    SCENE("scene"),
    PACK_UTIL("pack_util"),
    ARTWORK("artwork");

    private final String folderName;

    private ImageType(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }
}
