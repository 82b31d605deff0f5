/*
 * Draws a count badge: a resource bitmap whose right edge sits at the given right margin, with the
 * count centred on it in black size-10 text, and nothing while the count is zero or less. setCount
 * stores the count and asks for a redraw; recycle nulls the paint and bitmap, so it belongs after
 * the last draw.
 */
package com.belrevik.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public final class BadgeDrawable extends Drawable
{
	private int count = 0;
	private Paint p = new Paint();
	private int top = 0;
	private int x, textX, textY;
	private Bitmap bitmap;

	public BadgeDrawable(Context context, int resid, int rightMargin)
	{
		bitmap = BitmapFactory.decodeResource(context.getResources(), resid);
		// Right-aligns the bitmap: a margin of 100 with a 30-wide bitmap gives x = 70.
		x = rightMargin - bitmap.getWidth();
		p.setColor(Color.BLACK);
		p.setTextSize(10);
		p.setTypeface(Typeface.DEFAULT);
		p.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetricsInt fm = p.getFontMetricsInt();
		// Centre of the bitmap, matching Align.CENTER: margin 100 and width 30 give 85.
		textX = rightMargin - bitmap.getWidth()/2;
		// The ascent is negative, so the baseline drops below the bitmap's middle by half of it:
		// height 30 and ascent -10 give 20.
		textY = bitmap.getHeight()/2 - fm.ascent/2;
	}

	public final void setCount(int count)
	{
		this.count = count;
		invalidateSelf();
	}

	@Override
	public final void draw(Canvas c)
	{
		c.drawColor(Color.TRANSPARENT);
		if (count > 0)
		{
			c.drawBitmap(bitmap, x, top, p);
			c.drawText(Integer.toString(count), textX, textY, p);
		}
	}

	@Override
	public final int getOpacity()
	{
		return PixelFormat.UNKNOWN;
	}
	@Override
	public final void setAlpha(int alpha)
	{
	}
	@Override
	public final void setColorFilter(ColorFilter cf)
	{
	}

	public final void recycle()
	{
		Drawable current = getCurrent();
		if (current != null) current.setCallback(null);
		p = null;
		bitmap = null;
	}
}
