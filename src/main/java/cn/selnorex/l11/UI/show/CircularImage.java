/*
 * Circular avatar used by the friend screens; it adds only the two constructors, so it draws
 * exactly as CircleImageView does.
 */
package cn.selnorex.l11.UI.show;

import android.content.Context;
import android.util.AttributeSet;

import cn.selnorex.l11.UI.showView.CircleImageView;

/**
 * 好友列表和资料页的圆形头像
 */
public class CircularImage extends CircleImageView {

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
