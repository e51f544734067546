/*
 * Callback that receives the URL a dialog has confirmed or entered.
 */
package com.jalrotra.URL_Saver;

interface OnUrlChosenListener {
    void onUrlChosen(String s);
}
