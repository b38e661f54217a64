/*
 * Draws its text with one Paint that the setters change, each setter asking for a redraw. onDraw
 * rotates the canvas about the pivot, draws the text with its baseline starting at the pivot, then
 * restores the canvas.
 */
package customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

/**
 * Draws one line of text turned by an angle about a point, such as the number on a queue ticket.
 */
public class CustomTextView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";
	private int degrees = 0;
	private int pivotX = 0;
	private int pivotY = 0;

	public CustomTextView(Context context) {
		super(context);
		paint.setColor(Color.BLACK);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setTextSize(int size) {
		paint.setTextSize(size);
		invalidate();
	}

	public void setFont(String family, int style) {
		paint.setTypeface(Typeface.create(family, style));
		invalidate();
	}

	/**
	 * Turns the text by deg degrees about (px, py), which is also where the text starts.
	 */
	public void setRotation(int deg, int px, int py) {
		degrees = deg;
		pivotX = px;
		pivotY = py;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for room for the unrotated text from the pivot: its width to the right of pivotX
		// and one text size below pivotY.
		int width = (int) Math.ceil(pivotX + paint.measureText(text));
		int height = (int) Math.ceil(pivotY + paint.getTextSize());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Save and restore undo the rotation, so drawing done after this view's is not turned.
		canvas.save();
		canvas.rotate(degrees, pivotX, pivotY);
		canvas.drawText(text, pivotX, pivotY, paint);
		canvas.restore();
	}
}
