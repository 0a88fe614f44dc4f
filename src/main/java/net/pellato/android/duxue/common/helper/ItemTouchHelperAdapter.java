package net.pellato.android.duxue.common.helper;

/**
 * An adapter whose rows SimpleItemTouchHelperCallback can move.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Moves the row at fromPosition to toPosition; returns whether it moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);
}
