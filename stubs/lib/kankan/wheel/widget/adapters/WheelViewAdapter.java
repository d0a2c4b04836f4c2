// Stands in for the android-wheel library's kankan.wheel.widget.adapters.WheelViewAdapter (no registry serves it);
// here an adapter gives each item's text and WheelView draws it.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

    int getItemsCount();

    CharSequence getItemText(int index);
}
