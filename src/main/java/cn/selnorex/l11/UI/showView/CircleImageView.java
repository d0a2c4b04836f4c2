/*
 * Draws its image cut to a circle. Each onDraw renders the drawable, stretched to the whole view,
 * into a new bitmap, uses that bitmap as a shader and paints a centred circle whose diameter is
 * the shorter side, so the scale type is not applied and a non-square view shows only the middle
 * of the stretched image.
 */
package cn.selnorex.l11.UI.showView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // super.onDraw is never called, so ImageView itself never paints the image; with no
        // drawable or size nothing appears.
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        // A new bitmap is made on every draw, sized to the view as it is at that moment.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
    }
}
