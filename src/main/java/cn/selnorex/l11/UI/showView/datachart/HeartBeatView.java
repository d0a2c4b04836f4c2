/*
 * setHeartRateDatas keeps the map and a sorted copy of its keys: the sorted list drives both the
 * line, drawn left to right, and the tap search, while the map supplies the values. Each new data
 * set clears the selection, and a tap redraws with the chosen point enlarged before the listener
 * hears its value.
 */
package cn.selnorex.l11.UI.showView.datachart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One day of values keyed by minute of the day (0..1439), drawn as joined points over a 24 hour
 * axis. Tapping picks the nearest point, marks it and reports its value.
 */
public class HeartBeatView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Keys are minutes of the day and values the readings; insertion order does not matter because
     * drawing follows the sorted minutes.
     */
    private LinkedHashMap<Integer, Integer> heartRateDatas = new LinkedHashMap<>();
    private List<Integer> minutes = new ArrayList<>();
    /**
     * -1 means nothing is selected, since no minute of the day has that value.
     */
    private int selectedMinute = -1;
    private HeartBeatViewSelectPointListener selectPointListener;

    public interface HeartBeatViewSelectPointListener {
        void onPointSelected(int culValue);
    }

    public HeartBeatView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSelectPointListener(HeartBeatViewSelectPointListener selectPointListener) {
        this.selectPointListener = selectPointListener;
    }

    public void setHeartRateDatas(LinkedHashMap<Integer, Integer> heartRateDatas) {
        // The map is kept as given; minutes is built only here, so keys added to the map later are
        // not drawn until this is called again.
        this.heartRateDatas = heartRateDatas;
        minutes = new ArrayList<>(heartRateDatas.keySet());
        Collections.sort(minutes);
        selectedMinute = -1;
        invalidate();
    }

    public LinkedHashMap<Integer, Integer> getHeartRateDatas() {
        return heartRateDatas;
    }

    private float getX(int minute) {
        // 1440 minutes span the whole width; minute 720 on a 360 px view lands at x 180.
        return getWidth() * minute / 1440f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only lifting the finger selects a point; returning true for every event keeps the whole
        // gesture coming here up to ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP && !minutes.isEmpty()) {
            int nearest = minutes.get(0);
            for (int minute : minutes) {
                // Strict less-than keeps the earlier minute when two points are equally near.
                if (Math.abs(getX(minute) - event.getX()) < Math.abs(getX(nearest) - event.getX())) {
                    nearest = minute;
                }
            }
            selectedMinute = nearest;
            invalidate();
            if (selectPointListener != null) {
                // The listener receives the reading, not the minute.
                selectPointListener.onPointSelected(heartRateDatas.get(nearest));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = Math.min(getHeight() / 16f, getWidth() / 20f);
        paint.setTextSize(textSize);
        float bottom = getHeight() - textSize * 1.5f;
        paint.setColor(Color.DKGRAY);
        // Hour labels at 0, 6, 12, 18 and 24; each x is clamped 1.5 text sizes in from either edge
        // so the first and last labels are not cut off.
        for (int hour = 0; hour <= 24; hour += 6) {
            canvas.drawText(hour + ":00", Math.min(Math.max(getX(hour * 60), textSize * 1.5f), getWidth() - textSize * 1.5f), getHeight() - textSize / 3, paint);
        }
        // With no data only the hour labels are drawn.
        if (minutes.isEmpty()) {
            return;
        }
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int value : heartRateDatas.values()) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        // The spread of readings is widened by a fifth, and is 1.2 when all readings are equal.
        float range = Math.max(max - min, 1) * 1.2f;
        float top = textSize;
        float lastX = 0, lastY = 0;
        paint.setColor(Color.parseColor("#E60012"));
        paint.setStrokeWidth(2);
        for (int i = 0; i < minutes.size(); i++) {
            int minute = minutes.get(i);
            float x = getX(minute);
            // Each point is raised by range/12, so the lowest reading sits a little above the
            // bottom and the highest below the top. Readings 60 to 100 give range 48: 60 plots
            // 4/48 of the height up, 100 plots 44/48.
            float y = bottom - (heartRateDatas.get(minute) - min + range / 12) / range * (bottom - top);
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            // The selected point has radius 8, every other point radius 3.
            canvas.drawCircle(x, y, minute == selectedMinute ? 8 : 3, paint);
            lastX = x;
            lastY = y;
        }
    }
}
