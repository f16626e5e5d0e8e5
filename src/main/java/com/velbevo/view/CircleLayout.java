/*
 * Lays out children evenly around a circle and turns drags into rotation. onLayout places child i
 * at firstAngle + rotation + i·360/n degrees, on a radius that keeps the largest child inside the
 * view. onInterceptTouchEvent takes over the gesture once a move passes the touch slop,
 * onTouchEvent then adds the change in finger angle to rotation and lays out again, and on release
 * selectNearest snaps the closest child onto firstAngle. Taps that never pass the slop still reach
 * the click listener that addView sets on each child.
 */
package com.velbevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.priritix.nation_1.R;

/**
 * 把子项排在一个圆上。点子项报 onItemClick；isRotating 时可拖动旋转，松手后若 rotateToCenter，
 * 最靠近第一项位置（firstChildPosition）的子项转到该位置并报 onItemSelected。子项名取自 CircleImageView。
 */
public class CircleLayout extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(View view, int index, long id, String name);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(View view, int index, long id, String name);
	}

	private OnItemClickListener onItemClickListener;
	private OnItemSelectedListener onItemSelectedListener;
	/** 第一项所在角度：0 东，90 南，180 西，270 北 */
	private float firstAngle;
	private boolean rotateToCenter;
	private boolean isRotating;
	/** 当前转过的角度 */
	private float rotation;
	private float lastAngle;
	private float downX, downY;
	private boolean dragging;
	private int touchSlop;

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Circle);
		if (a.hasValue(R.styleable.Circle_circleBackground)) {
			setBackgroundDrawable(a.getDrawable(R.styleable.Circle_circleBackground));
		}
		// Angles are degrees in screen coordinates where y grows downward, so the default 270 puts
		// the first child at the top.
		firstAngle = a.getInt(R.styleable.Circle_firstChildPosition, 270);
		rotateToCenter = a.getBoolean(R.styleable.Circle_rotateToCenter, true);
		isRotating = a.getBoolean(R.styleable.Circle_isRotating, true);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	@Override
	public void addView(final View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(v, indexOfChild(v), v.getId(), nameOf(v));
				}
			}
		});
	}

	private String nameOf(View v) {
		return v instanceof CircleImageView ? ((CircleImageView) v).getName() : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured AT_MOST this layout's own size, so each can wrap its content.
		measureChildren(MeasureSpec.makeMeasureSpec(getDefaultSize(0, widthMeasureSpec), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getDefaultSize(0, heightMeasureSpec), MeasureSpec.AT_MOST));
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount();
		int w = r - l, h = b - t;
		int childMax = 0;
		for (int i = 0; i < n; i++) {
			childMax = Math.max(childMax, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
		}
		// Distance from the view center to each child center, shrunk by half the largest child
		// side so no child sticks out; e.g. a 400x300 view with 60px children gives 150 - 30 =
		// 120.
		float radius = Math.min(w, h) / 2f - childMax / 2f;
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			double angle = Math.toRadians(angleOf(i));
			// With firstAngle 270 and no rotation, child 0 gets cx = w/2 and cy = h/2 - radius,
			// the top of the circle.
			int cx = (int) (w / 2f + radius * Math.cos(angle));
			int cy = (int) (h / 2f + radius * Math.sin(angle));
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			// The measured child is centered on (cx, cy).
			child.layout(cx - cw / 2, cy - ch / 2, cx - cw / 2 + cw, cy - ch / 2 + ch);
		}
	}

	private float angleOf(int i) {
		// Even spacing; e.g. 4 children with firstAngle 270 and rotation 0 give 270, 360, 450 and
		// 540, which cos and sin read as north, east, south and west.
		return firstAngle + rotation + i * 360f / getChildCount();
	}

	private float touchAngle(float x, float y) {
		// atan2 of the offsets from the center gives degrees in (-180, 180], in the same
		// convention as angleOf.
		return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			// The start angle is kept so the first move rotates only by the change since the down.
			lastAngle = touchAngle(downX, downY);
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isRotating
				&& Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
			// Intercepting only past the slop lets short taps reach the children as clicks.
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves touches to the parent when rotation is off.
		if (!isRotating) {
			return false;
		}
		float angle = touchAngle(ev.getX(), ev.getY());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down that reaches here directly, because no child took it, resets the start point
			// the same way as interception.
			onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag can also begin here when the down landed on empty space and interception
			// never saw the move.
			dragging |= Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop;
			if (dragging) {
				// Adding the angle difference keeps the children under the finger; where atan2
				// wraps at ±180 the step is off by 360, which leaves every cos and sin unchanged.
				rotation += angle - lastAngle;
				lastAngle = angle;
				requestLayout();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Snapping happens only after a real drag, so a plain tap does not select.
			if (dragging && rotateToCenter && getChildCount() > 0) {
				selectNearest();
			}
			dragging = false;
			break;
		}
		return true;
	}

	/** 把离第一项位置最近的子项转过去，并报出它 */
	private void selectNearest() {
		int best = 0;
		float bestDiff = 360;
		for (int i = 0; i < getChildCount(); i++) {
			// The offset from firstAngle is folded into [0, 360) even for negative rotation, then
			// taken the shorter way round; e.g. 350 past gives 10.
			float diff = ((angleOf(i) - firstAngle) % 360 + 360) % 360;
			diff = Math.min(diff, 360 - diff);
			// Strict less-than keeps the lower index on a tie.
			if (diff < bestDiff) {
				bestDiff = diff;
				best = i;
			}
		}
		// Rotation -best·360/n puts child best exactly on firstAngle; e.g. 4 children and best 1
		// give -90.
		rotation = -best * 360f / getChildCount();
		requestLayout();
		View v = getChildAt(best);
		if (onItemSelectedListener != null) {
			onItemSelectedListener.onItemSelected(v, best, v.getId(), nameOf(v));
		}
	}
}
