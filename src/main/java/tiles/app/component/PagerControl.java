/*
 * Controls a login walkthrough pager: a title and text, left and right arrows, a circle page
 * indicator and a connect button. setmPager links it to a ViewPager with a PageLoginAdapter and
 * listens to scroll events. During a drag, the title and text fade out and then fade in with the
 * next page's strings, and the edge controls fade with them. When the scroll settles, the final
 * alphas are applied. Taps on the connect button, or a single tap on the indicator on the last
 * page, call onlogin on the activity.
 */
package tiles.app.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tiles.app.LoginActivity;
import tiles.app.R;
import tiles.app.adapter.PageLoginAdapter;
import tiles.app.component.circel.page.indicator.CirclePageIndicator;

public class PagerControl extends LinearLayout implements View.OnClickListener{

	TextView title;
	TextView context;
	ImageView left;
	ImageView right;
	Button connect;
	CirclePageIndicator pageIndicator;
	/**
	 * Index of the last page, set from the adapter count in setmPager.
	 */
	int maxPosition;
	/**
	 * Page whose text is shown during a drag. It becomes currentPositon when the scroll goes idle.
	 */
	int newPosition;
	int currentPositon=0;
	private LoginActivity actionLisener;
	public PagerControl(Context context) {
		super(context);
	}
	public PagerControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PagerControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@TargetApi(21)
	public PagerControl(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);	
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		title=(TextView)findViewById(R.id.title);
		context=(TextView)findViewById(R.id.context);
		left=(ImageView)findViewById(R.id.leftArrow);
		right=(ImageView)findViewById(R.id.rightArrow);
		connect=(Button)findViewById(R.id.connect);
		pageIndicator=(CirclePageIndicator)findViewById(R.id.pageIndicator);
		
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		connect.setOnClickListener(this);
	}
	
	public LoginActivity getActionLisener() {
		return actionLisener;
	}
	public void setActionLisener(LoginActivity actionLisener) {
		this.actionLisener = actionLisener;
	}
	/**
	 * position equal to currentPositon means a drag toward the next page (toRight false). Past
	 * offset 0.5 the text switches to the next page and fades in; before that the current text
	 * fades out. For example, with current 2: offset 0.3 keeps page 2, and 0.7 shows page 3.
	 */
	private void changeData(int position, float positionOffset) {
		boolean toRight=true;
		boolean isAlreadyChange ;
		if(position==currentPositon){
			toRight = false;
		}
		if(toRight){
			if(positionOffset<=0.5f){
				isAlreadyChange=true;
				newPosition = currentPositon-1;	
			}
			else {
				isAlreadyChange=false;
				newPosition = currentPositon;	
			}
		}else{
			if(positionOffset>=0.5f){
				newPosition = currentPositon+1;
				isAlreadyChange=true;
			}else {
				isAlreadyChange=false;
				newPosition = currentPositon;
			}
		}
		setDataFromPosition(newPosition);
		visabilityDataChage(toRight, isAlreadyChange, positionOffset);
	}


	/**
	 * Runs when scrolling stops. It restores full text alpha and sets the edge controls for the
	 * settled page. On page 0 only the left arrow changes. On the last page only the connect
	 * button stays visible.
	 */
	private void checkRightVisibility() {
		title.setAlpha(1.0f);
		context.setAlpha(1.0f);
		if(currentPositon ==0){
			left.setAlpha(0.0f);
		}else if (currentPositon==maxPosition){
			left.setAlpha(0.0f);
			right.setAlpha(0.0f);
			connectVisibality(1.0f);
			pageIndicator.setAlpha(0.0f);
		}else{
			right.setAlpha(1.0f);
			left.setAlpha(1.0f);
			connectVisibality(0.0f);
			pageIndicator.setAlpha(1.0f);
		}
		setDataFromPosition(newPosition);
	}

	/**
	 * Alpha 1 shows the connect button. Any other value also sets it to GONE, so it takes no space
	 * and gets no taps.
	 */
	private void connectVisibality(float alpha) {
		if(alpha==1.0f){
			connect.setAlpha(alpha);
			connect.setVisibility(View.VISIBLE);
		}else{
			connect.setAlpha(alpha);
			connect.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Clamps the index to 0..maxPosition, then shows that page's title and text from the
	 * PageLoginAdapter. A title whose string is empty is hidden.
	 */
	private void setDataFromPosition(int newPosition) {
		if(newPosition<0){
			newPosition=0;
		}else if(newPosition>maxPosition){
			newPosition=maxPosition;
		}

		PageLoginAdapter.LoginData data = 
				((PageLoginAdapter)mPager.getAdapter()).getData(newPosition);
		if(TextUtils.isEmpty(getResources().getString(data.getResTextTitle()))){
			title.setVisibility(View.GONE);
		}else{
			title.setVisibility(View.VISIBLE);
			title.setText(data.getResTextTitle());
		}
		context.setText(data.getResTextContext());

	}

	private void visabilityDataChage(boolean toRight,
			boolean isAlreadyChange, float positionOffset) {
		if(isAlreadyChange){
			setMoreVisibality(positionOffset,toRight); 
		}else{
			setMoreHiden(positionOffset,toRight);
		}
	}
	/**
	 * Fades out the current text before halfway. Going forward, alpha is 1-2v, so 0.3 gives 0.4
	 * and 0.5 gives 0. Going back, it is 1-2(1-v). Edge controls fade too when the page shown sits
	 * next to an edge.
	 */
	private void setMoreHiden(float v, boolean toRight) {
		float newAlpha;
		if(toRight){
			newAlpha = 1-(1-v)*2 ;
		}else{
			newAlpha = 1-v*2;
		}
		title.setAlpha(newAlpha);	
		context.setAlpha(newAlpha);	
		if(toRight){
			if(newPosition==1){
				left.setAlpha(newAlpha);
			}
			if(newPosition==maxPosition){
				connect.setAlpha(newAlpha);
			}
		}else{	
			if(newPosition==maxPosition-1){
				right.setAlpha(newAlpha);
				left.setAlpha(newAlpha);
				pageIndicator.setAlpha(newAlpha);
			}
		}

	}
	/**
	 * Mirror of setMoreHiden for the page being entered past halfway. Going forward at v 0.7,
	 * alpha is 1-2(0.3) = 0.4, rising to 1 at v 1.
	 */
	private void setMoreVisibality(float v, boolean toRight) {
		float newAlpha ;
		if(toRight){
			newAlpha = 1-v*2;
		}else{
			newAlpha = 1-(1-v)*2;
		}
		title.setAlpha(newAlpha);	
		context.setAlpha(newAlpha);	
		if(toRight){
			if(newPosition==maxPosition-1){
				right.setAlpha(newAlpha);
				pageIndicator.setAlpha(newAlpha);
			}
		}else{
			if(newPosition==1){
				left.setAlpha(newAlpha);
			}
			if(newPosition==maxPosition){
				connect.setAlpha(newAlpha);
			}
		}
	}
	private ViewPager mPager;
	/**
	 * Call this after inflation, because it uses pageIndicator, and with a pager whose adapter is
	 * a PageLoginAdapter. Scroll callbacks drive the fade, and the idle state commits newPosition.
	 */
	public void setmPager(ViewPager mPager) {
		this.mPager = mPager;
		pageIndicator.setViewPager(mPager);
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPositon=position;
			}

			@Override
			public void onPageScrolled(int position,
					float positionOffset,
					int positionOffsetPixels) {
				changeData(position,positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					currentPositon=newPosition;
					checkRightVisibility();
					break;
				}
			}			
		});

		GestureDetectorCompat tapGestureDetector = new GestureDetectorCompat(getContext(),new TapGestureListener()); 

		pageIndicator.setonPageClickLisener(tapGestureDetector);
		maxPosition = mPager.getAdapter().getCount()-1;
		currentPositon = mPager.getCurrentItem();


	}
	@Override
	public void onClick(View v) {
		// Only fully opaque controls respond, so faded or hidden arrows and the connect button
		// ignore taps.
		if(v.getAlpha() == 1.0f){
			switch (v.getId()) {
			case R.id.leftArrow:
				mPager.setCurrentItem(currentPositon-1, true);
				break;
			case R.id.rightArrow:
				mPager.setCurrentItem(currentPositon+1);
				break;
				
			case R.id.connect:
				actionLisener.onlogin();
				break;
			}
		}
	}
	class TapGestureListener extends  GestureDetector.SimpleOnGestureListener {
		

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.d("page", "pager");
			// A single tap on the indicator only triggers login when the pager is on its last
			// page.
			if(mPager.getCurrentItem()==mPager.getAdapter().getCount()-1){
				actionLisener.onlogin();
			}
			return true;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches this layout does not consume are passed to the pager, so swiping over the
		// controls turns pages. With no pager or an empty adapter, the event is reported as
		// unhandled.
		boolean onTouchEvent = super.onTouchEvent(event);
		if(!onTouchEvent ){
			if(mPager!=null && mPager.getAdapter().getCount()!=0){
				mPager.onTouchEvent(event);
			}else{
				return false;
			}
		}
		return true;
	}
	public interface ActionLisener{
		public void onlogin();
	}
}
