/*
 * Drawable for a tab label: it paints the icon's alpha mask with a vertical two-colour gradient
 * and draws a bold, centred label below it with a second gradient. The static tabWidth, set by
 * ScrollableTabActivity before it builds buttons, centres both. The selected flag changes only the
 * label gradient.
 */
package com.belrevik.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.belrevik.android.util.DisplayUtils;

public final class TabLabelDrawable extends Drawable {

	private static int labelTextSize = DisplayUtils.dp10;
	public static int tabWidth;
	public static int screenWidth;
	private boolean selected;
	private String label;
	private Bitmap iconBitmap;
	private Shader selectedShader;
	private Shader normalShader;

	public TabLabelDrawable(Context context, int defaultIconId, String text, boolean isSelected, int colorStyle) {
		selected = isSelected;
		label = text;
		// extractAlpha keeps only the mask, so the icon's colours come from normalShader when it
		// is drawn.
		iconBitmap = 
				BitmapFactory.decodeStream(context.getResources().openRawResource(defaultIconId))
				.extractAlpha();
		int colors[] = new int[2];
		// Style numbers outside 0 to 6 leave both colours at 0, which is fully transparent.
		switch (colorStyle) {
		default:
			break;		
		case 0:
			colors[0] = 0xffcccccc;
			colors[1] = 0xff444444;
			break;
		case 1:
			colors[0] = 0xff00ffff;
			colors[1] = 0xff0000ff;
			break;
		case 2:
			colors[0] = 0xffff00ff;
			colors[1] = Color.rgb(292, 52, 100);
			break;
		case 3:
			colors[0] = 0xffffff00;
			colors[1] = Color.rgb(0xff, 0x7e, 0);
			break;
		case 4:
			colors[0] = 0xff00ff00;
			colors[1] = Color.rgb(0, 79, 4);
			break;
		case 5:
			colors[0] = 0xffff00ff;
			colors[1] = 0xffff0000;
			break;
		case 6:
			colors[0] = Color.rgb(0xff, 0x7e, 0);
			colors[1] = Color.rgb(0xff, 90, 0);
			break;
		}
		// The icon gradient spans the icon height and mirrors beyond it.
		normalShader =
			new LinearGradient(0.0F, 0.0F, 0.0F, iconBitmap.getHeight(), colors, null, android.graphics.Shader.TileMode.MIRROR);
		// The label gradient repeats every 10 pixels and is lighter when the tab is selected.
		if (selected)
			selectedShader =
				new LinearGradient(0.0F, 0.0F, 0.0F, 10F, new int[] {
					-1, 0xffcccccc
				}, null, android.graphics.Shader.TileMode.MIRROR);
		else
			selectedShader =
				new LinearGradient(0.0F, 0.0F, 0.0F, 10F, new int[] {
					0xffcccccc, 0xff444444
				}, null, android.graphics.Shader.TileMode.MIRROR);

	}

	@Override
	public final void draw(Canvas canvas) {
		int iconWidth = iconBitmap.getWidth();
		int iconHeight = iconBitmap.getHeight();
		// With tabWidth 96 and a 32 by 32 icon, the icon is drawn at x 32, y 2, and the text is
		// centred at x 48 on baseline 46.
		int iconLeft = (tabWidth - iconWidth) / 2;
		int iconTop = 2;
		canvas.drawColor(Color.TRANSPARENT);		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		paint.setTextSize(labelTextSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(android.graphics.Paint.Align.CENTER);
		paint.setShader(selectedShader);
		paint.setAntiAlias(true);
		canvas.drawText(label, tabWidth / 2, iconHeight + 2 + 12, paint);
		paint.setShader(normalShader);
		canvas.drawBitmap(iconBitmap, iconLeft, iconTop, paint);
	}

	/**
	 * Alpha and colour filters are ignored, and getOpacity returns 0.
	 */
	@Override
	public final void setAlpha(int i) {
	}

	@Override
	public final void setColorFilter(ColorFilter colorfilter) {
	}

	@Override
	public final int getOpacity() {
		return 0;
	}

}
