/*
 * Holds parallel arrays set together by setBarDatas and draws them on each onDraw: bar i uses
 * labels[i], and part j of any bar uses colors[j], wrapping round when there are more parts than
 * colours.
 */
package cn.selnorex.l11.UI.showView.datachart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Bars scaled to the highest one. Each bar may stack several parts (sleep: deep, light, awake),
 * drawn bottom up in the given colours, with a label under every bar (every fifth past 12 bars).
 */
public class BarChartView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[][] barValues = new float[0][];
    private String[] labels = new String[0];
    private int[] colors = {Color.GRAY};

    public BarChartView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBarDatas(float[][] barValues, String[] labels, int... colors) {
        // The arrays are kept as given, not copied; labels needs an entry for every bar.
        this.barValues = barValues;
        this.labels = labels;
        this.colors = colors;
        invalidate();
    }

    public float[][] getBarValues() {
        return barValues;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = barValues.length;
        if (count == 0) {
            return;
        }
        // Text size is the smaller of a 16th of the height and a 20th of the width; a 320 by 200
        // px view gives 12.5.
        float textSize = Math.min(getHeight() / 16f, getWidth() / 20f);
        paint.setTextSize(textSize);
        float max = 0;
        // The scale is the tallest stacked total, not the tallest single part.
        for (float[] bar : barValues) {
            float sum = 0;
            for (float v : bar) {
                sum += v;
            }
            max = Math.max(max, sum);
        }
        // Each bar takes the middle three fifths of its slot; 7 bars over 700 px give slots of 100
        // and bar i from x 100i+20 to 100i+80.
        float slot = getWidth() / (float) count;
        float bottom = getHeight() - textSize * 1.5f;
        for (int i = 0; i < count; i++) {
            float left = slot * i + slot / 5;
            float y = bottom;
            // When every part is zero, max stays 0 and no part is drawn, so only the labels
            // appear.
            for (int j = 0; j < barValues[i].length && max > 0; j++) {
                // The tallest bar reaches one text height below the top, between the label area
                // and the top edge.
                float h = barValues[i][j] / max * (bottom - textSize);
                paint.setColor(colors[j % colors.length]);
                canvas.drawRect(left, y - h, left + slot * 3 / 5, y, paint);
                y -= h;
            }
            // Past 12 bars only indexes 0, 5, 10 and so on get labels; 24 hourly bars are labelled
            // at 0, 5, 10, 15 and 20.
            if (count <= 12 || i % 5 == 0) {
                // The colour is set again for every label because the parts loop changed it.
                paint.setColor(Color.DKGRAY);
                canvas.drawText(labels[i], slot * i + slot / 2, getHeight() - textSize / 3, paint);
            }
        }
    }
}
