/*
 * Shows ten slot previews in two rows of five over a background, one per entry of
 * stage.hub.actors, and releases an actor when one pointer goes down and comes up on the same
 * slot. onTouchDown records the pointer per slot, onTouchUp checks it and calls releaseActor,
 * which hands the preview to pendingActors so draw can fly it away. The static savedX and savedY
 * arrays outlive any one panel and remember where each slot's actor stood, with -200 marking an
 * empty entry. load decodes the background and then calls initActors, which builds the previews
 * and places actors.
 */
package ir.bratevan.android.kafshdoozak.screens.create;

import android.graphics.Bitmap;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.recorder.AnimationActor;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.TouchListener;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchDispatcher2;
import ir.bratevan.frameroid.sprite.TouchableView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Panel of 10 slots in two rows of 5 that shows a preview of each actor in stage.hub.actors. A
 * touch that goes down and comes up over the same slot releases that actor, and its preview then
 * flies upward off the panel.
 */
public class ActorContainer extends TouchableView implements TouchListener,
		Loadable {
	private static final String TAG = ActorContainer.class.getName();
	/**
	 * Collection the stage actor is removed from when its slot is released.
	 */
	private final TouchDispatcher2<AnimationActor> pool;
	private AppSession stage;
	private CacheKey assets;
	private Bitmap bitmap;
	private boolean loaded = false;
	/**
	 * Screen-space top-left of each slot preview, computed once in the constructor; index i
	 * matches stage.hub.actors[i].
	 */
	private int xPositions[] = new int[10];
	private int yPositions[] = new int[10];

	/**
	 * Released previews still flying off; draw moves each up 100 px per frame, so one starting at
	 * y=300 is drawn at 200, 100, 0, -100 and -200, then recycled and removed on the sixth frame.
	 */
	private List<AnimationActor> pendingActors = new ArrayList<AnimationActor>();
	private AnimationActor[] slotActors = new AnimationActor[10];

	public static final float[] savedX = new float[10];
	public static final float[] savedY = new float[10];

	/**
	 * Pointer id that went down on each slot, -1 when none.
	 */
	private int[] pointerIds = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1 };

	public ActorContainer(AppSession stage, float x, float y, float w, float h,
			CacheKey assets, TouchDispatcher2<AnimationActor> pool) {
		this.pool = pool;
		this.setSize(w, h);
		this.setPosition(x, y);
		this.stage = stage;
		this.assets = assets;
		// insert 2 rows of 5 slots

		for (int i = 0; i < 10; i++) {
			float sw = StageScreen.SLOT_WIDTH;
			float sh = StageScreen.SLOT_HEIGHT;

			// With width 500 each cell is 100 wide; for i=7, i % 5 = 2 gives startX 200 and endX
			// 300, so newX = 250 - sw/2 centers the slot, and i / 5 = 1 puts it in the second row.
			int row = i % 5;

			float startX = row * (width / 5);
			float endX = (row + 1) * (width / 5);
			float newX = (endX + startX - sw) / 2;

			int column = i / 5;
			float startY = column * (height / 2);
			float endY = startY + height / 2;
			float newY = (endY + startY - sh) / 2;

			// Lifts each slot 5 dp above its cell's center.
			newY -= ScaleHelper.toPixels(5);

			xPositions[i] = (int) (newX + x);
			yPositions[i] = (int) (newY + y);

			// Only entries still holding -200 get a default 20 dp left and 70 dp above the slot;
			// the arrays start at 0, so resetSavedPositions must run first for these defaults to
			// apply.
			if (ActorContainer.savedX[i] == -200)
				ActorContainer.savedX[i] = xPositions[i]
						- ScaleHelper.toPixels(20);

			if (ActorContainer.savedY[i] == -200)
				ActorContainer.savedY[i] = yPositions[i]
						- ScaleHelper.toPixels(70);
		}
	}

	public static void resetSavedPositions() {
		for (int i = 0; i < 10; i++) {
			savedX[i] = -200;
			savedY[i] = -200;
		}
	}

	@Override
	public void onDrag(float dx, float dy) {
		// nothing
	}

	/**
	 * The stage position is saved before the actor is moved onto its slot, and the preview goes to
	 * pendingActors so draw animates it away instead of dropping it.
	 */
	public void releaseActor(int containerSlot) {
		AnimationActor createdActor = stage.hub.actors[containerSlot];
		if (createdActor != null) {
			this.pool.remove(createdActor);

			// save position
			ActorContainer.savedX[containerSlot] = createdActor.getX();
			ActorContainer.savedY[containerSlot] = createdActor.getY();

			stage.hub.actors[containerSlot] = null;
			createdActor.setPosition(xPositions[containerSlot],
					yPositions[containerSlot]);
			this.pendingActors.add(this.slotActors[containerSlot]);
			this.slotActors[containerSlot] = null;
		}
	}

	@Override
	public void load(Renderer renderer) {
		// The background is decoded once and kept across loads until recycle clears it; loaded is
		// set before initActors so the previews created there are loaded too.
		if (bitmap == null)
			bitmap = BitmapDecoder.decodeScaled(assets, renderer);
		loaded = true;
		initActors(renderer);
	}

	@Override
	public void draw(Canvas2 canvas) {
		if (visible) {
			canvas.drawBitmap(bitmap, x, y);

			AnimationActor[] slots = stage.hub.actors;

			for (int j = 0; j < slots.length; j++) {
				AnimationActor act = slotActors[j];
				if (act != null) {
					act.draw(canvas);
				}
			}

			canvas.restore();

			// The iterator's remove drops finished previews during the loop without a
			// ConcurrentModificationException.
			for (Iterator<AnimationActor> it = pendingActors.iterator(); it
					.hasNext();) {
				AnimationActor a = it.next();
				a.setY(a.getY() - 100);

				if (a.getY() < -200) {
					a.recycle();
					it.remove();
				} else {
					a.draw(canvas);
				}
			}
		}
	}

	@Override
	public void onTap(boolean longPress, float xPos, float yPos) {
		super.onTap(longPress, xPos, yPos);
	}

	@Override
	public boolean onTouchDown(int pointer, float x, float y) {
		if (this.contains(x, y)) {
			int slot = this.slotAt(x, y) - 1;
			pointerIds[slot] = pointer;
			return true;
		}
		return false;
	}

	// 1-based slot index under the point, or -1 when it lies outside
	public int slotAt(float x, float y) {
		float localX = x - this.x;
		float localY = y - this.y;

		float w = this.width / 5;
		float h = this.height / 2;

		int slot = -1;

		if (x < this.x || x > (this.x + this.width) || y < this.y
				|| y > (this.y + this.height))
			return slot;

		// Column uses ceil so it is 1-based, row uses floor times 5: with width 500 and height
		// 200, a point 250 right and 150 down gives 3 + 5 = 8.
		return (int) (Math.ceil(localX / w) + Math.floor(localY / h) * 5);
	}

	@Override
	public void recycle() {

		// Frees the background and each non-null stage actor, not the previews; clearing loaded
		// means a later initActors makes previews without loading them.
		if (bitmap != null)
			bitmap.recycle();

		bitmap = null;

		AnimationActor[] slots = stage.hub.actors;

		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null)
				slots[i].recycle();
		}

		loaded = false;
	}

	@Override
	public boolean isRecycled() {
		return (bitmap == null);
	}

	public void initActors(Renderer renderer) {
		try {
			AnimationActor[] slots = stage.hub.actors;
			// i advances for null entries too, keeping it equal to the hub index.
			int i = 0;
			for (AnimationActor a : slots) {
				if (a != null) {

					// A preview is made only for a slot without one, reusing the actor's sprite at
					// slot size.
					if (slotActors[i] == null) {
						AnimationActor act = new AnimationActor(a.getSprite(),
								StageScreen.SLOT_WIDTH, StageScreen.SLOT_HEIGHT);
						if (loaded)
							act.load(renderer);
						act.setPosition(xPositions[i], yPositions[i]);
						slotActors[i] = act;
					}

					if (loaded) {
						a.load(renderer);
					}

					// An actor still at the -200, -200 marker is put back at its slot's saved
					// position.
					if (a.getX() == -200 && a.getY() == -200)
						a.setPosition(savedX[i], savedY[i]);

				}
				i++;
			}

		} catch (Exception e) {
			Log.w(TAG, "Could not initialize actor container widget", e);
		}
	}

	@Override
	public boolean onTouchUp(int pointer, float x, float y) {
		// Only the slot that recorded this pointer reacts; the actor is released only if the touch
		// also ends inside that same slot, otherwise the press is just cleared.
		for (int i = 0; i < pointerIds.length; i++) {
			if (pointerIds[i] == pointer) {
				pointerIds[i] = -1;

				int slot = this.slotAt(x, y) - 1;
				if (i == slot && this.contains(x, y)) {
					releaseActor(i);
				}

				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isFocused() {
		return false;
	}
}
