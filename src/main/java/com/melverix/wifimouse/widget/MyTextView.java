/*
 * Draws one line of text centred in the view with an underline below it. onMeasure sizes the view
 * from the text bounds and stores the measured size for onDraw. drawText computes the baseline and
 * keeps it in mTextBaselineY and fm, which drawTextUnderLine then reads, so the text must be drawn
 * before the line. setText must be called before the first measure, because both measuring and
 * drawing read mTextContent.
 */
package com.melverix.wifimouse.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melverix.wifimouse.util.DisplayUtil;

public class MyTextView extends View {
    private Context mContext;
    private Paint mPaint;
    private Rect mBound;

    /**
     * Both colours start at 0, which is fully transparent, until setTextColor and
     * setTextUnderLineColor are called.
     */
    private int mTextColor;
    private int mUnderLineColor;
    private int mViewWidth;
    private int mViewHeight;
    private String mTextContent;
    private float mTextBaselineY;
    /**
     * Size in sp, converted to pixels when the paint is set up.
     */
    private final int TEXT_SIZE = 17;
    private Paint.FontMetrics fm;

    public MyTextView(Context context) {
        this(context, null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(DisplayUtil.spToPx(mContext, TEXT_SIZE));
        mBound = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
        drawTextUnderLine(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = 0;
        int mHeight = 0;

        //解算View寬度
        int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int mWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        // A null mTextContent throws here, so setText has to come before layout.
        mPaint.getTextBounds(mTextContent, 0, mTextContent.length(), mBound);
        // In UNSPECIFIED mode the width stays 0. In EXACTLY mode the given size is kept, padding
        // included.
        switch (mWidthMode) {
            case MeasureSpec.AT_MOST:
                mWidth = getPaddingLeft() + getPaddingRight() + mBound.width();
                break;
            case MeasureSpec.EXACTLY:
                mWidth = mWidthSize;
                break;
        }

        //解算View高度
        int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int mHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (mHeightMode) {
            case MeasureSpec.AT_MOST:
                // The wrap-content height is padding plus the text's bound height.
                mHeight = getPaddingTop() + getPaddingBottom() + mBound.height();
                break;
            case MeasureSpec.EXACTLY:
                mHeight = mHeightSize;
                break;
        }

        // Kept for onDraw, which centres the text from these values.
        mViewWidth = mWidth;
        mViewHeight = mHeight;
        setMeasuredDimension(mWidth, mHeight);
    }

    public void setText(String text) {
        // A null text throws on trim(). Surrounding spaces are removed before measuring and
        // drawing.
        mTextContent = text.trim();
        invalidate();
    }
    

    private void drawText(Canvas canvas){
        // The paint is shared with the underline, so its colour is set again on each draw.
        mPaint.setColor(mTextColor);
        fm = mPaint.getFontMetrics();
        float top = fm.descent - fm.ascent;
        // Centres the glyph box vertically. Example: a height of 100, an ascent of -40 and a
        // descent of 10 give top 50 and a baseline of 50 - 10 + 25 = 65.
        float baseline = mViewHeight / 2 - fm.descent + top / 2;
        mTextBaselineY = baseline;
        canvas.drawText(mTextContent, mViewWidth / 2.0f, baseline, mPaint);
    }

    private void drawTextUnderLine(Canvas canvas){
        mPaint.setColor(mUnderLineColor);
        mPaint.setStrokeWidth(DisplayUtil.dpToPx(mContext, 2));
        float underLineLen = mPaint.measureText(mTextContent, 0, mTextContent.length());
        // The line sits half a descent below the baseline, plus one dp below that.
        float baseline = mTextBaselineY + fm.descent / 2;

        float pad = DisplayUtil.dpToPx(mContext, 1);
        float y1 = baseline + pad;
        // The line starts at the left padding and is as long as the measured text width.
        canvas.drawLine(getPaddingLeft(), y1, getPaddingLeft() + underLineLen, y1, mPaint);
    }

    /**
     * Neither setter invalidates the view, so a new colour appears only at the next draw.
     */
    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextUnderLineColor(int color) {
        mUnderLineColor = color;
    }
}
