/*
 * Downloads a URL into a temporary file on a background thread, then deletes any existing target
 * file, renames the temporary file over it, and reports to the caller's Handler with what=1, or
 * with what=0 once retries run out. Both public methods build the same Runnable, store it in the
 * shared runnable field and start it on a new Thread; downloadWithParam also returns its map as
 * msg.obj. A failed attempt reposts the Runnable through handler after one second. handler,
 * callbackHd, retryCount, len and flag live on the instance, so all runs started from one object
 * share them.
 */
package com.velbevo.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/*
 * 联网下载文件并写文件;
 */
public class DownloadAndWriteTofiles {
	public boolean isSuccess = false;
	private Handler callbackHd;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.US);
	/**
	 * Shared by every run of the Runnable and reset to 0 before each copy loop, so len ends up
	 * holding the last read count.
	 */
	private int len = 0, lastLen = 0;
	private boolean flag = false;
	/**
	 * Counts failures for this object across both methods and all their retries; neither method
	 * resets it, so a second download on the same instance starts from the earlier count.
	 */
	private int retryCount = 0;

	public Handler handler;
	public Runnable runnable;

	//带参数;
	public void downloadWithParam(final Context context, final String fileName, final String downloadUrl,
								  final Map<String, String> myParam, final Handler callback) throws Exception {
		// The callback is kept in a field that the Runnable reads at send time, so a later call on
		// the same instance redirects messages from runs still pending for the earlier one.
		callbackHd = callback;
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one. Each retry waits on that thread and then downloads on a new thread.
		handler = new Handler();

		// Kept in a field so the retry path can repost this same Runnable and remove it from
		// handler.
		runnable = new Runnable() {
			// Data goes to fileName plus "tmp" first, e.g. /x/a.apk becomes /x/a.apktmp, so
			// fileName is replaced only after a copy that finished without an exception.
			String tmpFileName = fileName + "tmp";

			@Override
			public void run() {
				RandomAccessFile rand_write = null;
				OutputStream write = null;
				InputStream in = null;
				int range_len = 0; //从何处继续下载
				byte[] buf = new byte[1024 * 10];
				// Cleared on every attempt and read only by the error log below.
				flag = false;
				try {
					try {
						in = DownloadImageUtil.getImageStream(downloadUrl, range_len);

						Log.i("updateapp", "loadurl=" + downloadUrl);
						Log.i("updateapp", "create file;filename=" + tmpFileName + "downloadUrl=" + downloadUrl);

						if (in != null) {
							if (range_len <= 0) {
								// With range_len at 0 the temp file is opened with
								// FileOutputStream, which truncates any partial data left by an
								// earlier attempt.
								write = new FileOutputStream(tmpFileName);
							} else {
								rand_write = new RandomAccessFile(new File(tmpFileName), "rw");
								rand_write.seek(range_len);
							}

							len = 0;
							lastLen = 0;
							// Copies in 10 KB chunks until end of stream; a read error throws and
							// is handled as a failed attempt.
							while ((len = in.read(buf)) != -1) {
								if (range_len == 0) {
									write.write(buf, 0, len);
								} else {
									rand_write.write(buf, 0, len);
								}
							}
						}

						//判断文件是否存在; 临时文件不存在时抛异常进入重试
						File file = new File(fileName);
						File tmpFile = new File(tmpFileName);
						// A null stream writes no temp file, and one left from an earlier attempt
						// may be partial, so this throw sends the run into the retry path before
						// fileName is touched.
						if (in == null || !tmpFile.exists()) {
							throw new Exception();
						}
						// The old file is deleted first so the rename can take its name.
						if (file.exists()) {
							file.delete();
						}
						tmpFile.renameTo(new File(fileName));

						Message msg = new Message();
						// what=1 signals success, and obj hands the caller's map back unchanged.
						msg.what = 1;
						msg.obj = myParam;
						callbackHd.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						retryCount++;
						// Failures 1 to 3 each schedule a retry one second later; the fourth
						// removes pending reposts, drops handler and sends what=0, giving at most
						// four attempts per instance.
						if (handler != null && retryCount > 3) {
							handler.removeCallbacks(runnable);
							handler = null;
							Message msg = new Message();
							msg.what = 0;
							callbackHd.sendMessage(msg);
						} else {
							// The handler only waits; each retry downloads on a new thread.
							handler.postDelayed(new Runnable() {
								public void run() {
									new Thread(runnable).start();
								}
							}, 1 * 1000);
						}
						Log.i("util", "DownloadAndWriteTofiles down err: flag:" + flag);
					}
				} finally {
					// The streams are closed on both success and failure; a close error is only
					// printed.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (write != null) {
						try {
							write.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (rand_write != null) {
						try {
							rand_write.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					buf = null;
				}
			}
		};

		new Thread(runnable).start();
	}

	//不带参数
	public void download(final Context context, final String fileName, final String downloadUrl, final Handler callback) throws Exception {
		// Same flow as downloadWithParam, except that the success message carries no obj.
		callbackHd = callback;
		handler = new Handler();

		runnable = new Runnable() {
			String tmpFileName = fileName + "tmp";

			@Override
			public void run() {
				RandomAccessFile rand_write = null;
				OutputStream write = null;
				InputStream in = null;
				int range_len = 0; //从何处继续下载
				byte[] buf = new byte[1024 * 10];
				flag = false;
				try {
					try {
						in = DownloadImageUtil.getImageStream(downloadUrl, range_len);

						Log.i("updateapp", "loadurl=" + downloadUrl);
						Log.i("updateapp", "create file;filename=" + tmpFileName + "downloadUrl=" + downloadUrl);

						if (in != null) {
							if (range_len <= 0) {
								write = new FileOutputStream(tmpFileName);
							} else {
								rand_write = new RandomAccessFile(new File(tmpFileName), "rw");
								rand_write.seek(range_len);
							}

							len = 0;
							lastLen = 0;
							while ((len = in.read(buf)) != -1) {
								if (range_len == 0) {
									write.write(buf, 0, len);
								} else {
									rand_write.write(buf, 0, len);
								}
							}
						}

						//判断文件是否存在; 临时文件不存在时抛异常进入重试
						File file = new File(fileName);
						File tmpFile = new File(tmpFileName);
						if (in == null || !tmpFile.exists()) {
							throw new Exception();
						}
						if (file.exists()) {
							file.delete();
						}
						tmpFile.renameTo(new File(fileName));

						Message msg = new Message();
						msg.what = 1;
						callbackHd.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						retryCount++;
						if (handler != null && retryCount > 3) {
							handler.removeCallbacks(runnable);
							handler = null;
							Message msg = new Message();
							msg.what = 0;
							callbackHd.sendMessage(msg);
						} else {
							handler.postDelayed(new Runnable() {
								public void run() {
									new Thread(runnable).start();
								}
							}, 1 * 1000);
						}
						Log.i("util", "DownloadAndWriteTofiles down err: flag:" + flag);
					}
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (write != null) {
						try {
							write.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (rand_write != null) {
						try {
							rand_write.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					buf = null;
				}
			}
		};

		new Thread(runnable).start();
	}
}
