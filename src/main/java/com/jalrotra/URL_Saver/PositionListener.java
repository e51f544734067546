/*
 * Callback that receives an int list position from whoever calls it.
 */
package com.jalrotra.URL_Saver;

interface PositionListener {
    void onPosition(int position);
}
