/*
 * Names one image to fetch. Its ImageType picks the server folder, and the Resource item supplies
 * both the file name and the local storage target that ImageDownloadTask writes to.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

import ir.bratevan.android.kafshdoozak.entity.Resource;

public class ImageRequest {

    private ImageType imageType;
    private Resource item;

    public ImageRequest() {
    }

    public ImageRequest(ImageType imageType, Resource item) {
        this.imageType = imageType;
        this.item = item;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public Resource getItem() {
        return item;
    }
}
