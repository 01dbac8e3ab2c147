/*
 * Maps an AnimationType to a new animation instance; FADER yields a CoinAnimation, and any
 * unhandled type returns null.
 */
package ir.bratevan.android.kafshdoozak.util.animation;

public class AnimationFactory {
	public static Animation create(AnimationType type) {
		Animation animation = null; 
		switch (type) {
		case FADER:
			animation = new CoinAnimation();
			break;
		}
		return animation;
	}
}
