/*
 * Per-frame and state hooks that a Renderer stores through setLifecycle.
 */
package ir.bratevan.frameroid.render;

public interface Lifecycle {

    void update(float deltaTime);

    void onBackPressed();

    void resume();

    void release();

    void stop();

    void render();

}
