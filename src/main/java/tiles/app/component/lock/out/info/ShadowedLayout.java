/*
 * Draws a rounded, softly shadowed panel behind the layout's children, in the color given to
 * setBackgroundColor. A size change rebuilds the bounds, four center-to-edge triangles and four
 * edge gradient paints from the new width and height. onDraw fills the bounds with the shadowed
 * paint before the layout's own drawing.
 */
package tiles.app.component.lock.out.info;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 *
 * Layout with drop shadow effect
 *
 */
public class ShadowedLayout extends RelativeLayout {

	private RectF bounds = new RectF();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint[] mShadowPaints = new Paint[4];
	private Point[] corners;
	private Path[] paths = new Path[4];
	int colorShadow = 0x50000000;
	int colorEnd = 0x00000000;
	int gradientDistanceH;
	int gradientDistanceW;

	public ShadowedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShadowedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShadowedLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public void setBackgroundColor(int color) {
		// The shadow has no offset, so it spreads evenly on all sides.
		int shadowRadius = 30;
		// Replacing the background with a transparent drawable keeps the fill to the rounded
		// rectangle while still giving the view a background, so onDraw runs.
		setBackgroundDrawable(new ColorDrawable(0));
		paint.setColor(color);
		paint.setShadowLayer(shadowRadius, 0.0f, 0.0f, 0x30000000);
		// Hardware-accelerated canvases on older platform versions ignore shadow layers on shapes,
		// so this view is drawn in software.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero size would give empty bounds and zero-width gradients, so the previous shapes are
		// kept.
		if (w == 0 || h == 0)
			return;
		// Each gradient band is one fortieth of the size; for example, w = 400 gives a 10-pixel
		// band.
		gradientDistanceH = h / 40;
		gradientDistanceW = w / 40;
		bounds = new RectF(0, 0, w, h);
		// Index 0 is the center, followed by the corners clockwise from top-left, as
		// calculateTriangel expects.
		corners = new Point[] { new Point(w / 2, h / 2), new Point(0, 0), new Point(w, 0), new Point(w, h),
				new Point(0, h) };
		createGradientRectengel(w, h);
		createPaintsGradient(w, h);
	}

	private void createPaintsGradient(int w, int h) {
		for (int i = 0; i < 4; i++)
			mShadowPaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The paints follow the triangle order top, right, bottom, left; CLAMP holds the end
		// colors beyond each band.
		mShadowPaints[0].setShader(new LinearGradient(0, 0, 0, gradientDistanceH, colorEnd, colorShadow,
				Shader.TileMode.CLAMP));
		mShadowPaints[1].setShader(new LinearGradient(w - gradientDistanceW, 0, w, 0, colorShadow, colorEnd,
				Shader.TileMode.CLAMP));
		mShadowPaints[2].setShader(new LinearGradient(0, h - gradientDistanceH, 0, h, colorShadow, colorEnd,
				Shader.TileMode.CLAMP));
		mShadowPaints[3].setShader(new LinearGradient(0, 0, gradientDistanceW, 0, colorEnd, colorShadow,
				Shader.TileMode.CLAMP));
	}

	private void createGradientRectengel(int w, int h) {
		for (int i = 0; i < 4; i++)
			calculateTriangel(i);
	}

	private void calculateTriangel(int i) {
		paths[i] = new Path();
		paths[i].moveTo(corners[0].x, corners[0].y);
		try {
			paths[i].lineTo(corners[i + 1].x, corners[i + 1].y);
			// For i = 3 the index 5 is past the end, so the catch closes the left triangle back at
			// the top-left corner.
			paths[i].lineTo(corners[i + 2].x, corners[i + 2].y);
		} catch (IndexOutOfBoundsException e) {
			paths[i].lineTo(corners[1].x, corners[1].y);
		}
		paths[i].close();
	}

	protected void onDraw(Canvas canvas) {
		int cornerRadius = 7;
		// Drawn before super.onDraw so the panel sits beneath the layout's content.
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
		super.onDraw(canvas);
	}
}
