/*
 * Host activity services for fragments: the toolbar title, progress display, menu toggle, plus,
 * loading and action controls.
 */
package com.jalrotra.URL_Saver;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

interface FragmentHost{

    TextView getTitleView();
    void resetToolbar();
    void hideProgress();
    void showProgress();
    void toggleMenu();
    ImageView getPlusButton();
    ImageView getLoadingIcon();
    Button getActionButton();
}
