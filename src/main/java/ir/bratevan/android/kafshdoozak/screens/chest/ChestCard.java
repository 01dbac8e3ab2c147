/*
 * Draws one pack card on the chest screen and loads its artwork. load uses the pack's own card and
 * samples when the pack is accessible and not enabled. Otherwise it shows a default card and
 * prefetches the card and four sample resources in the background, swapping them in from the
 * callback. draw chooses between a confirm badge, a tag price, or the price with an optional
 * discount block, and spins a loading icon while downloaded is false. It reads the shared
 * ChestBitmaps images directly, so those must be loaded before the first draw.
 */
package ir.bratevan.android.kafshdoozak.screens.chest;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.CachedPackUtil;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.entity.PackResource;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.cache.CacheHelper;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.core.layout.Dimens;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchableView;
import ir.bratevan.frameroid.storage.StorageLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChestCard extends TouchableView implements Loadable {

	static final String TAG = ChestCard.class.getName();


	private int price;

	/**
	 * Offsets relative to the card's x and y, each passed through ScaleHelper.toPixels; priceTextX
	 * and oldPriceTextY are derived from other offsets, so moving priceX or priceTextY shifts them
	 * too.
	 */
	private static final float
			imageOffsetX = ScaleHelper.toPixels(25),

	priceX = ScaleHelper.toPixels(87),
			priceY = ScaleHelper.toPixels(244),
	priceTextX = priceX + ScaleHelper.toPixels(112),
			priceTextY = ScaleHelper.toPixels(286),
	oldPriceX = ScaleHelper.toPixels(120),
			oldPriceY = ScaleHelper.toPixels(298),
	oldPriceTextY = priceTextY + ScaleHelper.toPixels(46),
	downloadedX = ScaleHelper.toPixels(144),
			downloadedY = ScaleHelper.toPixels(244),
	newTagX = ScaleHelper.toPixels(285),
			newTagY = ScaleHelper.toPixels(-35),
	discountTagX = ScaleHelper.toPixels(5),
			discountTagY = ScaleHelper.toPixels(247);

	private final Paint bigPaint;
	private final Paint pricePaint, oldPricePaint, discountPaint;
	private final ChestBitmaps bitmaps;
	Bitmap cardImage;
	private Bitmap loadingImage = null;
	private Bitmap newPackTagImage, discountTagImage;
	private boolean loaded = false, showNewTag = false;
	private float loadingAngle = 0;
	private Pack chest;
	private AppSession context;
	boolean downloading = false;
	private int originalPrice;
	boolean downloaded = false;
	/**
	 * Cache keys of the four sample images for this pack, filled by load or the prefetch callback
	 * and exposed through getCards.
	 */
	List<CacheKey> cards = new ArrayList<>();



	/**
	 * Each paint is copied from the session body paint, so colour, size or strike-through can
	 * change without touching the shared one. Prices go through Dimens.scaleDown and are truncated
	 * to int; draw compares the two to decide whether to show a discount.
	 */
	public ChestCard(Pack chest, ChestBitmaps bitmaps, AppSession context) {
		this.chest = chest;
		this.bitmaps = bitmaps;
		this.context = context;
		bigPaint = new Paint(context.fileStore.getBodyPaint());
		bigPaint.setColor(0xFFB31925);
		bigPaint.setTextSize(ScaleHelper.toPixels(45));

		pricePaint = new Paint(bigPaint);
		pricePaint.setColor(0xFFB31925);
		pricePaint.setTextSize(ScaleHelper.toPixels(25));

		oldPricePaint = new Paint(bigPaint);
		oldPricePaint.setColor(0xFFB41825);
		oldPricePaint.setTextSize(ScaleHelper.toPixels(25));
		oldPricePaint.setFlags(oldPricePaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		oldPricePaint.setTextAlign(Paint.Align.LEFT);

		discountPaint = new Paint(bigPaint);
		discountPaint.setColor(0xFFB41825);
		discountPaint.setTextSize(ScaleHelper.toPixels(20));

		price = (int) Dimens.scaleDown(chest.getCurrentPrice());
		originalPrice = (int) Dimens.scaleDown(chest.getBasePrice());

	}
	public ChestCard(Pack chest, ChestBitmaps bitmaps, AppSession context,boolean isNew,boolean isDownLoaded) {
		this(chest, bitmaps, context);
		this.showNewTag = isNew;
		this.downloaded =isDownLoaded;
	}


	/**
	 * Builds a cache entry for one pack resource: stored as an external file, ready, with the
	 * resource's name and revision, and tied to this pack.
	 */
	private CachedPackUtil createDownloadItem(PackResource packResource) {
		CachedPackUtil item = new CachedPackUtil();
		item.setStorageType(StorageLocation.EXT_FILE);
		item.setName(packResource.getName());
		item.setReady(true);
		item.setPack(chest);
		item.setRevision(packResource.getRevision());
		return item;
	}

	private CacheKey loadIcon(ChestIcon icon) {
		return context.itemDao.getArtwork(icon.getResourceName());
	}

	public List<CacheKey> getCards() {
		return cards;
	}

	@Override
	public void onDrag(float dx, float dy) {

	}

	@Override
	public void load(Renderer renderer) {
		// Runs only once until recycle clears loaded, so repeated calls don't decode again.
		if (!loaded) {
			// An accessible pack that is not enabled uses its own card and first four samples
			// directly, with no download.
			if(chest.isAccessible()&&!chest.isEnabled()) {
				cardImage = BitmapDecoder.decodeScaled(chest.getCard(), renderer);
				cards.clear();
				cards.add(chest.getSample(0));
				cards.add(chest.getSample(1));
				cards.add(chest.getSample(2));
				cards.add(chest.getSample(3));
				downloaded=true;
				downloading=false;
			}
			else
			{
				cardImage = BitmapDecoder.decodeScaled(loadIcon(ChestIcon.NOT_DOWNLOAD_CARD), renderer);
				// Resources are matched by name suffix, and anything not ending in _card or
				// _sample_1 to _sample_4 is ignored. If two resources share a suffix, each is
				// added for prefetch, but only the last one is kept for display.
				Set<CachedPackUtil> packUtils=new HashSet<>();
				CachedPackUtil cart=null,sample1=null,sample2=null,sample3=null,sample4=null;
				Iterator<PackResource> ite=chest.getResources().iterator();
				while(ite.hasNext())
				{
					PackResource packResource=ite.next();
					if(packResource.getName().endsWith("_card")) {
						cart= createDownloadItem(packResource);
						packUtils.add(cart);
					}
					else if(packResource.getName().endsWith("_sample_1"))
					{
						sample1 = createDownloadItem(packResource);
						packUtils.add(sample1);
					}
					else if(packResource.getName().endsWith("_sample_2"))
					{
						sample2 = createDownloadItem(packResource);
						packUtils.add(sample2);
					}
					else if(packResource.getName().endsWith("_sample_3"))
					{
						sample3 = createDownloadItem(packResource);
						packUtils.add(sample3);
					}
					else if(packResource.getName().endsWith("_sample_4"))
					{
						sample4 = createDownloadItem(packResource);
						packUtils.add(sample4);
					}
				}
				// downloading stops a second prefetch from starting while one is still pending,
				// for example when load runs again after recycle.
				if(!downloading) {
					downloading=true;
					try {
						// The anonymous callback can capture only effectively final locals, and
						// the loop reassigns the originals, hence these copies.
						final CachedPackUtil finalCart = cart;
						final CachedPackUtil finalSample1 = sample1;
						final CachedPackUtil finalSample2 = sample2;
						final CachedPackUtil finalSample3 = sample3;
						final CachedPackUtil finalSample4 = sample4;
						CacheHelper.prefetchMissing(null,
								null,
								packUtils,
								new Callback<TaskResult>() {
									@Override
									public void accept(TaskResult obj) {
										downloading=false;
										try {
											// On success the default card is replaced and the four
											// samples become this card's list; any other status
											// keeps the default card and leaves downloaded false.
											if (obj.getStatus() == ResultCode.SUCCESS) {
												cardImage = BitmapDecoder.decodeScaled(finalCart, renderer);
												cards.clear();
												cards.add(finalSample1);
												cards.add(finalSample2);
												cards.add(finalSample3);
												cards.add(finalSample4);
												downloaded = true;
											} else {
												downloaded = false;
											}
										} catch (Exception e) {
											// If decoding fails, the default card is decoded again
											// so draw still has an image.
											Log.e(TAG, "error in create bitmap", e);
											try {
												// lets the IOException handler compile
												if (false) {
													throw (IOException) null;
												}
												cardImage = BitmapDecoder.decodeScaled(loadIcon(ChestIcon.NOT_DOWNLOAD_CARD), renderer);
											} catch (IOException e1) {
												Log.e(TAG, "error in create bitmap", e1);
											}
										}

									}

								});
					} catch (Throwable th) {
						// Clearing the flag lets a later load retry the prefetch.
						this.downloading=false;

					}
				}
			}


			// These icons are decoded in both branches, because recycle expects all four bitmaps
			// to exist once loaded is true.
			loadingImage = BitmapDecoder.decodeScaled(loadIcon(ChestIcon.LOADING), renderer);
			newPackTagImage = BitmapDecoder.decodeScaled(loadIcon(ChestIcon.NEW_PACK_TAG), renderer);
			discountTagImage = BitmapDecoder.decodeScaled(loadIcon(ChestIcon.DISCOUNT_TAG), renderer);

			// Size comes from the card image present at this point; in the prefetch branch that is
			// the default card, and the callback does not update width or height.
			width = cardImage.getWidth();
			height = cardImage.getHeight();

			this.loaded = true;
		}
	}

	@Override
	public void draw(Canvas2 canvas) {
		if (downloaded) {
			canvas.drawBitmap(cardImage, this.x + imageOffsetX, this.y + 0f);

			// Accessible packs show only the confirm badge; the new tag is drawn only for packs
			// that are not accessible.
			if (chest.isAccessible()) {
				canvas.drawBitmap(bitmaps.confirmImage, this.x + downloadedX, this.y + downloadedY);
			} else {

				// A non-empty tag with a PRICE_TAG entry replaces the numeric price with that text
				// and skips the discount block.
				if(!TextUtils.isEmpty(chest.getTag())&&chest.getTagMap().get("PRICE_TAG") != null)
				{
					canvas.drawBitmap(bitmaps.currentPriceImage, this.x + priceX, this.y + priceY);
					canvas.drawText((String) chest.getTagMap().get("PRICE_TAG"), this.x + priceTextX, this.y + priceTextY, pricePaint);
				}
				else {
					if (price != originalPrice) {
						canvas.drawBitmap(discountTagImage, this.x + discountTagX, this.y + discountTagY);
						canvas.drawBitmap(bitmaps.pastPriceImage, this.x + oldPriceX, this.y + oldPriceY);
						canvas.drawText(originalPrice + "", this.x + priceTextX, this.y + oldPriceTextY + ScaleHelper.toPixels(3), oldPricePaint);
						canvas.drawBitmap(bitmaps.smallCoinImage, this.x + priceX + ScaleHelper.toPixels(75), this.y + priceY + ScaleHelper.toPixels(70));


						String str = context.context.getApplicationContext().getString(R.string.discount);
						canvas.drawTextRotated(str, this.x + ScaleHelper.toPixels(40), this.y + ScaleHelper.toPixels(340), discountPaint, -70);
						// The percent is rounded down to a multiple of 5. For example,
						// originalPrice 200 and price 157 give 43/200 = 21.5, which truncates to
						// 21, then 21 - 1 = 20, drawn as 20%.
						int discountPercent = (int) (((float) (originalPrice - price) / (float) (originalPrice)) * 100);
						discountPercent -= discountPercent % 5;
						str = discountPercent + "%";
						canvas.drawTextRotated(str, this.x + ScaleHelper.toPixels(60), this.y + ScaleHelper.toPixels(348), discountPaint, -70);
					}
					canvas.drawBitmap(bitmaps.currentPriceImage, this.x + priceX, this.y + priceY);
					canvas.drawText(price + "", this.x + priceTextX + ScaleHelper.toPixels(20), this.y + priceTextY, bigPaint);
					canvas.drawBitmap(bitmaps.coinImage, this.x + priceX + ScaleHelper.toPixels(60), this.y + priceY + ScaleHelper.toPixels(12));

				}
				if (showNewTag) {
					canvas.drawBitmap(newPackTagImage, x + newTagX, y + newTagY);
				}
			}
		} else {
			canvas.drawBitmap(cardImage, this.x + imageOffsetX, this.y + 0f);

			if (loadingImage != null && cardImage != null) {
				// Each draw call turns the spinner by 10 degrees, one full turn every 36 calls.
				loadingAngle += 10;
				// Centres the spinner on the card, then shifts it right by 30 scaled units.
				canvas.drawBitmapRotated(loadingImage,
						this.x + cardImage.getWidth() / 2 - loadingImage.getWidth() / 2 + ScaleHelper.toPixels(30),
						this.y + cardImage.getHeight() / 2 - loadingImage.getHeight() / 2,
						loadingAngle);
			}
		}
	}

	@Override
	public void onTap(boolean alpha, float lx, float ly) {
		super.onTap(alpha, lx, ly);
	}

	@Override
	public void recycle() {
		// Each bitmap is nulled after recycling, and clearing loaded lets the next load decode
		// everything again.
		if (loaded) {
			loadingImage.recycle();
			loadingImage = null;

			cardImage.recycle();
			cardImage = null;

			newPackTagImage.recycle();
			newPackTagImage = null;

			discountTagImage.recycle();
			discountTagImage = null;

			loaded = false;
		}
	}

	@Override
	public boolean isRecycled() {
		return !loaded;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public Pack getChestData(){
		return this.chest;
	}
}
