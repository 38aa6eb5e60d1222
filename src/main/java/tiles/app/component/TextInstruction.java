/*
 * A TextView that paints a rounded bubble behind its text, with a border in a second colour, plus
 * triangular pointers aimed at the views given to setTopList and setBottomList. init reads sizes
 * and colours from resources, and onSizeChanged derives the fill and border rectangles from the
 * view size. A global layout listener rebuilds the triangles from the anchored views' window x
 * positions after every layout pass. onDraw paints border shapes, then fill shapes, then the text.
 */
package tiles.app.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tiles.app.R;

public class TextInstruction extends TextView {

    private static String TAG = TextInstruction.class.getSimpleName();

    int mPadding;

    int mBase;

    int mStride;

    private RectF mRect = new RectF();
    private RectF mRectStride = new RectF();

    private Path[] mTriangle = new Path[0];
    private Path[] mTriangleStride = new Path[0];

    private Paint mPaint;
    private Paint mPaintStride;


    List<View> mTopList;
    List<View> mBottomList;
    int mTopBounds;
    int mBottomBounds;

    public TextInstruction(Context context) {
        super(context);
        init();
    }

    public TextInstruction(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextInstruction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextInstruction(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mPaintStride = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        mPadding = (int) getResources().getDimension(R.dimen.instraction_padding);
        mBase = (int) getResources().getDimension(R.dimen.instraction_triangle_base);
        mStride = (int) getResources().getDimension(R.dimen.instraction_stride);
        mPaint.setColor(getResources().getColor(R.color.instraction));
        mPaintStride.setColor(getResources().getColor(R.color.instraction_stride));

        mTopList = new ArrayList<>();
        mBottomList = new ArrayList<>();

        // Fires after each layout pass, so pointers follow anchors that move; a list set later
        // only shows after the next layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initTriangles();
            }
        });
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height keeps the previous rectangles.
        if (w != 0 && h != 0) {
            mTopBounds = mPadding;
            mBottomBounds = h - mPadding;
            // The fill is inset by mStride sideways and the border extends mStride past it
            // vertically, leaving a ring mStride wide: with w=200, h=100, padding 10, stride 2,
            // fill is (2,10,198,90) and border is (0,8,200,92).
            mRect = new RectF(mStride, mTopBounds, w - mStride, mBottomBounds);
            mRectStride = new RectF(0, mTopBounds - mStride, w, mBottomBounds + mStride);
        }
    }

    // Builds one pointer triangle (plus its outline) for every anchored view, top ones first.
    private void initTriangles() {
        mTriangleStride = new Path[mTopList.size() + mBottomList.size()];
        mTriangle = new Path[mTopList.size() + mBottomList.size()];
        // i is kept after the first loop so bottom triangles land after the top ones, at index
        // i+j.
        int i = 0, j = 0;
        for (; i < mTopList.size(); i++) {
            int[] cord = new int[2];
            mTopList.get(i).getLocationInWindow(cord);
            // Apex sits at the anchor's window x on the top edge (y 0), and the base of width
            // mBase lies on the bubble's top edge.
            mTriangle[i] = initTriangle(cord[0], 0, mBase / 2, mTopBounds);
            // Same apex, with a base 2*mStride wider, so the border colour shows around the fill
            // triangle.
            mTriangleStride[i] = initTriangle(cord[0], 0, mBase / 2 + mStride, mTopBounds);
        }
        for (; j < mBottomList.size(); j++) {
            int[] cord = new int[2];
            mBottomList.get(j).getLocationInWindow(cord);
            // The apex y, mBottomBounds + mPadding, equals the view height, so these point down
            // from the bubble's bottom edge.
            mTriangle[i+j] = initTriangle(cord[0], mBottomBounds + mPadding, mBase / 2, mBottomBounds);
            mTriangleStride[i+j] = initTriangle(cord[0], mBottomBounds + mPadding, mBase / 2 + mStride, mBottomBounds);
        }
    }

    private Path initTriangle(int cordApexX, int cordApexY, int halfBase, int side) {
        Path paths = new Path();
        paths.moveTo(cordApexX,cordApexY);
        paths.lineTo(cordApexX - halfBase, side);
        paths.lineTo(cordApexX + halfBase, side);
        paths.close();
        return paths;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Text padding matches the fill inset, so the text stays inside the fill rectangle.
        setPadding(mStride,mPadding, mStride, mPadding);
    }

    public void setTopList(List<View> topList) {
        // Replaces the list by reference; pointers are rebuilt only on the next global layout.
        mTopList = topList;
    }

    public void setBottomList(List<View> bottomList) {
        mBottomList = bottomList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is drawn first so the fill covers its centre, and super.onDraw runs last so
        // the text lies on top.
        canvas.drawRoundRect(mRectStride,7,7, mPaintStride);
        canvas.drawRoundRect(mRect,7,7, mPaint);
        for (int i=0; i<mTriangle.length;i++) {
            if (mTriangle[i]!=null && mTriangleStride[i] != null) {
                canvas.drawPath(mTriangleStride[i], mPaintStride);
                canvas.drawPath(mTriangle[i], mPaint);
            }
        }
        super.onDraw(canvas);
    }
}
