/*
 * Finds a child view by id once per row view and caches it in a SparseArray stored as the row's
 * tag, so later calls for the same id skip findViewById.
 */
package cn.selnorex.l11.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表条目的 ViewHolder，缓存在 convertView 的 tag 里
 */
public class HolderViewUtil {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // Expects the tag to be unset or this SparseArray; any other object stored as the tag
        // fails this cast.
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
