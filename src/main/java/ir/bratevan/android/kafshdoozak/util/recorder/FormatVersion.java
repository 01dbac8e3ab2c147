/*
 * Lists the animation format versions; each constant holds a version string and a description, and
 * AnimationRecorder writes the newest version into its file header.
 */
package ir.bratevan.android.kafshdoozak.util.recorder;

/**
 * To keep the versions of our animation format
 */
public enum FormatVersion {

    V_2_0_0("2.0.0", "Base animation codec in kafshdoozak v2"),
    V_2_1_0("2.1.0", "Adds Dummy actors to prevent bugs in actor ordering");

    private final String version;
    private final String description;

    FormatVersion(String version, String description){
        this.version = version;
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns only the version string, so string joining gives the same text as getVersion.
     */
    @Override
    public String toString(){
        return version;
    }
}
