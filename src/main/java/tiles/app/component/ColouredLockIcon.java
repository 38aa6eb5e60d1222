/*
 * Draws a filled circle behind the ImageView's own image, centred in the view and as wide as its
 * smaller side. The colour defaults to dark grey and is changed through setColour. onSizeChanged
 * works out the centre and radius that onDraw reads, so drawing relies on a size change having run
 * first; it also sets up an oval drawable with a radial gradient across the whole view.
 */
package tiles.app.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColouredLockIcon extends ImageView {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private Paint mShadow1Paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private Paint mShadow2Paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private float radius;
	private Point center;
	private PaintDrawable mShadow = new PaintDrawable();
	private float shadow = 7;
	
	public ColouredLockIcon(Context context) {
		super(context);
		mShadow1Paint.setColor(0x10000000);
		mShadow2Paint.setColor(0x20000000);
		mPaint.setColor(0xff444444);
	}

	public ColouredLockIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadow1Paint.setColor(0x10000000);
		mShadow2Paint.setColor(0x20000000);
		mPaint.setColor(0xff444444);
	}

	public ColouredLockIcon(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mShadow1Paint.setColor(0x10000000);
		mShadow2Paint.setColor(0x20000000);
		mPaint.setColor(0xff444444);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Integer division happens before the float store, so a 101 by 80 view gives radius 40,
		// half of the smaller side.
		this.radius = (Math.min(w, h))/2;
		this.center = new Point(w/2, h/2);
		this.shadow = radius/6;
		this.shadow = 0;
		
		ShapeDrawable.ShaderFactory sf= new ShapeDrawable.ShaderFactory() {  
            @Override  
            public Shader resize(int width, int height) {  
            	  int[] colors = new int[] {
            	            0xFF000000, 0xFF000000, 0x00000000
            	    };
            	    
                 // The gradient runs from opaque black at the centre to transparent at the radius,
                 // with the three colours spread evenly because no positions are given.
                 RadialGradient radialGradient = new RadialGradient(center.x, center.y,
                         radius, colors, null, Shader.TileMode.CLAMP);
            	
            	 return radialGradient;  
            }  
         };  
		
		mShadow.setShape(new OvalShape());
		mShadow.setShaderFactory(sf);
		mShadow.setBounds(0, 0, w, h);
	}

	public void setColour(int colour) {
		// The top byte is forced to ff, so any alpha in the argument is dropped: 0x00ff0000
		// becomes opaque red 0xffff0000.
		mPaint.setColor(0xff000000
				| (colour));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is drawn only while the view is fully opaque, and super.onDraw then paints
		// the image on top of it.
		if (getAlpha() == 1.0f) {
			mPaint.setAlpha((int) (getAlpha() * 255));
			canvas.drawCircle(center.x, center.y, radius - shadow, mPaint);
		}
		super.onDraw(canvas);
	}
}
