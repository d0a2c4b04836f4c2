/*
 * Draws up to five horizontal bars, one per row, each with a round avatar at the left and its
 * number after the bar end. setLineRankDatas copies at most the first five entries and redraws;
 * onDraw scales every bar against the largest value so the biggest one fills the room left between
 * the icon and the number text. Avatars come only from the image cache at draw time, so an icon
 * cached later shows only after the next redraw.
 */
package cn.selnorex.l11.UI.show;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.selnorex.l11.R;
import cn.selnorex.l11.utils.ImageLoaderUtil;

/**
 * 好友步数排行: 最多 5 条横条，长度按数值缩放，左边头像，本人高亮
 */
public class LineRankView extends View {
    /**
     * Rows are always a fifth of the height, so fewer entries leave empty space at the bottom
     * instead of growing taller.
     */
    private static final int MAX_COUNT = 5;

    private final List<LineRankData> lineRankDatas = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineRankView(Context context) {
        this(context, null);
    }

    public LineRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        textPaint.setColor(getResources().getColor(R.color.core_text));
    }

    /**
     * The entries are copied into the view's own list, so later adds or removes in the caller's
     * list do not show here; null or an empty list clears the view.
     */
    public void setLineRankDatas(List<LineRankData> datas) {
        lineRankDatas.clear();
        if (datas != null) {
            lineRankDatas.addAll(datas.subList(0, Math.min(MAX_COUNT, datas.size())));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data or no width yet there is nothing to scale the bars to.
        if (lineRankDatas.isEmpty() || getWidth() == 0) {
            return;
        }
        // Starting at 1 keeps the division below from being by zero when every value is 0.
        int max = 1;
        for (LineRankData data : lineRankDatas) {
            max = Math.max(max, data.getValue());
        }
        // Example: a height of 500 gives rows of 100, an icon of radius 40 centred at x 50, bars
        // starting at x 110 and text size 50.
        float rowHeight = (float) getHeight() / MAX_COUNT;
        float radius = rowHeight * 0.4f;
        float barLeft = rowHeight * 1.1f;
        textPaint.setTextSize(rowHeight * 0.5f);
        // Room for a six-digit number is kept at the right for the value text.
        float barMax = getWidth() - barLeft - textPaint.measureText("000000");
        for (int i = 0; i < lineRankDatas.size(); i++) {
            LineRankData data = lineRankDatas.get(i);
            float centerY = rowHeight * i + rowHeight / 2;
            drawIcon(canvas, data.getIconUrl(), rowHeight / 2, centerY, radius);
            barPaint.setColor(getResources().getColor(data.isTop() ? R.color.core_rank_top : R.color.core_rank_bar));
            // Bars are at least 2 px long, so a zero value still shows a stub. Example: barMax
            // 300, value 5000 and max 10000 give a bar 150 long.
            float barRight = barLeft + Math.max(barMax * data.getValue() / max, 2);
            canvas.drawRect(barLeft, centerY - rowHeight * 0.25f, barRight, centerY + rowHeight * 0.25f, barPaint);
            // The text starts 4 px past the bar end; a third of the text size lowers the baseline
            // so the digits sit about on the row's centre line.
            canvas.drawText(String.valueOf(data.getValue()), barRight + 4, centerY + textPaint.getTextSize() / 3, textPaint);
        }
    }

    /**
     * 已下载的头像画成圆形，没有时画一个灰色圆
     */
    private void drawIcon(Canvas canvas, String iconUrl, float cx, float cy, float radius) {
        Bitmap bitmap = ImageLoaderUtil.getCachedIcon(iconUrl);
        if (bitmap == null) {
            // The shader has to be cleared here because the same Paint still carries the previous
            // row's avatar.
            iconPaint.setShader(null);
            iconPaint.setColor(getResources().getColor(R.color.core_progress_bg));
        } else {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // The shorter side of the bitmap is scaled to the circle's diameter and the image is
            // moved to the circle's top-left corner; CLAMP repeats edge pixels over any uncovered
            // part.
            float scale = radius * 2 / Math.min(bitmap.getWidth(), bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(cx - radius, cy - radius);
            shader.setLocalMatrix(matrix);
            iconPaint.setShader(shader);
        }
        canvas.drawCircle(cx, cy, radius, iconPaint);
    }
}
