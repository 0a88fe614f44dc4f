/*
 * Base for swipe list adapters that holds one delete, undo and item-click listener for subclasses
 * and can close every swiped-open item.
 */
package net.pellato.android.duxue.common.widget;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

public abstract class MyBaseSwipeAdapter extends BaseSwipeAdapter {

    /**
     * Null until setOnDeleteListener is called.
     */
    protected OnDeleteListener deleteListener;

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * 关闭所有滑开的列表项
     */
    public void resetDeleteState() {
        closeAllItems();
    }

    public interface OnDeleteListener {
        void onDeleteClick(int position);
        void onUndoClick(int position);
        void onItemClick(int position);
    }
}
