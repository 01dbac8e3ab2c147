/*
 * Results of hit-testing a tile's icons; NONE means no icon was hit.
 */
package ir.bratevan.android.kafshdoozak.util.animation2;

public enum ItemAction
{
	EDIT,
	DELETE,
	EXPORT,
	NONE
}
