/*
 * Feeds a ViewPager from a caller-held list of fragments, where page i is list item i. It also
 * provides a transformer that scales and fades the pages next to the centred one.
 */
package cn.selnorex.l11.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, in list order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    /**
     * The caller's list is held by reference, not copied.
     */
    private List<Fragment> fragmentList;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * Shrinks and fades the pages beside the centred one.
     */
    public static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page width away are made fully transparent.
            if (position < -1 || position > 1) {
                view.setAlpha(0);
            } else {
                // Scale shrinks with distance down to MIN_SCALE, and alpha maps that scale
                // linearly onto 0.5 to 1. For example, position 0.1 gives scale 0.9 and alpha 0.5
                // + 0.05 / 0.15 × 0.5 ≈ 0.667. From 0.15 outward both values stay at 0.85 and 0.5.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            }
        }
    }
}
