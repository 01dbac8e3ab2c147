/*
 * Gallery interaction modes, switched through GalleryScreen.setMode.
 */
package ir.bratevan.android.kafshdoozak.screens.gallery;

enum GalleryMode {
    NORMAL,

    DELETE,
    RENAME
}
