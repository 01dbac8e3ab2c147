/*
 * Package-private list of animation kinds that AnimationFactory switches on; it has one constant.
 */
package ir.bratevan.android.kafshdoozak.util.animation;

enum AnimationType {

	/**
	 * Fading animation
	 */
	FADER,
	;
	
}
