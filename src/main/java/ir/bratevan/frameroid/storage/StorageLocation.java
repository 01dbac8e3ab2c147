/*
 * Storage places, each tied to a fixed int code that fromCode maps back to a constant.
 */
package ir.bratevan.frameroid.storage;

public enum StorageLocation {
    EXT_FILE(0),
    INT_FILE(1),
    ASSET(2);

    private final int code;

    StorageLocation(int code) {
        this.code = code;
    }

    /**
     * Scans values in order. fromCode(2) returns ASSET, and any code without a match, such as 5,
     * returns null.
     */
    public static StorageLocation fromCode(int code) {
        for (StorageLocation cacheLocation :
                StorageLocation.values()) {
            if (cacheLocation.getCode() == code) {
                return cacheLocation;
            }
        }
        return null;
    }


    public int getCode() {
        return code;
    }
}
