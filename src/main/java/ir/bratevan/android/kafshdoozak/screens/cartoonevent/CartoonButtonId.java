/*
 * Identifiers for the same four buttons, used as keys in the shared ScreenButton-to-widget map.
 */
package ir.bratevan.android.kafshdoozak.screens.cartoonevent;

import ir.bratevan.android.kafshdoozak.util.screen.cartoon.ScreenButton;

enum CartoonButtonId implements ScreenButton {
  CONFIRM,
  BACKGROUND,
  SHARE,
  SHARE_INVITER
}
