/*
 * Decodes image files off the main thread and shows each one in its ImageView on the main thread.
 * loadImage tags the view with the path, adds a decode task to the shared tasks list under its
 * lock, then submits one worker to the fixed pool that takes a single task from the tail (LIFO) or
 * the head (FIFO). One worker is submitted per added task, so each task runs once, though not
 * always the one its own call added.
 */
package com.velbevo.photo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.photo.choosephotos.util.PictureManageUtil;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程解码图片文件，回到主线程显示。LIFO 时后加入的先解码。
 */
public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader instance;
	private ExecutorService pool;
	private Type type;
	private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		pool = Executors.newFixedThreadPool(threadCount);
		this.type = type;
	}

	/**
	 * Only the first call's arguments take effect; later calls return the same instance and ignore
	 * their thread count and type.
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new ImageLoader(threadCount, type);
		}
		return instance;
	}

	public void loadImage(final String path, final ImageView imageView) {
		imageView.setTag(path);
		synchronized (tasks) {
			tasks.add(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = PictureManageUtil.getCompressBm(path);
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// 视图已换成别的图片时不再显示
							if (path.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable task;
				synchronized (tasks) {
					task = type == Type.LIFO ? tasks.pollLast() : tasks.pollFirst();
				}
				if (task != null) {
					task.run();
				}
			}
		});
	}
}
