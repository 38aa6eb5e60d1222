/*
 * Draws a row of circles for a ViewPager and fills the one for the current page. It tracks the
 * page by registering itself as the pager's page-change listener and forwards every event to an
 * optional listener of its own. Touches go to an optional gesture detector.
 */
package tiles.app.component.circel.page.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a circle for each page of a ViewPager, the current page's filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private GestureDetectorCompat mPageClickDetector;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintPage.setStyle(Paint.Style.STROKE);
		// Outline stroke of 2 dp, converted to pixels.
		mPaintPage.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mPaintPage.setColor(Color.WHITE);
		mPaintFill.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a pager with an adapter is set.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		// The radius is a quarter of the height, and centres are four radii apart, centred in the
		// width. Example: width 300, height 40, four pages give radius 10, step 40, left 90, so
		// the centres sit at 90, 130, 170 and 210.
		float radius = getHeight() / 4f;
		float step = radius * 4;
		float left = (getWidth() - step * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, getHeight() / 2f, radius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When a detector is set, every touch goes to it and is consumed here.
		if (mPageClickDetector != null) {
			mPageClickDetector.onTouchEvent(event);
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setonPageClickLisener(GestureDetectorCompat detector) {
		mPageClickDetector = detector;
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This takes the pager's single listener slot and replaces whatever was there, so other
		// code must use setOnPageChangeListener on this view to keep receiving page events.
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must be called first. mCurrentPage is set directly as well, so the fill
		// updates even when no page-selected event follows.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the filled circle in step with swipes, then passes the event on.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
