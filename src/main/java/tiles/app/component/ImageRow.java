/*
 * Draws up to five image tiles in one view: a large square plus four small squares, with the large
 * one on the left or the right depending on orientation. Callers fill slots by position with
 * addBitmap and addString. onMeasure computes the tile rectangles and label anchors. onDraw paints
 * each slot that has a bitmap and draws its string over it. getTilePosition maps a touch point
 * back to a slot index.
 */
package tiles.app.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import tiles.app.R;

public class ImageRow extends View {
	
	/**
	 * Tile rectangles and label anchors for the five slots. onMeasure fills them, and onDraw and
	 * getTilePosition read them.
	 */
	private Rect[] drawableBounds = new Rect[5];
	private Rect[] textMargins = new Rect[5];
	public static final int ORIENTATION_LEFT =1;
	public static final int ORIENTATION_RIGHT =2;
	private int orientation = ORIENTATION_LEFT;
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private boolean isUsernameVisible = true;
	private int size;
	private Drawable[] drawables;
	private String[] strings;
	{
		// Runs for every constructor. The constructors without a size leave size at 0, so onDraw
		// and getTilePosition loop zero times.
		textPaint.setColor(Color.WHITE);
		for(int i=0;i<5;i++){
			
			drawableBounds[i] = new Rect();
			textMargins[i] = new Rect();
		}
	}
	private View.OnClickListener listeners;
	public ImageRow(Context context) {
		super(context);
	}
	/**
	 * size sets how many slots can hold content. Any orientation other than ORIENTATION_LEFT gets
	 * the right-hand layout.
	 */
	public ImageRow(Context context, int size,int imageRowOrientation) {
		super(context);
		this.size=size;
		orientation = imageRowOrientation;
		drawables = new Drawable[size];
		strings = new String[size];
	}

	public ImageRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ImageRow(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);	
	}
	/**
	 * Positions at or beyond size, and null bitmaps, are ignored. Otherwise the bitmap is wrapped
	 * and the view is redrawn.
	 */
	public void addBitmap(Bitmap bitmap,int position){
		if(position>=size || bitmap==null){
			return ;
		}
		drawables[position] = new BitmapDrawable(getResources(), bitmap);
		this.invalidate();
	}
	public void addString(String string,int position){
		if(position>=size || string==null){
			return ;
		}
		strings[position]=string;
		this.invalidate();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is half the width. With a width of 400, side is 100 and the view is 400 by 200:
		// one 200 by 200 square plus a 2 by 2 grid of 100 px squares.
		int width= MeasureSpec.getSize(widthMeasureSpec);
		int side = width/4;
		this.setMeasuredDimension(width, side*2);
		float textSize = getResources().getDimensionPixelSize(R.dimen.account_name_item_font_size);
		int margin= (int)getResources().getDimension(R.dimen.account_name_margin);
		Rect rectText = new Rect();
		textPaint.setTextSize(textSize);
		// Measures a sample string only to get a text height, used to place labels near the bottom
		// of each tile.
		textPaint.getTextBounds("TestString", 0, "TestString".length(), rectText);

		// Left layout with side 100: slot 0 is the large square at x 0 to 200. Slots 1 and 2 are
		// the top row at 200 to 300 and 300 to 400, and slots 3 and 4 are the row below them.
		if(orientation==ORIENTATION_LEFT){
			drawableBounds[0].left = 0;
			drawableBounds[0].right = side*2;
			drawableBounds[0].top = 0;
			drawableBounds[0].bottom = side*2;
			
			drawableBounds[1].left  = 
					drawableBounds[3].left= side*2;
			drawableBounds[1].right =
					drawableBounds[3].right= side*3;
			drawableBounds[2].left  = 
					drawableBounds[4].left= side*3;
			drawableBounds[2].right = 
					drawableBounds[4].right= side*4;
			drawableBounds[1].top =
					drawableBounds[2].top=0;
			drawableBounds[3].top =
					drawableBounds[4].top=side;
			drawableBounds[1].bottom =
					drawableBounds[2].bottom=side;
			drawableBounds[3].bottom =
					drawableBounds[4].bottom=side*2;			
		}else{
			// Right layout: slot 4 is the large square at x 200 to 400. Slots 0 and 1 form the top
			// row and slots 2 and 3 the bottom row of the left half.
			drawableBounds[4].left = side*2;
			drawableBounds[4].right = side*4;
			drawableBounds[4].top = 0;
			drawableBounds[4].bottom = side*2;
			
			drawableBounds[0].left  = 
					drawableBounds[2].left= 0;
			drawableBounds[0].right =
					drawableBounds[2].right= side;
			drawableBounds[1].left  = 
					drawableBounds[3].left= side;
			drawableBounds[1].right = 
					drawableBounds[3].right= side*2;
			drawableBounds[0].top =
					drawableBounds[1].top=0;
			drawableBounds[2].top =
					drawableBounds[3].top=side;
			drawableBounds[0].bottom =
					drawableBounds[1].bottom=side;
			drawableBounds[2].bottom =
					drawableBounds[3].bottom=side*2;
		}

		// A label starts margin px from the tile's left edge. Its y, used as the drawText
		// baseline, is the tile bottom minus the sample text height; a tile from 0 to 100 with 20
		// px text gives 80.
		for(int i = 0;i<5;i++){
			textMargins[i].left = drawableBounds[i].left + margin;
			textMargins[i].top = drawableBounds[i].top + drawableBounds[i].height()- rectText.height();
		}
	}
	/**
	 * Hides labels by painting them transparent rather than skipping them, and returns this for
	 * chaining.
	 */
	public ImageRow setUsernameVisible(boolean b) {
		isUsernameVisible = b;
		textPaint.setColor(b?Color.WHITE:Color.TRANSPARENT);
		this.invalidate();
		return this;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only slots that hold a bitmap are painted, each followed by its string at the
		// precomputed anchor.
		for(int i=0;i<size;i++){
			if(drawables[i] != null){
				drawables[i].setBounds(drawableBounds[i]);
				drawables[i].draw(canvas);
				canvas.drawText(strings[i], textMargins[i].left, textMargins[i].top, textPaint);
			}
		}
	}
	/**
	 * @return the position of the tile at x, y, or -1 where there is none
	 */
	public int getTilePosition(float x, float y){
		// Coordinates are truncated to int, and the first slot whose rectangle contains the point
		// wins. Before the first measure all rectangles are empty, so the result is -1.
		for(int i=0;i<size;i++){
			if(drawableBounds[i].contains((int) x, (int) y)){
				return i;
			}
		}
		return -1;
	}
	

}
