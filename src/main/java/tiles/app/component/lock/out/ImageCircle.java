/*
 * Draws a lock icon inside a circle that the user drags upward to trigger an action. setImage or
 * setImageDown must run first: they store the image, measure it and place the circle's resting
 * point. Each move call turns the finger's vertical travel into a step. The circle centre rises by
 * that step, its radius grows with the distance, and the rise is capped at a fixed height, where
 * shouldAction becomes true. movedCancel then plays either an opening animation or a bounce back
 * to rest, and reports the result through ActionListener.
 */
package tiles.app.component.lock.out;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tiles.app.component.ColouredLockIcon;

public class ImageCircle extends CircleView {

    /**
     * Icon view kept centred on the circle centre; must be set before setCenter or the animations
     * run.
     */
    ImageView image;
    /**
     * Resting y of the circle centre; drags cannot push the centre below it.
     */
    private int mStartingLockY;
    /**
     * True once a drag has reached the height cap; chooses the opening or reset animation and is
     * passed to the listener.
     */
    private boolean shouldAction = false;
    /**
     * False until the first move of a drag, so that first step is measured from the touch-down y
     * rather than mLastY.
     */
    private boolean motion = false;
    private int mLastY;
    private int mLockWidth = 0;
    private int mLockHeight = 0;

    public ImageCircle(Context context) {
        super(context);

    }

    public ActionListener mActionListener;

    public ImageCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ImageCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public ImageCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    public void setActionListener(final ActionListener listener) {
        mActionListener = listener;
    }

    public int getmLockWidth() {
        return mLockWidth;
    }

    public int getmLockHeight() {
        return mLockHeight;
    }

    public void unlockMoving(float firstTuchY, final MotionEvent event, I_LockAction callBack) {
    }

    /**
     * Uses poin directly as the resting point; the stored colour is re-applied to the new icon
     * before it is measured.
     */
    public void setImage(ImageView in, Point poin) {
        image = in;
        setImageColor(color);
        calculationWidth();
        calculationHeight();
        mStartingPoint = poin;
        mStartingLockY = mStartingPoint.y;
        setup(mLockWidth, mStartingPoint);
        image.setX(mCenter.x - mLockWidth / 2);
        image.setY(mCenter.y - mLockHeight / 2);
    }

    public void setImageDown(ImageView in, int x, int height) {
        image = in;
        setImageColor(color);
        calculationWidth();
        calculationHeight();
        // Example: width 80 and height 1000 give a centre y of 1000 - 80 + 20 = 940.
        final int phanTramHeight = mLockWidth/4;//chiều cao của thanh trượt so chiều rộng hinhf trage
        int tmpHeight = height - mLockWidth + phanTramHeight;
        Point poin = new Point(x, tmpHeight);

        setup(mLockWidth, poin);
        image.setX(mCenter.x - mLockWidth / 2);
        image.setY(mCenter.y - mLockHeight / 2);

        // The resting point is copied from the centre that setup produced, not from poin.
        mStartingPoint = new Point(mCenter);
        mStartingLockY = mStartingPoint.y;
    }

    @Override
    public void setCenter(Point center, float radius) {
        // Every centre change also moves the icon so its middle stays on the centre.
        super.setCenter(center, radius);
        image.setX(mCenter.x - mLockWidth / 2);
        image.setY(mCenter.y - mLockHeight / 2);
    }

    @Override
    public void setup(float lockWidth, Point startingPoint) {
        super.setup(lockWidth, startingPoint);
        // The drag cap is a third of the maximum radius, and mStepRatio scales the radius formula
        // in onMoved.
        mHighestPoint = mMaxRadius / 3;
        mStepRatio = mHighestPoint / mMaxRadius;
    }

    private void calculationWidth() {
        // Measured only while the width is not positive, so a later call with another image keeps
        // the first width. The layout params must be RelativeLayout.LayoutParams, or the cast
        // throws.
        if (mLockWidth <= 0) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) image.getLayoutParams();

            mLockWidth = p.width;
            Drawable drawable = image.getDrawable();
            if (drawable != null) {
                // The drawable's intrinsic width wins; the view's own width is used only without a
                // drawable, and padding is then added to either.
                mLockWidth = drawable.getIntrinsicWidth();
            } else {
                mLockWidth = image.getWidth();
            }
            mLockWidth += image.getPaddingLeft() + image.getPaddingRight();
        }
    }

    private void calculationHeight() {
        if (mLockHeight <= 0) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) image.getLayoutParams();

            mLockHeight = p.height;
            Drawable drawable = image.getDrawable();
            if (drawable != null) {
                mLockHeight = drawable.getIntrinsicHeight();
            } else {
                mLockHeight = image.getHeight();
            }
            mLockHeight += image.getPaddingTop() + image.getPaddingBottom();
        }
    }

    @Override
    public void startAnimation(final Animation animation) {
        super.startAnimation(animation);
        // The same Animation object runs on both this view and the icon.
        image.startAnimation(animation);
    }

    public void move(final int firstTuchY, final int y) {
        onMoved(getStepCalculation(firstTuchY, y));
    }

    /**
     * Step is positive when the finger moves up. Example: touch-down at 500 and y 480 give step
     * 20; then y 470 gives 10.
     */
    private int getStepCalculation(final int firstTuchY, final int y) {
        int step;
        if (!motion) {
            motion = true;

            step = (firstTuchY - y);
            mLastY = y;
        } else {
            step = (mLastY - y);
            mLastY = y;
        }

        // Downward drags past rest are clamped. Start 600, centre 600 and step -15 would give 615,
        // so step becomes 1 and the centre lands at 599.
        if (mCenter.y - step > mStartingLockY) {
            step = mStartingLockY - mCenter.y + 1;
        }
        return step;
    }

    private void radiusCalculation(final int newY) {

        float h = Math.abs(mStartingLockY - newY) * 0.5f;

        if (newY < mHighestPoint) {
            mRadius = (int) (mStepRatio * h * (Math.log(h / 2)) * 0.7f);
        } else {
            // reaching top ...
            mRadius += mStepRatio * 0.4f;
        }
    }

    private boolean onMoved(final int step) {
        int newY = mCenter.y - step;

        final float h = Math.abs(mStartingLockY - newY);
        // The radius comes from the uncapped distance h, so it keeps growing after the centre
        // stops at the cap. For h below 2 the logarithm is negative; at h of zero the product is
        // NaN and the int cast yields 0.
        mRadius = (int) (mStepRatio * h * (Math.log(h / 2)) * 1.5);

        if (h < mHighestPoint) {
            Point p = new Point(mCenter.x, newY);
            setCenter(p, mRadius);
            shouldAction = false;
        } else {
            // Pins the centre at the cap height above rest and arms the action.
            newY = (int) (mStartingLockY - mHighestPoint);
            Point p = new Point(mCenter.x, newY);
            setCenter(p, mRadius);
            shouldAction = true;
        }
        return true;
    }

    private void checkAction() {
        if (mRadius <= mMaxRadius / 2.5) {
            shouldAction = false;
        } else {
            shouldAction = true;
        }
    }

    /**
     * Called when the drag ends; the outcome depends only on shouldAction from the last move.
     */
    public void movedCancel(final int firstTuchY, final int y) {
        playAnimation(firstTuchY, y);
    }

    private void playAnimation(final int firstTuchY, final int y) {

        if (shouldAction) {
            // open
            openingAnimation(firstTuchY, y);

        } else { // reset
            AnimatorSet animSetXY = new AnimatorSet();
            // Moves the icon's top edge from its current spot back to rest, with a bounce, while
            // the circle radius shrinks to 0.
            int toYScale = mStartingPoint.y - mLockHeight / 2;
            int fromYScale = mCenter.y - mLockHeight / 2;

            final ObjectAnimator y2 = ObjectAnimator.ofFloat(image, "y", fromYScale, toYScale);
            final ObjectAnimator radiusScale = ObjectAnimator.ofFloat(this, scaleRadiusProperty, 0f);

            y2.setInterpolator(new BounceInterpolator());

            animSetXY.playTogether(y2, radiusScale);
            animSetXY.setDuration(250);
            animSetXY.start();

            animSetXY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    if (mActionListener != null) {
                        // In this branch shouldAction is false, so the listener hears that no
                        // action fired; drag state is then cleared.
                        mActionListener.onAction(shouldAction);
                    }
                    reset(0);
                }

                @Override
                public void onAnimationCancel(final Animator animation) {
                    if (mActionListener != null) {
                        mActionListener.onAction(shouldAction);
                    }
                    reset(0);
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {
                    reset(0);
                }
            });

        }
    }

    private void openingAnimation(final int firstTuchY, final int y) {
        AnimatorSet animSetXY = new AnimatorSet();
        int toYScale = mStartingPoint.y - mLockHeight / 2;
        int fromYScale = mCenter.y - mLockHeight / 2;

        final ObjectAnimator y2 = ObjectAnimator.ofFloat(image, "y", fromYScale, toYScale);
        y2.setInterpolator(new BounceInterpolator());
        // The circle grows to three times its maximum radius while the icon bounces back to rest.
        final ObjectAnimator radiusScale = ObjectAnimator.ofFloat(this, scaleRadiusProperty, mMaxRadius * 3f);

        // fades the root view together with this view
        Property<View, Float> fadeProperty = new Property<View, Float>(float.class, "fade") {
            @Override
            public Float get(final View object) {
                return object.getAlpha();
            }

            @Override
            public void set(final View object, final Float value) {
                object.setAlpha(value);
                setAlpha(value);
            }
        };

        final ObjectAnimator fadeAni = ObjectAnimator.ofFloat(getRootView(), fadeProperty, 0.7f);
        animSetXY.playTogether(y2, radiusScale, fadeAni);
        animSetXY.setDuration(250);
        animSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // On normal end there is no reset, so the circle stays expanded and the root stays
                // at 0.7 alpha.
                if (mActionListener != null) {
                    mActionListener.onAction(shouldAction);
                }
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
                if (mActionListener != null) {
                    mActionListener.onAction(shouldAction);
                }
                // A cancelled opening restores the icon's opacity and clears the drag state.
                image.setAlpha(1.f);
                reset(0);
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }
        });
        animSetXY.start();
    }

    public void jump() {
        int toYScale = mStartingPoint.y - mLockHeight / 2;
        // Starts the icon two icon-heights above the centre, so in 500 ms it drops and bounces
        // onto its resting spot.
        int fromYScale = mCenter.y - mLockHeight * 2;

        AnimatorSet animSetXY = new AnimatorSet();
        final ObjectAnimator y2 = ObjectAnimator.ofFloat(image, "y", fromYScale, toYScale);

        y2.setInterpolator(new BounceInterpolator());

        animSetXY.playTogether(y2);
        animSetXY.setDuration(500);
        animSetXY.start();
    }

    private void reset(final int y) {
        // Clearing motion makes the next move call measure from its touch-down y again.
        mLastY = y;
        motion = false;
        resetCircle();
    }

    public boolean isSelected(final MotionEvent event) {
        // Hit test: true when the touch is within half the icon's height and width of the circle
        // centre, using integer halves.
        if (Math.abs(mCenter.y - event.getY()) <= mLockHeight / 2) {
            if (Math.abs(mCenter.x - event.getX()) <= mLockWidth / 2) {
                return true;
            }
        }
        return false;
    }

    public interface ActionListener {
        /**
         * Receives true when the drag reached the cap, false after a reset.
         */
        public void onAction(boolean pStratLockActivirty);
    }

    /**
     * Stored so that setImage and setImageDown can re-apply it to each new icon.
     */
    private int color = Color.BLACK;

    public void setImageColor(int color) {
        this.color = color;
        // Only ColouredLockIcon views are recoloured; other views keep their look, though the
        // colour is still stored.
        if (image instanceof ColouredLockIcon) {
            ((ColouredLockIcon) image).setColour(color);
        }
    }
}
