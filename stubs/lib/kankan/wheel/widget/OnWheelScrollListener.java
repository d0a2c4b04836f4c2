// Stands in for the android-wheel library's kankan.wheel.widget.OnWheelScrollListener (no registry serves it).
package kankan.wheel.widget;

/**
 * Told when the user starts and stops scrolling a wheel.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
