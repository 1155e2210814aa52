/*
 * An ImageView that can draw a filled red dot on top of its normal image. showRedPoint records a
 * corner and asks for a redraw, and cleanRedPoint hides the dot. draw places the dot's centre
 * using the view width, its padding and the offsets fixed in the constructor.
 */
package com.welvilin.sdk.newapi.floatmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.welvilin.sdk.newapi.utils.UIUtils;

public class TcRedPointImageView extends ImageView{

    private Paint mPaint;
    private float radius;
    private float xPadding;
    private float yPadding;
    int position = 0;

    private int paddingRight;
    private int paddingTop;

    private boolean isShowRedPoint = false;

    public TcRedPointImageView(Context context) {
        super(context);
        radius = UIUtils.dip2px(context,4);
        xPadding = UIUtils.dip2px(context,5);
        yPadding = UIUtils.dip2px(context,7);

        init();
    }

    private void init() {

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffff4444);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (isShowRedPoint) {
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();

            float x,y;

            // Position 0 puts the dot near the top-right corner, any other value near the
            // top-left. Padding is halved with integer division: width 100, radius 8, paddingRight
            // 10 and xPadding 10 give x = 100 - 8 - 5 - 10 = 77.
            if (position == 0) {
                x = getWidth() - radius - ( paddingRight / 2 ) - xPadding;
                y = radius + (paddingTop / 2) + yPadding;
            } else {
                x = xPadding + radius;
                y = radius + (paddingTop / 2) + yPadding;
            }
            canvas.drawCircle(x, y, radius, mPaint);
        }
    }


    public void cleanRedPoint() {
        isShowRedPoint = false;
        invalidate();
    }

    public void showRedPoint(int position) {
        cleanRedPoint();
        this.position = position;
        isShowRedPoint = true;
        invalidate();
    }
}
