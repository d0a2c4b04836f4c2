// Stands in for Android-PullToRefresh's com.handmark.pulltorefresh.library.ILoadingLayout (no registry serves it).
package com.handmark.pulltorefresh.library;

/**
 * The texts the pull header shows while pulled, once pulled far enough, and while refreshing.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
