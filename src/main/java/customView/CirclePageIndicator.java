/*
 * Draws one circle per adapter page in a centred row, filling the current page's circle.
 * setViewPager makes the indicator the pager's own change listener, so it hears of page
 * selections, redraws, and forwards every event to the listener given through
 * setOnPageChangeListener. A listener set straight on the pager would replace the indicator.
 */
package customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under a ViewPager, one per page, the current page's filled. It listens to the
 * pager itself and passes each page event on to the listener set here.
 */
public class CirclePageIndicator extends View implements PageIndicator
{
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A radius of 4 dp in pixels; the height and spacing both derive from it.
		radius = 4 * getResources().getDisplayMetrics().density;
		pagePaint.setStyle(Paint.Style.STROKE);
		pagePaint.setColor(Color.GRAY);
		currentPaint.setColor(Color.WHITE);
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs setViewPager first, as viewPager is dereferenced here.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	/**
	 * Scrolling is only forwarded; the filled circle moves when a page is selected, not while
	 * dragging.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Twice the diameter, leaving one radius above and below the circles.
		int height = (int) (4 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		float spacing = 3 * radius;
		// Centres the row: with radius 8 the spacing is 24, so five circles in a width of 200
		// start at (200 − 96) / 2 = 52 and end at 148.
		float left = (getWidth() - (count - 1) * spacing) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, y, radius, i == currentPage ? currentPaint : pagePaint);
		}
	}
}
