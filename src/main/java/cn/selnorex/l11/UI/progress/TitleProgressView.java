/*
 * A clickable vertical row that inflates its own layout and shows an icon, a name, a goal, a
 * current value, a unit description and a progress bar. The single-field setters return the view
 * so they can be chained, and reFreshData chains all of them, then sets the bar drawable, the
 * progress and the colour of the current value in one call.
 */
package cn.selnorex.l11.UI.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selnorex.l11.R;

/**
 * 首页目标条目: 图标、名称、目标、当前值、单位描述和进度条
 */
public class TitleProgressView extends LinearLayout {

    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvGoal;
    private TextView tvCurr;
    private TextView tvDescript;
    private ProgressBar progressBar;

    public TitleProgressView(Context context) {
        this(context, null);
    }

    public TitleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        // Inflating into this view with attachToRoot true has to come before the lookups below,
        // which search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.layout_title_progress, this, true);
        ivIcon = (ImageView) findViewById(R.id.tpv_icon);
        tvName = (TextView) findViewById(R.id.tpv_name);
        tvGoal = (TextView) findViewById(R.id.tpv_goal);
        tvCurr = (TextView) findViewById(R.id.tpv_curr);
        tvDescript = (TextView) findViewById(R.id.tpv_descript);
        progressBar = (ProgressBar) findViewById(R.id.tpv_progress);
    }

    /**
     * 一次刷新全部显示，reached 为达成目标(当前值用强调色)
     */
    public void reFreshData(String name, String goal, String curr, String descript, int iconRes,
                            int progressDrawableRes, int cur, int max, boolean reached) {
        setName(name).setGoal(goal).setCurr(curr).setDescript(descript).setIcon(iconRes);
        setProgressBarBackground(progressDrawableRes);
        // The secondary progress is given max, so the secondary track spans the whole bar; for
        // example cur 3000 and max 10000 fill 30% primary and 100% secondary.
        setProgress(cur, max, max);
        // The colour is set on every refresh, so a row whose goal is no longer reached goes back
        // to the normal text colour.
        tvCurr.setTextColor(getResources().getColor(reached ? R.color.core_rank_top : R.color.core_text));
    }

    public TitleProgressView setName(String name) {
        tvName.setText(name);
        return this;
    }

    public TitleProgressView setGoal(String goal) {
        tvGoal.setText(goal);
        return this;
    }

    public TitleProgressView setCurr(String curr) {
        tvCurr.setText(curr);
        return this;
    }

    public TitleProgressView setDescript(String descript) {
        tvDescript.setText(descript);
        return this;
    }

    public TitleProgressView setIcon(int iconRes) {
        ivIcon.setImageResource(iconRes);
        return this;
    }

    public void setProgressBarBackground(int drawableRes) {
        progressBar.setProgressDrawable(getResources().getDrawable(drawableRes));
    }

    public void setProgress(int cur, int max, int second) {
        // ProgressBar clamps progress to its current maximum, so max is set first; setting cur
        // 8000 before raising max from 5000 would cut it to 5000.
        progressBar.setMax(max);
        progressBar.setProgress(cur);
        progressBar.setSecondaryProgress(second);
    }
}
