/*
 * Draws a grey ring and, over it, an arc in the chosen colour that starts at the top and runs
 * clockwise for the share of the goal reached, capped at a full turn, with the icon in the middle.
 * Each setter stores its value and asks for a redraw, so the setters can be called in any order.
 */
package cn.selnorex.l11.UI.showView.datachart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small ring showing the current value against the goal, with the page icon in the middle.
 */
public class CircleSmallView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectF = new RectF();
    private Drawable icon;
    private int drawColor = Color.GRAY;
    private int curVal;
    private float goalVal;

    public CircleSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setIcon(int resId) {
        icon = getResources().getDrawable(resId);
        invalidate();
    }

    public void setDrawColor(int color) {
        drawColor = color;
        invalidate();
    }

    public void setCurVal(int curVal) {
        this.curVal = curVal;
        invalidate();
    }

    public void setGoalVal(float goalVal) {
        this.goalVal = goalVal;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the shorter side and the oval is inset by one full stroke on
        // each side; size 200 gives a 20 px stroke on the oval from 20 to 180.
        float stroke = size / 10;
        paint.setStrokeWidth(stroke);
        rectF.set(stroke, stroke, size - stroke, size - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(rectF, 0, 360, false, paint);
        // With no goal set only the grey ring is drawn.
        if (goalVal > 0) {
            paint.setColor(drawColor);
            // Example: curVal 6000 against goalVal 8000 sweeps 270 degrees from -90, the top; 9000
            // against 8000 is capped at 360.
            canvas.drawArc(rectF, -90, 360 * Math.min(curVal / goalVal, 1f), false, paint);
        }
        if (icon != null) {
            // The icon fills the middle half of the square; for size 200 its bounds run from 50 to
            // 150.
            int half = (int) (size / 4);
            int center = (int) (size / 2);
            icon.setBounds(center - half, center - half, center + half, center + half);
            icon.draw(canvas);
        }
    }
}
