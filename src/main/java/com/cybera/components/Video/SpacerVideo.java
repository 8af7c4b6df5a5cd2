/*
 * Draws a placeholder cell for the video grid: an outline of the content box with both diagonals,
 * in the primary colour at alpha 200 with a 3-pixel stroke, plus a drawable centred over it at its
 * natural size. All three constructors call init, so the paint is set up the same way however the
 * view is created. onMeasure uses a fixed 300-pixel side for any dimension measured as AT_MOST and
 * keeps the size from super otherwise.
 */
package com.cybera.components.Video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cybera.R;

public class SpacerVideo  extends View {

    /**
     * The outline, both diagonals and the bitmap all use this paint, so its alpha of 200 also
     * fades the bitmap.
     */
    private Paint mPaint = new Paint();

    public SpacerVideo(Context context) {
        super(context);
        init();
    }

    public SpacerVideo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpacerVideo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        int color = ContextCompat.getColor(this.getContext(), R.color.colorPrimary);
        mPaint.setColor(color);
        mPaint.setAlpha(200);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Respect AT_MOST value if that was what is called for by measureSpec
        int width;
        int height;

        int measureWidthMode  = MeasureSpec.getMode(widthMeasureSpec);
        int measureWidth      = MeasureSpec.getSize(widthMeasureSpec);

        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measureHeight     = MeasureSpec.getSize(heightMeasureSpec);

        // Example: width AT_MOST 500 and height EXACTLY 400 gives 300 by 400; the 300 is used as
        // is, without comparing it to the spec's size.
        if (measureWidthMode  == MeasureSpec.AT_MOST &&
                measureHeightMode == MeasureSpec.AT_MOST) {
            width  = 300;
            height = 300;
        }
        else if (measureWidthMode == MeasureSpec.AT_MOST) {
            width  = 300;
            height = measureHeight;
        }
        else if (measureHeightMode == MeasureSpec.AT_MOST) {
            width  = measureWidth;
            height = 300;
        }
        else {
            // Keep the dimensions measured by super
            return;
        }

        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft   = getPaddingLeft();
        int paddingRight  = getPaddingRight();
        int paddingTop    = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int contentWidth  = getWidth()  - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop  - paddingBottom;

        canvas.drawRect(paddingLeft, paddingTop,
                paddingLeft + contentWidth, paddingTop + contentHeight, mPaint);
        // Top-left to bottom-right diagonal; the next call draws bottom-left to top-right, and
        // together they form an X inside the outline.
        canvas.drawLine(paddingLeft, paddingTop,
                paddingLeft + contentWidth, paddingTop + contentHeight, mPaint);

        canvas.drawLine(paddingLeft, paddingTop + contentHeight,
                paddingLeft + contentWidth, paddingTop,  mPaint);


        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spacevideobg);

        // The source rect covers the whole bitmap and the destination rect below is the same size,
        // so the bitmap is drawn unscaled.
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Centred in the content box, e.g. content 180 and bitmap 100 put it 40 past the padding.
        // A larger bitmap overhangs both sides of the content box evenly.
        int left = paddingLeft + (contentWidth - bitmap.getWidth()) / 2;
        int top = paddingTop + (contentHeight - bitmap.getHeight()) / 2;

        Rect destRect = new Rect( left, top, left+ bitmap.getWidth(), top + bitmap.getHeight() );
        canvas.drawBitmap(bitmap,srcRect, destRect, mPaint);
    }

}
