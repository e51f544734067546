package com.jalrotra.URL_Saver;

import android.support.v7.widget.RecyclerView;

/**
 * Swipe-only RecyclerView callback. Moving items is refused, and a swiped item is reported to the
 * PositionListener.
 */
class SwipeDeleteCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {//Call back for recycler view item swipe

    private final PositionListener adapter;

    SwipeDeleteCallback(PositionListener adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                        RecyclerView.ViewHolder holder) {
        // The flags are built from 3 and 48. The value is the same for every holder.
        return makeMovementFlags(3, 48);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {

        // Refusing moves keeps the item order fixed.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // The listener receives viewHolder.getAdapterPosition(). The direction argument i is ignored.
        adapter.onPosition(viewHolder.getAdapterPosition());
    }
}
