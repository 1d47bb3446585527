/*
 * Loads local image files into ImageViews off the main thread. loadImage serves a memory-cache hit
 * at once; otherwise it queues a task that a worker thread takes from the shared deque. The task
 * decodes the file at a reduced sample size, caches it and posts the bitmap to the main thread.
 * The view's tag holds the last requested path, so a recycled view only shows the image most
 * recently asked for. One instance is shared across the process.
 */
package com.evdeto.jlpay.imageselected.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 本地图片异步加载：按 ImageView 的大小采样解码，内存缓存，
 * 任务按 Type 的顺序（FIFO 先进先出，LIFO 后进先出）由 threadCount 个线程执行
 */
public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;

	/**
	 * The cache budget is one eighth of the VM's maximum heap, counted in bytes by sizeOf. For
	 * example, a 256 MB heap allows 32 MB of bitmaps before the least recently used ones are
	 * dropped.
	 */
	private final LruCache<String, Bitmap> mLruCache;
	private final LinkedBlockingDeque<Runnable> mTaskQueue = new LinkedBlockingDeque<Runnable>();
	private final Type mType;
	private final Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		mType = type;
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Row bytes times height gives the bitmap's pixel memory in bytes, which matches
				// the byte budget above.
				return value.getRowBytes() * value.getHeight();
			}
		};
		for (int i = 0; i < threadCount; i++) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					while (true) {
						try {
							// LIFO takes the newest task first, so the rows just scrolled into
							// view load before older requests. Both take calls block while the
							// deque is empty.
							Runnable task = mType == Type.LIFO ? mTaskQueue.takeLast() : mTaskQueue.takeFirst();
							task.run();
						} catch (InterruptedException e) {
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			// As daemon threads, the workers do not keep the process alive by themselves.
			thread.setDaemon(true);
			thread.start();
		}
	}

	/** 单例；参数只在第一次调用时生效 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount, type);
		}
		return mInstance;
	}

	/** 把 path 的图片显示到 imageView 上 */
	public void loadImage(final String path, final ImageView imageView) {
		// The tag is set before the cache check, so a pending task for an older path sees the
		// mismatch and leaves this view alone.
		imageView.setTag(path);
		Bitmap bm = mLruCache.get(path);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		// Size order is measured size, then a positive layout size, then screen width.
		// wrap_content and match_parent are negative, so they fall through. For example, an
		// unmeasured view with a layout width of 120 px asks for 120.
		final int reqWidth = getSize(imageView.getWidth(), imageView.getLayoutParams() == null ? 0 : imageView.getLayoutParams().width, imageView);
		final int reqHeight = getSize(imageView.getHeight(), imageView.getLayoutParams() == null ? 0 : imageView.getLayoutParams().height, imageView);
		mTaskQueue.addLast(new Runnable() {
			@Override
			public void run() {
				// A failed decode caches nothing and leaves the placeholder in place, so a later
				// loadImage for the same path tries again.
				final Bitmap bitmap = decodeBitmap(path, reqWidth, reqHeight);
				if (bitmap == null) {
					return;
				}
				mLruCache.put(path, bitmap);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						// 列表复用时只显示仍然对应这张图片的 ImageView
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static int getSize(int measured, int param, ImageView imageView) {
		if (measured > 0) {
			return measured;
		}
		if (param > 0) {
			return param;
		}
		return imageView.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	private static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass sets inJustDecodeBounds, so it only fills outWidth and outHeight without
		// allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// The sample size doubles while the image, shrunk once more, would still cover the request
		// in both directions. Example: a 4000x3000 file with a 500x500 request goes 1 to 2
		// (2000x1500) and 2 to 4 (1000x750), then stops because 3000/8 = 375 < 500, so it decodes
		// at about 1000x750.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
