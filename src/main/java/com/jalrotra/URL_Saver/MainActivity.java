package com.jalrotra.URL_Saver;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The start: one toolbar over the fragment shown in R.id.conteiner, first the directory list.
 * Text shared to the app (ACTION_SEND) opens that list as a chooser for where to save it.
 */
public class MainActivity extends Activity implements FragmentHost, MarksFragment.SaveFinishListener, View.OnClickListener {

    private View main;
    private View toolbar;
    private TextView titleView;
    private ImageView plusButton;
    private ImageView loadingIcon;
    private Button actionButton;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        main = findViewById(R.id.main);
        toolbar = findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.title);
        // The view with id back is held as plusButton and serves as the back control.
        plusButton = (ImageView) findViewById(R.id.back);
        loadingIcon = (ImageView) findViewById(R.id.logo);
        actionButton = (Button) findViewById(R.id.settings);
        progress = (ProgressBar) findViewById(R.id.progress);

        plusButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // Needs the views found above.
        resetToolbar();

        // On recreation the fragment manager restores the shown fragment; adding here as well
        // would stack a second one.
        if (savedInstanceState == null) {

            MainFragment fragment = new MainFragment();
            Intent intent = getIntent();
            // Null when the intent carries no text.
            String shared = intent.getStringExtra(Intent.EXTRA_TEXT);

            // MainFragment reads its arguments only when they hold the shared text.
            if (Intent.ACTION_SEND.equals(intent.getAction()) && shared != null) {

                Bundle args = new Bundle();
                args.putString("Plain", shared);
                fragment.setArguments(args);
            }
            getFragmentManager().beginTransaction().add(R.id.conteiner, fragment).commit();
        }
    }

    /**
     * The action button opens the settings; the plus button, shown as back, closes the shown
     * fragment, or leaves the app where that is the directory list.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.settings) {

            // Kept on the back stack so Back returns to the fragment shown before.
            getFragmentManager().beginTransaction()
                    .replace(R.id.conteiner, new SettingsFragment())
                    .addToBackStack(null)
                    .commit();
        } else {

            Fragment shown = getFragmentManager().findFragmentById(R.id.conteiner);

            if (shown instanceof FragmentCloser) {

                ((FragmentCloser) shown).closeFragment();
            } else {

                finish();
            }
        }
    }

    @Override
    public void onSaveFinished() {

        // A save started from shared text ends the activity, handing back to the app that shared.
        finish();
    }

    @Override
    public TextView getTitleView() {

        return titleView;
    }

    /**
     * Colours the toolbar and the background for the current theme.
     */
    @Override
    public void resetToolbar() {

        // Read on every call, so a theme changed in settings applies on the next toggleMenu.
        boolean dark = new AppPreferences(this).isDarkTheme();
        int text = getResources().getColor(dark ? R.color.textLight : R.color.textDark);

        main.setBackgroundColor(getResources().getColor(dark ? R.color.dark : R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(dark ? R.color.cardDark : R.color.white));
        titleView.setTextColor(text);
        // SRC_IN keeps the icon's shape and paints it in the text colour.
        plusButton.setColorFilter(text, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void hideProgress() {

        progress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showProgress() {

        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void toggleMenu() {

        resetToolbar();
    }

    @Override
    public ImageView getPlusButton() {

        return plusButton;
    }

    @Override
    public ImageView getLoadingIcon() {

        return loadingIcon;
    }

    @Override
    public Button getActionButton() {

        return actionButton;
    }
}
