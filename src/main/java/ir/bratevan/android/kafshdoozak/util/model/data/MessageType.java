/*
 * Lists the message kinds that MessageData accepts, looked up by constant name through valueOf.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

public enum MessageType {
    PRIZE("PRIZE");

    String value;

    MessageType(String _value) {
        value = _value;
    }
}
