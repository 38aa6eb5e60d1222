/*
 * Draws an instruction callout: a single-line white caption inside a rounded box with a border
 * band, plus triangular pointers running from the box edges toward the horizontal positions of
 * anchor views. Inflation adds the caption and sets the frame padding. The first global layout in
 * which the caption is visible and has positive bounds measures the caption, widens the box over
 * the top anchors, builds the rectangles and pointer paths, then unregisters itself. onDraw only
 * paints the shapes computed then, so the anchor lists must be set before that layout pass; later
 * changes to them are not picked up.
 */
package tiles.app.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tiles.app.R;

public class TextInstructionFrame extends RelativeLayout {

    private static String TAG = "TextInstruction";

    /**
     * Vertical frame padding, and also how far the tip of each outer bottom pointer sits below the
     * box, leaving room for the triangles.
     */
    int mPadding;

    int mBase;

    /**
     * Width of the border band: the outer rectangle and outer triangles reach this far past the
     * inner ones. It is also the horizontal frame padding.
     */
    int mStride;

    private RectF mRect = new RectF();
    private RectF mRectStride = new RectF();

    /**
     * Empty until layout, so onDraw paints no pointers before then; entries for top anchors come
     * first, then those for bottom anchors.
     */
    private Path[] mTriangle = new Path[0];
    private Path[] mTriangleStride = new Path[0];

    private Paint mPaint;
    private Paint mPaintStride;


    /**
     * Views whose window x coordinate places a pointer above (top list) or below (bottom list) the
     * box.
     */
    List<View> mTopList;
    List<View> mBottomList;
    int mTopBounds;
    int mBottomBounds;
    int mLeftBounds;
    int mRightBounds;

    private TextView mTextView;
    private String mText;
    private float mTextSize;
    int mPaddingText;
    private int newLeft = 0;

    public TextInstructionFrame(Context context) {
        super(context);
        init();
    }

    public TextInstructionFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextInstructionFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextInstructionFrame(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        init();
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextInstructionFrame);
        // Indices follow the attribute order of the TextInstructionFrame styleable; the text size
        // defaults to 8 pixels when unset.
        mText = a.getString(0);
        mTextSize = a.getDimension(1, 8);
        a.recycle();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mPaintStride = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        mPadding = (int) getResources().getDimension(R.dimen.instraction_padding);
        mBase = (int) getResources().getDimension(R.dimen.instraction_triangle_base);
        mStride = (int) getResources().getDimension(R.dimen.instraction_stride);
        mPaddingText = (int) getResources().getDimension(R.dimen.instraction_text_padding);
        mPaint.setColor(getResources().getColor(R.color.instraction));
        mPaintStride.setColor(getResources().getColor(R.color.instraction_stride));

        mTopList = new ArrayList<>();
        mBottomList = new ArrayList<>();

        // Once the text view has been laid out, size the frame around it and stop listening.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // mTextView is created only in onFinishInflate, so a frame built in code without
                // inflation never passes this check.
                if (mTextView != null && mTextView.getVisibility() == VISIBLE) {
                    calculateRectengelOffset();

                    // Zero bounds mean the caption has not been laid out yet; the listener stays
                    // registered and tries again on the next layout pass.
                    if (mRightBounds > 0 && mBottomBounds > 0) {
                        mRect = new RectF(mLeftBounds, mTopBounds, mRightBounds, mBottomBounds);
                        mRectStride = new RectF(mLeftBounds - mStride, mTopBounds - mStride, mRightBounds + mStride, mBottomBounds + mStride);
                        Log.d(TAG, "mRect id=" + getId() + " l " + mLeftBounds + " r " + mRightBounds + " t " + mTopBounds + " b " + mBottomBounds );
                        initTriangles();

                        // Stretches the caption to the outer box width plus one pixel and centres
                        // its text, so it sits centred across the widened bounds.
                        mTextView.setWidth((int) ((mRectStride.right - mRectStride.left) + 1));
                        mTextView.setGravity(Gravity.CENTER);
                        // Here this refers to the anonymous listener, so the sizing work runs only
                        // once.
                        removeOnLayoutChangeListener(this);
                    }
                }
            }
        });

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void removeOnLayoutChangeListener(ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        // removeOnGlobalLayoutListener exists only from API 16, so older releases use the
        // deprecated name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        } else {
            getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }

    }

    // Widens the text bounds so that every top anchor lies within the rectangle.
    private void calculateRectengelOffset() {
        // Sentinels: with an empty top list, minX stays 10000 and maxX stays -1, so the caption
        // bounds are normally left unchanged.
        int minX = 10000, maxX = -1;
        for (View v : mTopList) {
            int[] cord = new int[2];
            v.getLocationInWindow(cord);
            if (minX > cord[0]) {
                minX = cord[0];
            }
            if (maxX < cord[0]) {
                maxX = cord[0];
            }
        }
        mLeftBounds = mTextView.getLeft();
        mRightBounds = mTextView.getRight();
        // Example: caption left 50, anchor at x 30 and mBase 20 give a left bound of 30 - 7 - 20 =
        // 3; the 7 matches the corner radius used in onDraw.
        if (mLeftBounds > minX)
            mLeftBounds = minX - 7 - mBase;
        if (mRightBounds < maxX)
            mRightBounds = maxX + 7 + mBase;
        // Only the horizontal bounds are widened; bottom anchors never change the box.
        mTopBounds = mTextView.getTop();
        mBottomBounds = mTextView.getBottom();

    }

    private void addText() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mTextView = new TextView(getContext());
        mTextView.setText(mText);
        if (mTextSize > 0) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
        mTextView.setTextColor(Color.WHITE);
        mTextView.setPadding(mPaddingText, mPaddingText, mPaddingText, mPaddingText);
        mTextView.setSingleLine();
        mTextView.setLayoutParams(layoutParams);
        addView(mTextView);
    }

    private void initTriangles() {
        mTriangleStride = new Path[mTopList.size() + mBottomList.size()];
        mTriangle = new Path[mTopList.size() + mBottomList.size()];
        int i = 0, j = 0;
        // Top pointers: the inner apex sits mStride below the frame top and the outer apex at y 0,
        // both with their base on the box top edge, so the outer triangle shows as a border around
        // the inner one.
        for (; i < mTopList.size(); i++) {
            int[] cord = new int[2];
            mTopList.get(i).getLocationInWindow(cord);
            mTriangle[i] = initTriangle(cord[0], 0 + mStride, mBase / 2, mTopBounds);
            mTriangleStride[i] = initTriangle(cord[0], 0, mBase / 2 + mStride, mTopBounds);
        }
        for (; j < mBottomList.size(); j++) {
            int[] cord = new int[2];
            mBottomList.get(j).getLocationInWindow(cord);
            // i equals the top list size here, so bottom pointers follow the top ones. Example:
            // bottom 100, mPadding 20 and mStride 3 put the inner apex at 117 and the outer one at
            // 120, pointing down from the box.
            mTriangle[i + j] = initTriangle(cord[0], mBottomBounds + mPadding - mStride, mBase / 2, mBottomBounds);
            mTriangleStride[i + j] = initTriangle(cord[0], mBottomBounds + mPadding, mBase / 2 + mStride, mBottomBounds);
        }
    }

    /**
     * Builds a closed isosceles triangle with its apex at (cordApexX, cordApexY) and a base 2 *
     * halfBase wide lying on y = side.
     */
    private Path initTriangle(int cordApexX, int cordApexY, int halfBase, int side) {
        Path paths = new Path();
        paths.moveTo(cordApexX, cordApexY);
        paths.lineTo(cordApexX - halfBase, side);
        paths.lineTo(cordApexX + halfBase, side);
        paths.close();
        return paths;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Horizontal padding of mStride keeps the border band inside the frame; vertical padding
        // of mPadding leaves room for pointers above and below the caption.
        setPadding(mStride, mPadding, mStride, mPadding);
        // A ViewGroup skips onDraw by default; this turns it on.
        setWillNotDraw(false);
        addText();
    }


    public void setTopList(List<View> topList) {
        mTopList = topList;
    }

    public void setBottomList(List<View> bottomList) {
        mBottomList = bottomList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Outer shapes are drawn first with the border paint, so the inner shapes cover all of
        // them but a band mStride wide.
        canvas.drawRoundRect(mRectStride, 7, 7, mPaintStride);
        canvas.drawRoundRect(mRect, 7, 7, mPaint);
        for (int i = 0; i < mTriangle.length; i++) {
            if (mTriangle[i] != null && mTriangleStride[i] != null) {
                canvas.drawPath(mTriangleStride[i], mPaintStride);
                canvas.drawPath(mTriangle[i], mPaint);
            }
        }
        super.onDraw(canvas);
    }
}
