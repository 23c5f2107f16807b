// Stand-in for TextDrawable: a drawable showing a short text on a solid coloured rectangle.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class TextDrawable extends ShapeDrawable {

	private final String text;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextDrawable(String text, int color, Typeface font) {
		super(new RectShape());
		this.text = text;
		getPaint().setColor(color);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(font);
	}

	public static IShapeBuilder builder() {
		return new Builder();
	}

	/** No size of its own: the tile takes the size of the view that shows it. */
	@Override
	public int getIntrinsicWidth() {
		return -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return -1;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect bounds = getBounds();
		textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
		float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
	}

	/**
	 * Only useFont here; the library's config builder has more options, including endConfig back
	 * to the shape builder.
	 */
	public interface IConfigBuilder {
		IConfigBuilder useFont(Typeface font);
	}

	public interface IShapeBuilder {
		IConfigBuilder beginConfig();

		TextDrawable buildRect(String text, int color);
	}

	private static class Builder implements IConfigBuilder, IShapeBuilder {
		private Typeface font = Typeface.DEFAULT;

		@Override
		public IConfigBuilder beginConfig() {
			return this;
		}

		@Override
		public IConfigBuilder useFont(Typeface font) {
			this.font = font;
			return this;
		}

		@Override
		public TextDrawable buildRect(String text, int color) {
			return new TextDrawable(text, color, font);
		}
	}
}
