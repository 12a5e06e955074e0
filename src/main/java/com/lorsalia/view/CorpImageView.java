/*
 * Draws a crop frame over its image by covering the area outside a chosen rectangle with a
 * translucent dark paint and outlining the rectangle with a 2-pixel stroke. getBitmap cuts the
 * framed area out of a rendering of the whole view.
 */
package com.lorsalia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CorpImageView extends ImageView {

    private Paint mRectPaint = new Paint();
    private Paint mWhitePaint = new Paint();

    /**
     * Built during field initialization, before layout, so width and height are still 0 and the
     * rectangle starts empty at the origin until setRect is called.
     */
    private Rect mIconRect = new Rect(0, 0, getWidth(), getHeight());

    public CorpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mRectPaint.setColor(0x8c000000);
        this.mWhitePaint.setColor(0xffb3b9cb);
        this.mWhitePaint.setStyle(Paint.Style.STROKE);
        this.mWhitePaint.setStrokeWidth(2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Four bands above, below, left and right of the rectangle cover everything outside it
        // without overlapping.
        canvas.drawRect(0, 0, this.getWidth(), mIconRect.top, mRectPaint);
        canvas.drawRect(0, this.mIconRect.bottom, this.getWidth(), this.getHeight(), this.mRectPaint);
        canvas.drawRect(0, mIconRect.top, this.mIconRect.left, this.mIconRect.bottom, this.mRectPaint);
        canvas.drawRect(this.mIconRect.right, this.mIconRect.top, this.getWidth(), this.mIconRect.bottom, this.mRectPaint);
        canvas.drawRect(this.mIconRect, this.mWhitePaint);
    }

    /**
     * The Rect is stored, not copied, so later changes to it show on the next draw; neither
     * setRect triggers a redraw itself.
     */
    public void setRect(Rect rect) {
        this.mIconRect = rect;
    }

    public void setRect(int left, int top, int right, int bottom) {
        this.mIconRect = new Rect(left, top, right, bottom);
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        // A rectangle narrower or shorter than 5 pixels returns null.
        if (this.mIconRect.width() >= 5 && this.mIconRect.height() >= 5) {
            Bitmap snapshot = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(snapshot);
            canvas.drawColor(Color.BLACK);
            // draw runs onDraw, so the mask and outline are rendered into snapshot. RGB_565 has no
            // alpha, which is why the background is filled black first.
            this.draw(canvas);

            // The crop is inset 2 pixels on each side to leave out the outline; for a rectangle
            // (10, 10, 110, 60) it starts at (12, 12) and is 96 by 46.
            bitmap = Bitmap.createBitmap(snapshot, this.mIconRect.left + 2,
                    this.mIconRect.top + 2, this.mIconRect.width() - 4, this.mIconRect.height() - 4);
            snapshot.recycle();
        }

        return bitmap;
    }
}
