/*
 * Tests text for content: null, empty and whitespace-only strings all give false.
 */
package ir.bratevan.android.kafshdoozak.util.screen;

public class StringHelper {

    public static boolean isNotBlank(String str) {
	return str != null && !str.trim().isEmpty();
    }

}
