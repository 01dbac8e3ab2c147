/*
 * Lists the guide steps, each tied to a raw resource id that getResId returns.
 */
package ir.bratevan.android.kafshdoozak.screens.create;

import ir.bratevan.android.kafshdoozakfinal.R;

enum GuideStage {
	SCENE(R.raw.guide_stage_scene),
	ACTOR(R.raw.guide_stage_actor),
	NAME(R.raw.guide_stage_name),
	FINISH(R.raw.guide_stage_finish),
	RESUME(R.raw.guide_stage_resume),	
	START(R.raw.guide_stage_start),
	GALLERY(R.raw.guide_gallery);
	
	private final int resId;
	
	GuideStage(int resId) {
		this.resId = resId;
	}	
	
	public int getResId() {
		return resId;
	}
}
