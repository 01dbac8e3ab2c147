/*
 * Lists the sound effects, each tied to an asset path that SoundManager opens.
 */
package ir.bratevan.frameroid.core.sound;

public enum Sound {
    CLICK_DEFAULT("sounds/click_default.ogg"),
    KEYBOARD("sounds/keyboard.ogg");

    private String path;

    Sound(String path) {
        this.path = path;
    }

    final String getPath() {
        return this.path;
    }


}
