/*
 * Drawable that fills a rounded rectangle with a repeating bitmap, outlines it in black and can
 * add a round black close button with an X on its top-right corner. The rectangle is computed in
 * onBoundsChange and read by draw, so bounds must be set before the first draw. Alpha and color
 * filter changes reach only the bitmap fill, not the outline or the close button.
 */
package com.elravo.allin;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CurvedAndTiled extends Drawable
{
	private final Paint mTilePaint;

	private final Paint mStrokePaint;
	
	private final Paint mClosePaint;

	private final BitmapShader mBitmapShader;

	private final RectF mRect = new RectF();

	private final float mCornerRadius;

	private final Paint mXPaint;

	/**
	 * When true, draw grows the clip and paints the close button over the top-right corner.
	 */
	private final boolean mCloseButton;
	
	CurvedAndTiled(final Bitmap bitmap, float cornerRadius, boolean closeButton)
	{
		mCornerRadius = cornerRadius;
		mCloseButton = closeButton;
		// REPEAT on both axes tiles the bitmap across any size of rectangle instead of stretching
		// it.
		mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		// Initialize the paint we'll be using to draw the bitmap tiles
		mTilePaint = new Paint();
		mTilePaint.setAntiAlias(true);
		mTilePaint.setShader(mBitmapShader);
		
		mStrokePaint = new Paint();
		mStrokePaint.setAntiAlias(true);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		// A 2dp stroke is centred on the rectangle edge, so half of it falls in the 1dp inset made
		// in onBoundsChange.
		mStrokePaint.setStrokeWidth(MainActivity.dp2px(2));
		mStrokePaint.setColor(0xFF000000);

		mClosePaint = new Paint();
		mClosePaint.setAntiAlias(true);
		mClosePaint.setStyle(Paint.Style.FILL);
		mClosePaint.setColor(0xFF000000);
		
		mXPaint = new Paint();
		mXPaint.setAntiAlias(true);
		mXPaint.setStyle(Paint.Style.STROKE);
		mXPaint.setStrokeWidth(MainActivity.dp2px(4));
		mXPaint.setColor(0xFFECD6A7);
	}

	@Override
	protected void onBoundsChange(final Rect bounds)
	{
		super.onBoundsChange(bounds);
		// Insets by 1dp so the outer half of the 2dp stroke stays inside the bounds. The rectangle
		// is built from width and height, so it starts at the canvas origin rather than at
		// bounds.left and bounds.top.
		float ofs = MainActivity.dp2px(1);
		mRect.set(ofs, ofs, bounds.width()-ofs, bounds.height()-ofs);
	}

	@Override
	public void draw(final Canvas canvas)
	{
		// Draw the rounded corners bitmap tile
		canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mTilePaint);
		canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mStrokePaint);
		if (mCloseButton) {
			Rect newRect = canvas.getClipBounds();
			// The circle has radius 2 * cornerRadius and is centred on the corner, so part of it
			// lies outside the view. Growing the clip by that radius on every side and replacing
			// the old clip lets that part show.
			newRect.inset(-(int)mCornerRadius*2, -(int)mCornerRadius*2);
			canvas.clipRect(newRect, Region.Op.REPLACE);
			canvas.drawCircle(mRect.right, mRect.top, mCornerRadius*2, mClosePaint);
			// The two lines run ±cornerRadius around the corner to form the X. With an 8dp radius,
			// each arm spans 16dp inside a circle 32dp across.
			canvas.drawLine(mRect.right-mCornerRadius, mRect.top-mCornerRadius, mRect.right+mCornerRadius, mRect.top+mCornerRadius, mXPaint);
			canvas.drawLine(mRect.right+mCornerRadius, mRect.top-mCornerRadius, mRect.right-mCornerRadius, mRect.top+mCornerRadius, mXPaint);
		}
	}

	@Override
	public int getOpacity()
	{
		// The rounded corners leave transparent pixels, so the drawable cannot report itself as
		// opaque.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(final int alpha)
	{
		mTilePaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(final ColorFilter cf)
	{
		mTilePaint.setColorFilter(cf);
	}
}
