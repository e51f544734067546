package com.jalrotra.URL_Saver;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Swipe-only RecyclerView callback. Moving items is refused, and a swiped item is reported to the
 * PositionListener.
 */
class SwipeDeleteCallback extends ItemTouchHelper.Callback {//Call back for recycler view item swipe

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
        // Drag up and down, swipe towards start and end; the same for every holder.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {

        // Refusing moves keeps the item order fixed.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The listener receives viewHolder.getAdapterPosition(). The direction is ignored.
        adapter.onPosition(viewHolder.getAdapterPosition());
    }
}
