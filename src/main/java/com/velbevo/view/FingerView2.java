/*
 * Collects finger strokes as lists of alternating x and y pixels, each with the color current at
 * touch-down. After each lift outside tuya mode ziDone is posted with an 800 ms delay and a new
 * touch cancels it, so strokes made within the pause join one character. ziDone scales x by the
 * width and y by the height into 0..1 coordinates, clears the pad and hands the float[][] to the
 * listener. renderZi draws such normalized characters at any size, here and in FingerEditText.
 */
package com.velbevo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velbevo.entity.PathInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写板：手指写下的笔画停笔片刻后成为一个字，交给 OnZiListener；涂鸦模式下笔画一直保留，可导出成图片。
 * 也把各条手写笔记的字画成图片，以消息 1 发给 setDataHandler 给的 Handler。
 */
public class FingerView2 extends View {

	public interface OnZiListener {
		void onZi(float[][] zi);
	}

	/** 停笔多久算写完一个字 */
	private static final long ZI_DELAY = 800;
	private List<PathInfo> pathInfos = new ArrayList<PathInfo>();
	/**
	 * Default width until setScreenSize; setDataHandler derives its glyph size from it.
	 */
	private int screenWidth = 480;
	private ArrayList<ArrayList<Float>> strokes = new ArrayList<ArrayList<Float>>();
	private ArrayList<Integer> colors = new ArrayList<Integer>();
	private int color = Color.BLACK;
	private boolean tuya;
	private OnZiListener onZiListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Runnable ziDone = new Runnable() {
		@Override
		public void run() {
			if (strokes.isEmpty()) {
				return;
			}
			float[][] zi = new float[strokes.size()][];
			for (int i = 0; i < zi.length; i++) {
				ArrayList<Float> s = strokes.get(i);
				zi[i] = new float[s.size()];
				for (int j = 0; j < s.size(); j++) {
					// Even indexes are x and odd are y; e.g. x 240 on a 480-wide pad becomes 0.5.
					zi[i][j] = s.get(j) / (j % 2 == 0 ? getWidth() : getHeight());
				}
			}
			// Clearing before the callback means the listener already sees an empty pad.
			clear();
			if (onZiListener != null) {
				onZiListener.onZi(zi);
			}
		}
	};

	public FingerView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(8);
	}

	public void setPathInfo(List<PathInfo> pathInfos) {
		this.pathInfos = pathInfos;
	}

	public void setScreenSize(int width, int height) {
		// Only the width is kept; the height is not used.
		screenWidth = width;
	}

	/** 把每条笔记的字画成图片，发出消息 1（ArrayList<ArrayList<Bitmap>>，没有手写笔记时为空） */
	public void setDataHandler(Handler handler, Context context) {
		// Each glyph gets one eighth of the width; e.g. 480 gives 60px.
		int size = screenWidth / 8;
		ArrayList<ArrayList<Bitmap>> all = new ArrayList<ArrayList<Bitmap>>();
		for (PathInfo info : pathInfos) {
			ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			for (float[][] zi : info.zi) {
				bitmaps.add(renderZi(zi, size, Color.BLACK));
			}
			all.add(bitmaps);
		}
		// Message 1 carries one bitmap list per PathInfo, in the same order as pathInfos.
		Message msg = handler.obtainMessage(1, all);
		handler.sendMessage(msg);
	}

	/** 一个字画成 size 见方的图片；空格和换行为空白 */
	public static Bitmap renderZi(float[][] zi, int size, int color) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		// Line width scales with size but not below 2px; e.g. size 60 gives 5.
		p.setStrokeWidth(Math.max(2, size / 12f));
		p.setStrokeCap(Paint.Cap.ROUND);
		if (zi != null) {
			for (float[] s : zi) {
				// Consecutive points are joined; a stroke with a single point draws nothing.
				for (int j = 0; j + 3 < s.length; j += 2) {
					// Both axes are multiplied by size, mapping 0..1 onto the square bitmap.
					canvas.drawLine(s[j] * size, s[j + 1] * size, s[j + 2] * size, s[j + 3] * size, p);
				}
			}
		}
		return bitmap;
	}

	public void setOnZiListener(OnZiListener listener) {
		onZiListener = listener;
	}

	/** 涂鸦模式：笔画不成字，一直保留 */
	public void setTuya(boolean tuya) {
		this.tuya = tuya;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** 正在写的字马上写完，不等停笔 */
	public void finishZi() {
		// Removing the pending post first stops the delayed run from firing later.
		removeCallbacks(ziDone);
		ziDone.run();
	}

	public boolean isEmpty() {
		return strokes.isEmpty();
	}

	public void clear() {
		strokes.clear();
		colors.clear();
		invalidate();
	}

	/** 白底上的全部笔画 */
	public Bitmap getBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		// draw() paints the view's background and then onDraw's strokes over the white fill.
		draw(canvas);
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch cancels the pending finish so this stroke joins the same character.
			removeCallbacks(ziDone);
			strokes.add(new ArrayList<Float>());
			colors.add(color);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			if (!tuya) {
				postDelayed(ziDone, ZI_DELAY);
			}
			break;
		default:
			// Other actions, such as cancel, add no point.
			return true;
		}
		// Down, move and up each append the touch point to the newest stroke.
		ArrayList<Float> stroke = strokes.get(strokes.size() - 1);
		stroke.add(event.getX());
		stroke.add(event.getY());
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < strokes.size(); i++) {
			paint.setColor(colors.get(i));
			ArrayList<Float> s = strokes.get(i);
			for (int j = 0; j + 3 < s.size(); j += 2) {
				canvas.drawLine(s.get(j), s.get(j + 1), s.get(j + 2), s.get(j + 3), paint);
			}
		}
	}
}
