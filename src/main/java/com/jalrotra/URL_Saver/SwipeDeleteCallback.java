package com.jalrotra.URL_Saver;

import android.support.v7.widget.RecyclerView;

/**
 * Swipe-only RecyclerView callback. Moving items is refused, and a swiped item is reported to the
 * PositionListener.
 */
class SwipeDeleteCallback extends android.support.v7.widget.a.a_2.a_3 {//Call back for recycler view item swipe

    private final PositionListener adapter;

    SwipeDeleteCallback(PositionListener adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public int a(RecyclerView recyclerView,
                        RecyclerView.x holder) {
        // The flags are built from 3 and 48. The value is the same for every holder.
        return b(3, 48);
    }

    @Override
    public boolean b(RecyclerView recyclerView,
                          RecyclerView.x holder, RecyclerView.x target) {

        // Refusing moves keeps the item order fixed.
        return false;
    }

    @Override
    public void a(RecyclerView.x viewHolder, int i) {
        // The listener receives viewHolder.e(). The direction argument i is ignored.
        adapter.onPosition(viewHolder.e());
    }
}
