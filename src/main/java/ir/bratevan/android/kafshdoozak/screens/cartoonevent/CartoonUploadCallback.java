/*
 * Receives the result of the animation manager's load step. On success it starts the network
 * upload of the zipped cartoon with the returned key, passing itself on so the result callback can
 * reach the screen and the zip. On failure it stops the screen's timer, shows a general error and
 * returns to the header screen.
 */
package ir.bratevan.android.kafshdoozak.screens.cartoonevent;

import ir.bratevan.android.kafshdoozak.util.animation3.LoadCallback;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.AddCartoonRequest;
import ir.bratevan.android.kafshdoozak.util.network.PackDownloader;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.cache.CacheKey;

class CartoonUploadCallback implements LoadCallback {

  final CartoonSelectScreen outer;
  final AddCartoonRequest uploadRequest;
  /**
   * The ImageRequest for the zip, sent as the upload's source file.
   */
  final CacheKey sourceFile;
  /**
   * Kept so CartoonUploadResultCallback can delete the archive once the server answers.
   */
  final CacheKey zipFile;

  CartoonUploadCallback(CartoonSelectScreen screen, AddCartoonRequest uploadRequest, CacheKey sourceFile,
      CacheKey zipFile) {
    outer = screen;
    this.uploadRequest = uploadRequest;
    this.sourceFile = sourceFile;
    this.zipFile = zipFile;
  }

  @Override public void onResult(boolean succss, CacheKey key) {
    if (succss) {
      new PackDownloader().upload(uploadRequest, sourceFile, key, new CartoonUploadResultCallback(this));
    } else {
      outer.updateTimer.finish();
      outer.showNotice(outer.context.context.getString(R.string.event_general_error), 3000L);
      outer.navigator.setScreen(outer.headerScreen);
    }
  }
}
