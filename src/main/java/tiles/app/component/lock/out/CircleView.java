/*
 * Draws one filled circle whose center and radius are set from outside, in white unless setColour
 * changes it. setup must run before the first draw, because onDraw reads mCenter and only setup
 * creates it. setup also sets the radius bounds from the lock width and starts the radius at zero.
 * setCenter and setRadius update the state and then invalidate, and scaleRadiusProperty lets an
 * animator drive the radius through setRadius.
 */
package tiles.app.component.lock.out;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.ScaleAnimation;

public class CircleView extends View {

    protected Paint mPaint;
    protected Point mStartingPoint, mCenter;
    protected float mMaxRadius, mMinRadius, mHighestPoint, mStepRatio, mRadius;

    public CircleView(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mPaint.setColor(Color.WHITE);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mPaint.setColor(Color.WHITE);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mPaint.setColor(Color.WHITE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mPaint.setColor(Color.WHITE);
    }

    public void setColour(int colour) {
        mPaint.setColor(colour);
    }

    public void setup(float lockWidth, Point startingPoint) {
        // Both bounds scale with the lock width: a width of 40 gives a maximum of 200 and a
        // minimum of 30.
        mMaxRadius = 5 * lockWidth;
        mMinRadius = 0.75f * lockWidth;
        mStartingPoint = startingPoint;
        // Copies the starting point, so later setCenter calls move only the copy and
        // mStartingPoint stays as given.
        mCenter = new Point(startingPoint);
        mRadius = 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(mCenter.x, mCenter.y, mRadius, mPaint);
    }

    /**
     * Copies the coordinates into the existing mCenter rather than keeping the caller's Point, so
     * later changes to that Point do not move the circle.
     */
    public void setCenter(final Point center, final float radius) {
        mCenter.x = center.x;
        mCenter.y = center.y;
        mRadius = radius;
        invalidate();
    }

    protected void resetCircle() {
        // Unlike setCenter, this does not invalidate, so the view redraws only when something else
        // requests it.
        mRadius = 0f;
        mCenter = new Point(mStartingPoint);
    }

    public void burst() {
        // Scales the whole view from 1x to 5x on both axes over 2000 ms, pivoting on pixel (1, 1)
        // by the constructor's default absolute pivot type.
        ScaleAnimation anim = new ScaleAnimation(1f, 5f, 1f, 5f, 1f, 1f);
        setAnimation(anim);
        anim.setDuration(2000);
        anim.start();
    }

    /**
     * The get method reads mRadius directly, while set goes through setRadius, so each animated
     * value also triggers a redraw.
     */
    public static final Property<CircleView, Float> scaleRadiusProperty = new Property<CircleView, Float>(float.class, "radius") {
        @Override
        public Float get(final CircleView object) {
            return object.mRadius;
        }

        @Override
        public void set(final CircleView object, final Float value) {
            object.setRadius(value);
        }
    };

    public void setRadius(float f) {
        mRadius = f;
        invalidate();
    }

    public Point getCenter() {
        return mCenter;
    }

}
