/*
 * Manages on-disk caches in external-storage folders under cache/. It creates those folders,
 * empties them when stored timestamps expire, and downloads a file only when no cached copy
 * exists. clearExpired reads two timestamps from the app settings. The short one empties the
 * cartoon folders once the calendar day changes, and the long one empties the event, actor, scene
 * and pack folders after 15 days. Every path is resolved through the session's FileStorage, so the
 * clear, create and fetch methods must use the same relative folder names. prefetchMissing and
 * fetchFile report through a Callback with a TaskResult, and fetchFile also attaches a FileWrapper
 * for the cached file.
 */
package ir.bratevan.android.kafshdoozak.util.cache;

import ir.bratevan.android.kafshdoozak.entity.CachedActor;
import ir.bratevan.android.kafshdoozak.entity.CachedPackUtil;
import ir.bratevan.android.kafshdoozak.entity.CachedScene;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.network.ImageDownloader;
import ir.bratevan.android.kafshdoozak.util.network.ImageDownloader2;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.ImageRequest;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.storage.FileStorage;
import ir.bratevan.frameroid.storage.StorageLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Every member is static, so state lives only in the two settings timestamps and in the files on
 * disk.
 */
public class CacheHelper {
	/**
	 * On first run both timestamps read 0, so nothing is cleared and each else branch only records
	 * now as the starting point.
	 */
	public static void clearExpired() {

		long shortCacheTime = AppSession.getInstance().getSettings()
				.getLong(PrefKey.SHORT_CACHE_TIME, 0L);

		if (shortCacheTime > 0) {

			Calendar shortCachecalendar = Calendar.getInstance();
			shortCachecalendar.setTimeInMillis(shortCacheTime);

			Calendar currentCalendar = Calendar.getInstance();
			Date now = new Date();
			currentCalendar.setTime(now);

			// Compares calendar fields in the default time zone rather than elapsed time. A stamp
			// at 23:59 triggers a clear at 00:01 the next day, while a stamp at 00:01 waits until
			// the next midnight.
			boolean hasDayPassed = shortCachecalendar.get(Calendar.YEAR) != currentCalendar
					.get(Calendar.YEAR)
					|| shortCachecalendar.get(Calendar.MONTH) != currentCalendar
							.get(Calendar.MONTH)
					|| shortCachecalendar.get(Calendar.DAY_OF_MONTH) != currentCalendar
							.get(Calendar.DAY_OF_MONTH);

			if (hasDayPassed) {
				clearCartoonCache();
				// The stamp is renewed only after a clear, and the boolean from clearCartoonCache
				// is ignored here, so a partial delete still starts a new day window.
				AppSession.getInstance()
						.getSettings()
						.putLong(PrefKey.SHORT_CACHE_TIME,
								new Date().getTime());
			}

		} else {
			AppSession.getInstance()
					.getSettings()
					.putLong(PrefKey.SHORT_CACHE_TIME, new Date().getTime());
		}

		long longeCacheTime = AppSession.getInstance().getSettings()
				.getLong(PrefKey.LONG_CACHE_TIME, 0L);

		if (longeCacheTime > 0) {

			Calendar longCacheCalendar = Calendar.getInstance();
			longCacheCalendar.setTimeInMillis(longeCacheTime);

			Calendar currentCalendar = Calendar.getInstance();
			Date now = new Date();
			currentCalendar.setTime(now);

			// Example: a stamp taken at noon on day 1 becomes noon on day 16. Only once now is
			// later than that does the event cache clear and the stamp reset.
			longCacheCalendar.add(Calendar.DATE, 15);

			if (longCacheCalendar.getTime().compareTo(
					currentCalendar.getTime()) < 0) {
				clearEventCache();
				AppSession.getInstance()
						.getSettings()
						.putLong(PrefKey.LONG_CACHE_TIME,
								new Date().getTime());
			}

		} else {
			AppSession.getInstance()
					.getSettings()
					.putLong(PrefKey.LONG_CACHE_TIME, new Date().getTime());
		}
	}

	public static boolean clearCartoonCache() {

		boolean result = true;

		try {

			// The storage builds each folder path from a relative name with EXT_FILE, and
			// isDirectory skips any folder that does not exist yet.
			FileStorage fs = AppSession.getInstance().context.getStorage();

			File cacheDir2 = new File(fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest(
					"cache/cartoonsZip/", StorageLocation.EXT_FILE, true)));

			if (cacheDir2.isDirectory()) {
				File[] listZip = cacheDir2.listFiles();
				for (File f : listZip) {
					// Every file is attempted; a failed delete only makes the result false.
					// Non-empty subfolders cannot be deleted this way.
					result = f.delete() && result;
				}
			}

			cacheDir2 = new File(fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest(
					"cache/cartoonsUnZip/", StorageLocation.EXT_FILE, true)));
			if (cacheDir2.isDirectory()) {
				File[] listUnZip = cacheDir2.listFiles();
				for (File f : listUnZip) {
					result = f.delete() && result;
				}
			}

			cacheDir2 = new File(fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest(
					"cache/cartoonsImg/", StorageLocation.EXT_FILE, true)));

			if (cacheDir2.isDirectory()) {
				File[] listImg = cacheDir2.listFiles();
				for (File f : listImg) {
					result = f.delete() && result;
				}
			}

		} catch (Exception e) {
			// Any exception, from the path lookup or from a deletion, makes the result false and
			// stops work on the folders not yet reached.
			result = false;
		}


		return result;
	}

	/**
	 * Empties the four folders that clearExpired ties to the 15-day stamp, using the same per-file
	 * rule as clearCartoonCache.
	 */
	public static boolean clearEventCache() {

		boolean result = true;

		try {

			FileStorage fs = AppSession.getInstance().context.getStorage();

			File cacheDir2 = new File(fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest(
					"cache/events/", StorageLocation.EXT_FILE, true)));

			if (cacheDir2.isDirectory()) {
				File[] listZip = cacheDir2.listFiles();
				for (File f : listZip) {
					result = f.delete() && result;
				}
			}

			cacheDir2 = new File(fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest(
					"cache/actors/", StorageLocation.EXT_FILE, true)));

			if (cacheDir2.isDirectory()) {
				File[] listImg = cacheDir2.listFiles();
				for (File f : listImg) {
					result = f.delete() && result;
				}
			}

			cacheDir2 = new File(fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest(
					"cache/scenes/", StorageLocation.EXT_FILE, true)));

			if (cacheDir2.isDirectory()) {
				File[] listImg = cacheDir2.listFiles();
				for (File f : listImg) {
					result = f.delete() && result;
				}
			}

			cacheDir2 = new File(fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest(
					"cache/packUtils/", StorageLocation.EXT_FILE, true)));

			if (cacheDir2.isDirectory()) {
				File[] listImg = cacheDir2.listFiles();
				for (File f : listImg) {
					result = f.delete() && result;
				}
			}

		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * This folder list covers every folder the clear and fetch methods use. A path that already
	 * exists is accepted without checking that it is a directory.
	 */
	public static boolean createCacheDirs() {

		boolean result = true;

		FileStorage fs = AppSession.getInstance().context.getStorage();

		File dir = new File(fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest("cache/events/",
				StorageLocation.EXT_FILE, true)));

		if (!dir.exists()) {
			// Because result comes first in the &&, once one mkdirs fails, the folders still
			// missing are not created in this call, and the method returns false.
			result = result && dir.mkdirs();
		}

		dir = new File(fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest("cache/cartoonsImg/",
				StorageLocation.EXT_FILE, true)));

		if (!dir.exists()) {
			result = result && dir.mkdirs();
		}

		dir = new File(fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest("cache/cartoonsZip/",
				StorageLocation.EXT_FILE, true)));

		if (!dir.exists()) {
			result = result && dir.mkdirs();
		}

		dir = new File(fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest("cache/cartoonsUnZip/",
				StorageLocation.EXT_FILE, true)));

		if (!dir.exists()) {
			result = result && dir.mkdirs();
		}

		dir = new File(fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest("cache/actors/",
				StorageLocation.EXT_FILE, true)));

		if (!dir.exists()) {
			result = result && dir.mkdirs();
		}

		dir = new File(fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest("cache/scenes/",
				StorageLocation.EXT_FILE, true)));

		if (!dir.exists()) {
			result = result && dir.mkdirs();
		}

		dir = new File(fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest("cache/packUtils/",
				StorageLocation.EXT_FILE, true)));

		if (!dir.exists()) {
			result = result && dir.mkdirs();
		}

		return result;
	}

	/**
	 * upperCallback gets SUCCESS when nothing is missing or when downloadAll calls back, and ERROR
	 * if building the list throws.
	 */
	public static void prefetchMissing(Set<CachedActor> cachedActorSet,
									   Set<CachedScene> cachedSceneSet, Set<CachedPackUtil> cachedPackUtilSet,
									   Callback<TaskResult> upperCallback) {
		try {

			List<ImageRequest> images = new ArrayList<ImageRequest>();

			// A null set counts as empty. An entry is queued only when the file the storage names
			// for it does not exist yet.
			if (cachedActorSet != null) {
				for (CachedActor cachedActor : cachedActorSet) {
					if (!(new File(AppSession.getInstance().context.getStorage().getFileName(
							cachedActor)).exists())) {
						images.add(new ImageRequest(
								(cachedActor).getKind(), cachedActor));
					}
				}
			}

			if (cachedSceneSet != null)
				for (CachedScene cachedScene : cachedSceneSet) {
					if (!(new File(AppSession.getInstance().context.getStorage().getFileName(
							cachedScene)).exists()))
						images.add(new ImageRequest(
								(cachedScene).getKind(), cachedScene));
				}

			if (cachedPackUtilSet != null)
				for (CachedPackUtil packUtil : cachedPackUtilSet) {
					if (!(new File(AppSession.getInstance().context.getStorage().getFileName(
							packUtil)).exists()))
						images.add(new ImageRequest(
								(packUtil).getKind(), packUtil));
				}

			if (images.size() > 0) {

				ImageDownloader2 downloader = new ImageDownloader2();

				// The downloader's TaskResult is not inspected, so upperCallback is told SUCCESS
				// whatever the downloader reports.
				downloader.downloadAll(images, new Callback<TaskResult>() {
					@Override
					public void accept(TaskResult result) {
						TaskResult taskResult = new TaskResult();
						taskResult.setStatus(ResultCode.SUCCESS);
						upperCallback.accept(taskResult);
					}
				});

			} else {
				TaskResult taskResult = new TaskResult();
				taskResult.setStatus(ResultCode.SUCCESS);
				upperCallback.accept(taskResult);
			}

		} catch (Exception e) {
			TaskResult taskResult = new TaskResult();
			taskResult.setStatus(ResultCode.ERROR);
			upperCallback.accept(taskResult);
		}
	}

	public static void fetchFile(CacheType cacheType, String url,
								 Callback<TaskResult> upperCallback) {

		// The name is the text after the last slash, so a URL ending in /img/pic.PNG gives
		// pic.PNG, which is cached as pic.PNGG. split drops trailing empty parts, so a URL ending
		// in /dir/ yields dir.
		String[] sParts = url.split("/");
		String fileName = sParts[sParts.length - 1];

		String resultPath = null;
		String resultPath2 = null;
		FileStorage fs = AppSession.getInstance().context.getStorage();

		// known media extensions get their last character doubled in the cache
		if (fileName.toLowerCase().endsWith(".jpg")
				|| fileName.toLowerCase().endsWith(".png")
				|| fileName.toLowerCase().endsWith(".gif")
				|| fileName.toLowerCase().endsWith(".amr")) {
			fileName += fileName.charAt(fileName.length() - 1);
		}

		// A null cacheType throws NullPointerException here, and only a constant without a case
		// reaches the default branch.
		switch (cacheType) {
			case EVENT_IMAGE:
				// resultPath2 is the absolute path used for the existence check and as the
				// download target. resultPath is the relative name that is later wrapped in
				// FileWrapper.
				resultPath2 = fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest("cache/events/"
						+ fileName, StorageLocation.EXT_FILE, true));
				resultPath = "cache/events/" + fileName;
				break;
			case CARTOON_IMAGE:
				resultPath2 = fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest(
						"cache/cartoonsImg/" + fileName, StorageLocation.EXT_FILE,
						true));
				resultPath = "cache/cartoonsImg/" + fileName;
				break;
			case CARTOON_ZIP:
				resultPath2 = fs.getFileName(new ir.bratevan.frameroid.core.ImageRequest(
						"cache/cartoonsZip/" + fileName, StorageLocation.EXT_FILE,
						true));
				resultPath = "cache/cartoonsZip/" + fileName;
				break;

			default:
				throw new RuntimeException(
						"cannot handle file type with value " + cacheType);
		}

		// Copied to a final local so the anonymous callback can capture it.
		final String finalResultPath = resultPath;

		File file = new File(resultPath2);

		// A cached hit calls back synchronously, without any download.
		if (file.exists()) {
			TaskResult taskResult = new TaskResult();
			taskResult.setStatus(ResultCode.SUCCESS);
			FileWrapper fileWrapper = new FileWrapper(new ir.bratevan.frameroid.core.ImageRequest(
					resultPath, StorageLocation.EXT_FILE, true));
			taskResult.setUser(fileWrapper);
			upperCallback.accept(taskResult);
		} else {

			ImageDownloader imgDownloader = new ImageDownloader();

			final Callback<TaskResult> ggEventCallback = upperCallback;
			imgDownloader.downloadFile(url, resultPath2,
					new Callback<TaskResult>() {

						@Override
						public void accept(TaskResult result) {
							// On SUCCESS the downloader's own result is passed on with the wrapper
							// attached. A null or non-SUCCESS result becomes a fresh ERROR result
							// with no user object.
							if (result != null) {
								if (result.getStatus() == ResultCode.SUCCESS) {
									FileWrapper fileWrapper = new FileWrapper(
											new ir.bratevan.frameroid.core.ImageRequest(finalResultPath,
													StorageLocation.EXT_FILE, true));
									result.setUser(fileWrapper);
									ggEventCallback.accept(result);
								} else {
									TaskResult resultRes = new TaskResult();
									resultRes.setStatus(ResultCode.ERROR);
									ggEventCallback.accept(resultRes);
								}
							} else {
								TaskResult resultRes = new TaskResult();
								resultRes.setStatus(ResultCode.ERROR);
								ggEventCallback.accept(resultRes);
							}
						}
					});
		}

	}

}
