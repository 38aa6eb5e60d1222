/*
 * A RelativeLayout that shows a lock icon and a camera icon near its bottom edge, each paired with
 * a CircleView, and lets the user drag either icon upward. onSizeChanged derives icon positions,
 * touch rectangles and circle starting points from the view size and icon widths, then calls
 * reset. Touches inside either rectangle are intercepted; onTouchEvent sends ACTION_DOWN to reset,
 * ACTION_MOVE to onLockMoved or onCameraMoved, and ACTION_UP or CANCEL to playAnimation or the
 * bounce hint. The move handlers share mDistance, mRadius and mLastY, which all three touch phases
 * read or reset. The children must be inflated and the view sized before touches arrive, because
 * the rectangles and icons are used without null checks.
 */
package tiles.app.component;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tiles.app.R;
import tiles.app.component.lock.out.CircleView;

@Deprecated
public class AnimatedLockingLayout extends RelativeLayout {
	// animation data
	private ImageView mLock, mCamera;
	private CircleView mCircle, mCameraCircle;
	
	// flags & variables
	private float mHighestPoint;
	/**
	 * Circle radius shared by both icons; each move handler recomputes or grows it, and
	 * resetCircle sets it to 0.
	 */
	private float mRadius;
	/**
	 * Five times the lock width; the opening animation scales the circle toward four times this
	 * value.
	 */
	private float mMaxRadius;
	/**
	 * Y of the last handled touch; each move delta is measured from it.
	 */
	private float mLastY;
	/**
	 * Set to an absolute y in onSizeChanged, but after reset it is the lock's offset up from the
	 * bottom edge, which the move handler turns back into a top-based y.
	 */
	private float mLockY;
	private float mCameraY;
	private float mStartingLockY;
	private float mStartingCameraY;
	private int mLockWidth;
	private int mCameraWidth;
	private boolean mIsLockMoving;
	private boolean mIsCameraMoving;
	private boolean shouldUnlock = false;
	private boolean shouldOpenCamera = false;
	/**
	 * Hit areas in layout coordinates, used both to intercept touches and to decide which icon a
	 * drag moves.
	 */
	private Rect mLockRect;
	private Rect mCameraRect;
	/**
	 * Centre of the lock circle; the move handler mutates its y in place, so resetCircle replaces
	 * it with a fresh copy of mStartingPoint.
	 */
	private Point mCenter = new Point(0, 0);
	private Point mCameraCenter = new Point(0, 0);
	private Point mStartingPoint = new Point(0, 0);
	private Point mCameraStartingPoint = new Point(0, 0);

	/**
	 * Net upward drag since ACTION_DOWN in pixels; a negative value means the finger has moved
	 * down overall.
	 */
	private float mDistance;
	private float mStepRatio;
	private int mHeight;
	
	/**
	 * Set once a move passes the threshold, and read on ACTION_UP to choose between the release
	 * animation and the bounce hint.
	 */
	private boolean wasMovement = false;
	
	public interface tapAction {
		public void onSingleTap();
		public void onDoubleTap();
	}

	public AnimatedLockingLayout(Context context) {
		super(context);
	}

	/**
	 * Like the one-argument constructor, this does not call setup, so mHighestPoint stays 0 and
	 * later defaults to half the height.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AnimatedLockingLayout(Context context, AttributeSet attrs,
			int defStyle, int defStyleAttr) {
		super(context, attrs, defStyle, defStyleAttr);
	}

	public AnimatedLockingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context, attrs);
	}

	public AnimatedLockingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context, attrs);
	}

	/**
	 * Reads the first attribute of the styleable as a pixel dimension, defaulting to 0, which
	 * onSizeChanged treats as unset.
	 */
	private void setup(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AnimatedLockingLayout);

		mHighestPoint = a.getDimensionPixelSize(0, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mLock = (ImageView) findViewById(R.id.lock_image);
		mCircle = (CircleView) findViewById(R.id.lock_circle);
		mCameraCircle = (CircleView) findViewById(R.id.camera_circle);
		mCamera = (ImageView) findViewById(R.id.camera_image);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mHeight = h;

		// init center of lock animation
		mCenter = new Point(w / 2, h / 2);

		// With a zero dimension or a missing icon only mHeight and mCenter change, and the
		// rectangles and circles stay as they were.
		if (w == 0 || h == 0) {
			return;
		} else if (mLock == null || mCamera == null)
			return;

		// init size of lock
		RelativeLayout.LayoutParams mLockLayoutParams = (RelativeLayout.LayoutParams) mLock
				.getLayoutParams();
		RelativeLayout.LayoutParams mCameraLayoutParams = (RelativeLayout.LayoutParams) mCamera
				.getLayoutParams();
		mLockWidth = mLockLayoutParams.width;
		// Widths of 0 or less, which includes MATCH_PARENT and WRAP_CONTENT, fall back to the
		// drawable's intrinsic width plus horizontal padding; the camera width below gets no
		// padding added.
		if (mLockWidth <= 0) {
			Drawable d = mLock.getDrawable();
			if (d != null)
				mLockWidth = d.getIntrinsicWidth();
			else
				mLockWidth = mLock.getWidth();
			mLockWidth += mLock.getPaddingLeft() + mLock.getPaddingRight();
		}
		mCameraWidth = mCameraLayoutParams.width; 
		if (mCameraWidth <= 0) {
			Drawable d = mCamera.getDrawable();
			if (d != null)
				mCameraWidth = d.getIntrinsicWidth();
			else
				mCameraWidth = mCamera.getWidth();
		} 

		// set up radius
		mMaxRadius = mLockWidth * 5;

		// if not set by user use default max
		if (mHighestPoint == 0.0f) {
			mHighestPoint = h / 2;
		}
		// Example: w=1080, h=1920, lock width 120 and no highest point set give mMaxRadius=600,
		// mHighestPoint=960 and mStepRatio=1.6.
		mStepRatio = mHighestPoint / mMaxRadius;
	
		// init position of lock icon
		int mLockHeight = mLockWidth / 2;
		// With a lock width of 120 and h=1920, mLockHeight=60, so the lock sits at y=1770 and
		// x=480, and the circle centre is at y=1830.
		mLockY = mHeight - mLockHeight / 2 - mLockWidth;
		mStartingLockY = mLockY;
		mLock.setY(mLockY);
		mLock.setX(w / 2 - mLockHeight);
		mCenter.y = h - (mLockHeight / 2 + mLockHeight);

		// init center of lock circle to lock's presented center
		mStartingPoint = new Point(mCenter);
		mCircle.setup(mLockWidth, mStartingPoint);

		// init lock icon rect
		mLockRect = new Rect(w / 2 - mLockHeight - mLock.getPaddingLeft(), h
				- mLockHeight / 2 - mLockWidth - mLock.getPaddingTop(), w / 2
				+ mLockHeight + mLock.getPaddingRight(), h - mLockHeight / 2
				+ mLock.getPaddingBottom());

		// init position of camera icon, vertically centred on the lock icon
		int mCameraHeight = mCameraWidth / 2;
		// With a camera width of 80: mCameraBottom=30+60-40=50 and the camera y is
		// 1920-50-80=1790, so its centre y is 1830, matching the lock's centre.
		int mCameraBottom = mLockHeight / 2 + mLockHeight - mCameraHeight;
		mCameraY = mHeight - mCameraBottom - mCameraWidth;
		mStartingCameraY = mCameraY;
		mCamera.setY(mCameraY);
		mCamera.setX(w - mCameraWidth * 1.5f);
		int mCameraLeft = w - (int) (mCameraWidth * 1.5f);
		mCameraCenter.x = mCameraLeft + mCameraHeight;
		mCameraCenter.y = mHeight - (mCameraBottom + mCameraHeight);
		
		// init center of camera circle to camera's center
		mCameraStartingPoint = new Point(mCameraCenter);
		mCameraCircle.setup(mCameraWidth, mCameraStartingPoint);

		// init camera icon rect
		mCameraRect = new Rect(mCameraLeft, mHeight - mCameraBottom - mCameraWidth, mCameraLeft + mCameraWidth, mHeight - mCameraBottom);
		
		// Converts mLockY and mCameraY into bottom offsets and hides both circles.
		reset(0);
	}

	private void setupPhoto() {
		RelativeLayout.LayoutParams mCameraLayoutParams = (RelativeLayout.LayoutParams) mCamera
				.getLayoutParams();
		float photoWidth = mCameraLayoutParams.width;
		if (photoWidth <= 0) {
			Drawable d = mCamera.getDrawable();
			if (d != null)
				photoWidth = d.getIntrinsicWidth();
			else
				photoWidth = mCamera.getWidth();
		}
		mCameraLayoutParams.bottomMargin = (int) ((mLockWidth / 4 + mLockWidth
				/ 2) - photoWidth / 2.0f);
		mCamera.setLayoutParams(mCameraLayoutParams);
	}

	/**
	 * While the lock is visible, only touches inside either icon's rectangle are taken from the
	 * children, so those touches reach onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mLock.isShown())
			return mLockRect.contains((int) ev.getX(), (int) ev.getY()) 
			|| mCameraRect.contains((int) ev.getX(), (int) ev.getY());
		else
			return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			Log.d("test", "Action up");
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// A release without a real drag bounces both icons as a hint instead of moving them
			// back.
			if (wasMovement)
				playAnimation();
			else {
				educate(mLock);
				educate(mCamera);
			} 
			break;
		case MotionEvent.ACTION_DOWN:
			// neutralise starting point
			wasMovement = false;
			// Using the touch y as mLastY makes the first move delta start from the finger's
			// position.
			reset(event.getY());
			shouldUnlock = false;
			// An icon can only be dragged while it is fully opaque and shown; if both rectangles
			// contain the touch, the camera takes precedence on move.
			mIsLockMoving = mLockRect.contains((int) event.getX(),
					(int) event.getY()) && mLock.getAlpha() >= 1.0f && mLock.isShown();
			mIsCameraMoving = mCameraRect.contains((int) event.getX(),
					(int) event.getY()) && mCamera.getAlpha() >= 1.0f && mCamera.isShown();
			Log.d("test", "Action down");
			break;
		case MotionEvent.ACTION_MOVE:
			// get delta y
			float y = event.getY();
			// Positive when the finger moves up, since screen y decreases upward.
			float distance = mLastY - y;
			
			// ignore the move until the drag has gone far enough upwards
			if (!wasMovement && distance < 10) {
				// mLastY is not updated here, so small moves add up: a down at 1800 followed by a
				// move to 1795 (5) is ignored, while a move to 1788 counts the full 12.
				wasMovement = false;
				result = false;
				break;
			}
			
			// move the camera icon if the drag started on it, otherwise the lock
			if (mIsCameraMoving) {
				result = onCameraMoved(y, distance);
			} else if (mIsLockMoving) {
				result = onLockMoved(y, distance);
			}
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * While mDistance is below mHighestPoint and the finger is above the start centre, the lock
	 * follows the finger and the radius is stepRatio·d·ln(d/2)·0.7; for example d=100 gives
	 * 1.6·100·3.91·0.7 ≈ 438. Past that point the radius grows by 0.4·stepRatio per pixel and the
	 * lock rises only a tenth of the excess.
	 */
	private boolean onLockMoved(float y, float distance) {
		boolean result = false;

		wasMovement = true;
		mLastY = y;
		mDistance += distance;
		// A net downward drag returns false and leaves the lock and circle untouched, although
		// mLastY and mDistance are still updated.
		if (mDistance < 0) {
			result = false;
		} else {
			result = true;
			if (mDistance < mHighestPoint
					&& mLastY <= mStartingPoint.y) {
				Log.d("Animated", "should be opened false");
				mRadius = (int) (mStepRatio * mDistance * Math.log(mDistance / 2) * 0.7f);
				shouldUnlock = false;
				mLockY += distance;
			} else {
				mRadius += mStepRatio * distance * 0.4f;
				if (mLastY <= mStartingPoint.y) {
					shouldUnlock = true;
					mLockY = (int) (mLockWidth / 4 + mHighestPoint + (mDistance - mHighestPoint) / 10);
					Log.d("Animated", "should be opened true");
				} else {
					shouldUnlock = false;
					// When the finger is below the start centre this offset is negative, so the
					// lock sits slightly below its rest position.
					mLockY = (int) ((mStartingPoint.y - mLastY) / 20);
					Log.d("Animated", "should be opened false negative");
				}
			}
			mCenter.y = mHeight - (int) (mLockY + mLockWidth / 2);
			mCircle.setCenter(mCenter, mRadius);
			// Turns the bottom offset into a top-based y; the lock only moves while mLockY plus
			// its width is positive.
			float mWillBeLock = mHeight - mLockY - mLockWidth;
			if (mWillBeLock < mHeight) {
				mLock.setY(mWillBeLock);
			}
		}
		
		return result;
	}
	
	/**
	 * Same two-phase logic as onLockMoved, but for the camera fields and shouldOpenCamera;
	 * mDistance and mRadius are shared with the lock.
	 */
	private boolean onCameraMoved(float y, float distance) {
		boolean result = false;

		wasMovement = true;
		mLastY = y;
		mDistance += distance;
		if (mDistance < 0) {
			result = false;
		} else {
			result = true;
			if (mDistance < mHighestPoint
					&& mLastY <= mCameraStartingPoint.y) {
				Log.d("Animated", "should be opened false");
				mRadius = (int) (mStepRatio * mDistance * Math.log(mDistance / 2) * 0.7f);
				shouldOpenCamera = false;
				mCameraY += distance;
			} else {
				mRadius += mStepRatio * distance * 0.4f;
				if (mLastY <= mCameraStartingPoint.y) {
					shouldOpenCamera = true;
					mCameraY = (int) (mCameraWidth / 4 + mHighestPoint + (mDistance - mHighestPoint) / 10);
					Log.d("Animated", "should be opened true");
				} else {
					shouldOpenCamera = false;
					mCameraY = (int) ((mCameraStartingPoint.y - mLastY) / 20);
					Log.d("Animated", "should be opened false negative");
				}
			}
			mCameraCenter.y = mHeight - (int) (mCameraY + mCameraWidth / 2);
			mCameraCircle.setCenter(mCameraCenter, mRadius);
			float mWillBeLock = mHeight - mCameraY - mCameraWidth;
			if (mWillBeLock < mHeight) {
				mCamera.setY(mWillBeLock);
			}
		}
		
		return result;
	}
	
	/**
	 * Resets lock's and camera's positions and circles
	 */
	private void reset(float y) {
		mLastY = y;
		// A quarter of the lock width is the rest offset: 1920-30-120=1770 equals mStartingLockY,
		// and 1920-1790-80=50 is the camera's bottom offset.
		mLockY = mLockWidth / 4;
		mLock.setY(mStartingLockY);
		mCameraY = mHeight - mStartingCameraY - mCameraWidth;
		mCamera.setY(mStartingCameraY);
		resetCircle();
	}

	/**
	 * Reset circles to their starting points as non - visible circles
	 */
	private void resetCircle() {
		mDistance = 0;
		mRadius = 0;
		// Copies the point, so later changes to mCenter.y leave the starting point intact.
		mCenter = new Point(mStartingPoint);
		mCircle.setCenter(mCenter, mRadius);
		mCameraCenter = new Point(mCameraStartingPoint);
		mCameraCircle.setCenter(mCameraCenter, mRadius);
	}


	/**
	 * Plays the opening animation when unlocked, otherwise bounces the lock back
	 */
	private void playAnimation() {
		if (shouldUnlock) {
			openingAnimation();
		} else {
			AnimatorSet xyAnimator = new AnimatorSet();

			resetCircle();
			// resetCircle has just restored mCenter, so the end value is the rest y
			// (1830-60=1770); for mLockY=300 the start value is 1830-360=1470.
			int x = mStartingPoint.y - (int) (mLockY + mLockWidth / 2);
			int y = mCenter.y - mLockWidth / 2;
			ObjectAnimator mLockMoveY = ObjectAnimator.ofFloat(mLock, "y", x,
					y);
			mLockMoveY.setInterpolator(new BounceInterpolator());

			xyAnimator.play(mLockMoveY);
			xyAnimator.setDuration(500);

			xyAnimator.start();
			xyAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					reset(0);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Snaps both icons back to their starting y once the bounce finishes,
					// including a camera that was dragged.
					reset(-1);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}
	}

	/**
	 * Bounces a view to hint at the drag gesture
	 * @param v view to animate
	 */
	private void educate(View v) {
		AnimatorSet xyAnimator = new AnimatorSet();

		resetCircle();
		// Called after reset, so at rest mLockY=30 and the lock bounces from 1740 down to 1770.
		int x = mStartingPoint.y - (int) (mLockY + mLockWidth / 2);
		int y = mCenter.y - mLockWidth / 2;
		// the camera bounces as high, down to its own place
		float offset = v == mCamera ? mStartingCameraY - mStartingLockY : 0;
		ObjectAnimator mLockMoveY = ObjectAnimator.ofFloat(v, "y", x + offset, y + offset);
		mLockMoveY.setInterpolator(new BounceInterpolator());

		xyAnimator.play(mLockMoveY);
		xyAnimator.setDuration(500);
		xyAnimator.start();
	}
	
	/**
	 * Opening the locking layout 
	 */
	private void openingAnimation() {
		AnimatorSet xyAnimator = new AnimatorSet();
		int x = (int) mStartingLockY;
		// The lock moves from its circle centre minus half its width back down to its starting y,
		// while the circle scales up.
		int y = mCenter.y - mLockWidth / 2;
		ObjectAnimator mLockMoveY = ObjectAnimator.ofFloat(mLock, "y", y, x);
		mLockMoveY.setInterpolator(new BounceInterpolator());

		mCircle.setCenter(mCenter, mRadius);

		ObjectAnimator objWidth = ObjectAnimator.ofFloat(mCircle,
				CircleView.scaleRadiusProperty, mMaxRadius * 4);
		
		// The animator target is this layout, so both setAlpha calls act on it and the circle
		// fades with it toward 0.7.
		Property<AnimatedLockingLayout, Float> property = new Property<AnimatedLockingLayout, Float>(
				float.class, "alpha") {

			@Override
			public Float get(AnimatedLockingLayout object) {
				return object.getAlpha();
			}

			@Override
			public void set(AnimatedLockingLayout object, Float value) {
				object.setAlpha(value);
				AnimatedLockingLayout.this.setAlpha(value);
				mCircle.setAlpha(value);
			}
		};

		ObjectAnimator otherAnimator = ObjectAnimator.ofFloat(this, property,
				0.7f);
		otherAnimator.setDuration(300);

		xyAnimator.playTogether(objWidth, mLockMoveY, otherAnimator);
		xyAnimator.setDuration(300);
		
		xyAnimator.start();

		xyAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mLock.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				reset(0);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancelled opening restores the lock's opacity so it can be dragged again,
				// since ACTION_DOWN requires full alpha.
				mLock.setAlpha(1.0f);
				
				reset(0);
			}
		});
	}
}
