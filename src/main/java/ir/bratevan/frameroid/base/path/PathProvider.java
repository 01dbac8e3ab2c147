package ir.bratevan.frameroid.base.path;

/**
 * Gives the app's root folder under external storage, e.g. "/name/", to which file keys are
 * appended.
 */
public interface PathProvider {
    String getPath();
}
