// Stands in for the android-wheel library's kankan.wheel.widget.adapters.ArrayWheelAdapter (no registry serves it).
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Shows the items of an array, by their toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final T[] items;

    /**
     * The context is kept in the signature of the library's adapter; texts are drawn by WheelView.
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        return index >= 0 && index < getItemsCount() ? String.valueOf(items[index]) : null;
    }
}
