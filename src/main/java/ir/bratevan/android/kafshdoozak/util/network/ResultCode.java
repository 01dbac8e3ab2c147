/*
 * Outcome codes that the network tasks place in a TaskResult for their callbacks.
 */
package ir.bratevan.android.kafshdoozak.util.network;

public enum ResultCode {

    SUCCESS,
    DUPLICATED_ENTITY,
    NOT_FOUND,
    UNAUTHORIZED,
    NETWORK_ERROR,
    INVALID_STATE,
    PERMISSION,
    NOT_VERIFIED_USER,
    SERVER_BUSY,
    NOT_ENOUGH,
    PARSE_ERROR,
    ERROR
}
