/*
 * Draws the ImageView's drawable as a circle. onDraw gets a bitmap from getBitmap and builds a
 * shader whose matrix scales the bitmap to cover a square of side min(width, height), centred in
 * the padded area. It then paints a circle of that diameter with the shader. A drawable that is
 * not a bitmap is drawn once into an ARGB bitmap and reused while the same drawable stays set. The
 * shader is rebuilt only when the bitmap changes.
 */
package com.calvenex.isommelier.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows its picture cut to a circle, centre-cropped to the largest circle that
 * fits the view (avatars, flags, winery logos).
 */
public class RoundImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	/** Bitmap drawn from the last non-bitmap drawable, kept while that drawable stays set. */
	private Drawable mCachedDrawable;
	private Bitmap mCachedBitmap;
	private Bitmap mShaderBitmap;
	private BitmapShader mShader;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// No drawable or no room means nothing is drawn, not even the plain ImageView rendering.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable);
		if (bitmap == null) {
			// When no bitmap can be made, the normal square ImageView drawing is used instead of
			// the circle.
			super.onDraw(canvas);
			return;
		}
		float size = Math.min(width, height);
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The larger ratio makes the bitmap cover the circle, with overflow cropped. For a 100 px
		// circle and a 400x200 bitmap, the scale is max(0.25, 0.5) = 0.5, giving 200x100, and 50
		// px is cut from each side.
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// The matrix is set again on every draw because the view size can change, but the shader
		// object is kept for the same bitmap.
		if (bitmap != mShaderBitmap) {
			mShaderBitmap = bitmap;
			mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}
		mShader.setLocalMatrix(mMatrix);
		mPaint.setShader(mShader);
		canvas.drawCircle(cx, cy, size / 2f, mPaint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// The cache matches only the same drawable instance; any other drawable is rendered again
		// and replaces the cache.
		if (drawable == mCachedDrawable && mCachedBitmap != null) {
			return mCachedBitmap;
		}
		// Drawables with no intrinsic size, such as plain colours, are rendered at the current
		// view size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		mCachedDrawable = drawable;
		mCachedBitmap = bitmap;
		return bitmap;
	}
}
