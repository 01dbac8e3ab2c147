/*
 * Bundles a source User and an item position with the ImageSaver that created it, as the single
 * input of the ArtworkFetchTask that ImageSaver starts.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import ir.bratevan.android.kafshdoozak.util.user.User;

class ImageSaveRequest {
    private User source;
    private Integer position;

    final ImageSaver owner;

    ImageSaveRequest(ImageSaver owner) {
        this.owner = owner;
    }

    public User getSource() {
        return source;
    }

    public void setSource(User source) {
        this.source = source;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getPosition() {
        return position;
    }
}
