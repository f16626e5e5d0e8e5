/*
 * Draws its drawable clipped to a circle that fits the view. onDraw fills an optional outer ring
 * and then an inner one, each shrinking the radius by borderThickness, then renders the drawable
 * into a bitmap of the view's size and paints it through a BitmapShader as the innermost circle.
 * super.onDraw is never called, so ImageView's own drawing is replaced.
 */
package com.velbevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.priritix.nation_1.R;

/**
 * 圆形头像：图片裁成圆形，外圈和内圈可各画一道边（roundedimageview 的 border_* 属性）。
 */
public class RoundImageView extends ImageView {
	private int borderThickness;
	private int insideColor;
	private int outsideColor;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth(), h = getHeight();
		// Nothing is drawn without a drawable or before layout; this also keeps createBitmap away
		// from a zero size.
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		float cx = w / 2f, cy = h / 2f;
		float radius = Math.min(w, h) / 2f;
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		// A color of 0 or zero thickness skips the ring and leaves the radius unchanged.
		if (outsideColor != 0 && borderThickness > 0) {
			paint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			// E.g. a 100px view with thickness 4 and both colors set: outer ring at radius 50,
			// inner at 46, image at 42.
			radius -= borderThickness;
		}
		if (insideColor != 0 && borderThickness > 0) {
			paint.setColor(insideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= borderThickness;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		// The drawable is stretched over the whole view bounds.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(c);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// An identity matrix maps bitmap pixels one to one onto view pixels, so the circle shows
		// the part of the image under it.
		shader.setLocalMatrix(new Matrix());
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
