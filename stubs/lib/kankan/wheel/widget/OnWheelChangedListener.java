// Stands in for the android-wheel library's kankan.wheel.widget.OnWheelChangedListener (no registry serves it).
package kankan.wheel.widget;

/**
 * Told each time the wheel's current item changes.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
