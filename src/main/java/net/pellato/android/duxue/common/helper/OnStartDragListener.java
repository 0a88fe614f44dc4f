package net.pellato.android.duxue.common.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Told by an adapter when one of its rows should start being dragged.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
