/*
 * Lock-screen layout that turns touches on two draggable circles (lock and camera) into unlock,
 * camera and options callbacks on an I_LockAction. Each touch runs through one of two listeners,
 * chosen by switchListener from isLocked. Both update the shared selected, yStartAction and motion
 * fields and feed a GestureDetector, which handles taps, the double-tap unlock and the drag start
 * point. A double tap slides the info panel out, fades the buttons and switches to unlocked
 * handling; lock() reverses this. setActionsListener must be called before any touch, because
 * callbacks use actions without a null check.
 */
package tiles.app.component.lock.out;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Property;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tiles.app.R;
import tiles.app.component.ColouredLockIcon;
import tiles.app.component.lock.out.info.InfoLayout;

public class LockOutLouyout extends RelativeLayout {

	//views
	private InfoLayout mInfoHolder;
	private RelativeLayout mDoubleTap;
	ImageCircle lock; 
	/**
	 * Circle that a drag moves; set on every ACTION_DOWN and null when no circle applies.
	 */
	ImageCircle selected;
	ImageCircle camera; 
	
	I_LockAction actions;
	
	Animation slideLeft;
	Animation slideRight;
	Animation fadeInOut;
	Animation slideFromLeft;
	Animation slideFromRight;
	
	Animation fadeIn;
	Animation fadeOut;
	
	/**
	 * Created during field initialisation, which is fine because the View constructor has already
	 * run and getContext() works.
	 */
	GestureDetector doubleTapDetector = new GestureDetector(getContext(), new TapGestureListener());
	
	//movement
	private int yStartAction;
	/**
	 * True once the finger has moved more than 20 pixels in this gesture, so ACTION_UP is not also
	 * passed on as a tap.
	 */
	private boolean motion = false;
	//theme
	int color;
	
	/**
	 * Listener while locked; consumes every event so the whole layout tracks the gesture.
	 */
	private final OnTouchListener locTouch = new OnTouchListener() {
		@Override	
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				setSelectedCircelAction(event);
				// The detector's onDown records yStartAction, so the start point comes from here.
				doubleTapDetector.onTouchEvent(event);
				break;
				
			case MotionEvent.ACTION_MOVE:
				// Drag starts only past 20 pixels: with a start of 300, y=315 does nothing while
				// y=325 moves the circle.
				if(Math.abs(yStartAction-event.getY())> 20){
					motion = true;
					motion(event);
				}
				break;
				
			case MotionEvent.ACTION_UP:
				// Both circles get the release position, whichever one was dragged.
				motionCacel(event);
				yStartAction = 0;
				if(!motion){
					doubleTapDetector.onTouchEvent(event);
				}
				motion=false;
				break;
			}
			return true;
		}
	};
	
	
	/**
	 * Listener while unlocked; it returns false on ACTION_DOWN when no circle was hit, so Android
	 * sends no later events of that gesture and MOVE never reaches motion() with a null selected.
	 */
	private final OnTouchListener unlockTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = false;
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				setSelectedCircelAction(event);
				if(selected != null){
					consumed = true;
					doubleTapDetector.onTouchEvent(event);
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				consumed = true;
				if(Math.abs(yStartAction-event.getY())> 20){
					motion = true;
					motion(event);	
				}
				break;
				
			case MotionEvent.ACTION_UP:				
				consumed = true;
				motionCacel(event);
				yStartAction = 0;
				if(!motion){
					doubleTapDetector.onTouchEvent(event);
				}
				motion=false;
				break;	

			// Other actions, such as cancel, are claimed so the gesture stays with this layout.
			default:
				consumed = true;
				break;
			}
			return consumed;
		}
	};

	/**
	 * Starts true, but no touch listener is attached until setActionsListener calls
	 * switchListener.
	 */
	private boolean isLocked = true;
	
	public LockOutLouyout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}

	public LockOutLouyout(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
	
	public LockOutLouyout(Context context) {
		super(context);	
	}

	@TargetApi(21)
	public LockOutLouyout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * Runs after the children are inflated, so findViewById can resolve them; views must exist
	 * before listeners and animations are attached.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		initActions();//set listener to button in view
		initAnimations();
	}

	private void initViews() {
		mInfoHolder = (InfoLayout) findViewById(R.id.infoHolder);
		mDoubleTap = (RelativeLayout) findViewById(R.id.doubleTap);
		lock = (ImageCircle) findViewById(R.id.lock_circle);
		camera = (ImageCircle) findViewById(R.id.camera_circle);
	}

	private void initAnimations() {
			fadeIn =AnimationUtils.loadAnimation(getContext(),	R.anim.fade_in);
			fadeIn.setFillAfter(true);

			fadeOut =AnimationUtils.loadAnimation(getContext(),	R.anim.fade_out);
			fadeOut.setFillAfter(true);
			
			slideLeft = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
			slideRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
			fadeInOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_out);
			slideFromLeft = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_left);
			slideFromRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_right);
	}

	private void initActions() {
		lock.setActionListener(new ImageCircle.ActionListener() {
			
			@Override
			public void onAction(boolean iAction) {
				if(iAction){
					actions.onUnlockDivace();
				}
			}
		});

		camera.setActionListener(new ImageCircle.ActionListener() {

			@Override
			public void onAction(boolean iAction) {
				if(iAction){
					actions.cameraStart();
				}
			}
		});
		
		mInfoHolder.setOptionsAction(new ImageCircle.ActionListener() {

			@Override
			public void onAction(boolean iAction) {
				if(iAction){
					actions.openOptions();
				}
			}
		});

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero-size pass would place images at meaningless coordinates, so it is skipped.
		if(w == 0 || h == 0){
			return;
		}
		
		View lockImage = findViewById(R.id.lock_image);
		lock.setImageDown((ColouredLockIcon) lockImage, w /2, h);

		
		View cameraImage = findViewById(R.id.camera_image);
		// Camera target sits half a lock-circle width from the right edge at the lock's height:
		// for w=1080 and width 200, x=980.
		Point to = new Point(w -( lock.getmLockWidth()/2), lock.getCenter().y);
		camera.setImage((ImageView)cameraImage, to);
	}
	
	public void setActionsListener(I_LockAction actions) {
		this.actions = actions;
		switchListener();
	}
	
	/**
	 * Camera hits win; while locked the lock circle is chosen for any touch, so selected is never
	 * null there; unlocked, a miss gives null.
	 */
	private void setSelectedCircelAction(MotionEvent event) {
		
		if(camera.isSelected(event)){
			selected = camera;
		}
		else if (isLocked()){
			selected = lock;
		}
		else if(lock.isSelected(event)){
			selected = lock;
		}
		else{
			selected = null;
		}
		
	}

	private void motion(MotionEvent event) {
		selected.move(yStartAction,(int) event.getY());		
	}
	
	/**
	 * Called on every release, even without a drag, so both circles can return to rest.
	 */
	private void motionCacel(MotionEvent event) {
		lock.movedCancel(yStartAction, (int)event.getY());	
		camera.movedCancel(yStartAction, (int)event.getY());
	}
	
	public void setTheme(int iColor) {
		color = iColor;
		mInfoHolder.setBackgroundColor(iColor);
		lock.setImageColor(color);
	}
	
	//from unlocked to lock
	public void lock() {
		setLocked(true);
		switchListener();
		
		slideFromLeft.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				showLockAndPhotoButtons();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mInfoHolder.setVisibility(View.VISIBLE);
			}
		});
		
		mInfoHolder.startAnimation(slideFromLeft);
		actions.onLock();
	}
	
	//show double tap text in lock view
	private void showDoubleTapAnimation() {
		mDoubleTap.setVisibility(View.VISIBLE);
		mDoubleTap.startAnimation(fadeInOut);
		
		fadeInOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mDoubleTap.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mDoubleTap.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener{
		/**
		 * Called only after the double-tap timeout passes without a second tap, so it never also
		 * fires for a double tap.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			boolean consumed = false;
			// A tap on the selected circle makes it jump; elsewhere it shows the double-tap hint,
			// but only while locked.
			if(isJump(e)){
				selected.jump();
				consumed = true;
			}else{
				if(isLocked()){
					showDoubleTapAnimation();
					consumed = true;
				}
			}
			return consumed;
		}

		private boolean isJump(MotionEvent e) {
			if(selected == null){
				return false;
			}
			return selected.isSelected(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			// isLocked stays true until the slide ends, so the locked listener handles touches
			// during the animation while onUnlock is reported at once.
			mInfoHolder.startAnimation(slideLeft);
			slideLeft.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					hideLockAndPhotoButtons();
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					isLocked = false;
					mInfoHolder.setVisibility(INVISIBLE);
					switchListener();
				}
			});
		
			actions.onUnlock();
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Only place yStartAction is set; ACTION_UP resets it to 0.
			yStartAction = (int)e.getY();
			return super.onDown(e);
		}
		
	}
	
	private void switchListener() {
		if(isLocked){
			setOnTouchListener(locTouch);
		}else{
			setOnTouchListener(unlockTouch);
		}
	}

	/**
	 * Animated property that sets alpha on the target and also on this layout, so the whole lock
	 * screen fades with the buttons.
	 */
	Property<View, Float> fade = new Property<View, Float>(float.class, "fade") {

        @Override
        public Float get(View object) {
            return object.getAlpha();
        }

        @Override
        public void set(View object, Float value) {
                object.setAlpha(value);
                LockOutLouyout.this.setAlpha(value);
        }

	};

	public void showLockAndPhotoButtons() {
		// Lock visibility stands for both buttons; if lock is already visible, no animation runs.
		if(lock.getVisibility() != View.VISIBLE){
			ObjectAnimator a1 = ObjectAnimator.ofFloat(lock, fade, 1);
	        ObjectAnimator a2 = ObjectAnimator.ofFloat(camera, fade, 1);
	        
	        AnimatorSet anim = new AnimatorSet();
	        anim.setDuration(300);
	        anim.playTogether(a1, a2);
	        anim.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					// Made visible at start so the fade to full alpha can be seen.
					lock.setVisibility(View.VISIBLE);
					camera.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					lock.setVisibility(View.VISIBLE);
					camera.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					lock.setVisibility(View.VISIBLE);
					camera.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					lock.setVisibility(View.VISIBLE);
					camera.setVisibility(View.VISIBLE);
				}
			});
	        
	        anim.start(); 
		}
	}
	
	public void hideLockAndPhotoButtons() {
		
		// Runs only when lock is visible, so repeated hides start no new animation.
		if(lock.getVisibility() == View.VISIBLE){
		    ObjectAnimator a1 = ObjectAnimator.ofFloat(lock, fade, 0);
	        ObjectAnimator a2 = ObjectAnimator.ofFloat(camera, fade, 0);
	        
	        AnimatorSet anim = new AnimatorSet();
	        anim.setDuration(300);
	        anim.playTogether(a1, a2);
	        anim.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					lock.setVisibility(View.INVISIBLE);
					camera.setVisibility(View.INVISIBLE);
				}
				
				// Made invisible only after alpha reaches 0 or the animation is cancelled, so the
				// fade can be seen.
				@Override
				public void onAnimationEnd(Animator animation) {
					lock.setVisibility(View.INVISIBLE);
					camera.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					lock.setVisibility(View.INVISIBLE);
					camera.setVisibility(View.INVISIBLE);
				}
			});
	        
	        anim.start(); 
		}

	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
}
