package net.pellato.android.duxue.common.widget;

/**
 * Empty OnDeleteListener; callers override only the callbacks they need.
 */
public abstract class OnDeleteAdapter implements MyBaseSwipeAdapter.OnDeleteListener {

    @Override
    public void onDeleteClick(int position) {
    }

    @Override
    public void onUndoClick(int position) {
    }

    @Override
    public void onItemClick(int position) {
    }
}
