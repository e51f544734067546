/*
 * Shows the settings screen: four switches saved through AppPreferences, two rows that open an
 * e-mail chooser or the app's store page, and a rewarded-video section. onCreateView starts a
 * RewardAdLoader, which calls back onRewardReady with the ad. That callback stores the ad,
 * registers this fragment as its listener and starts loading; a tap on the ad row then shows the
 * ad. onRewarded counts up to three views and then saves a time twelve hours ahead. onResume
 * parses that time and either restarts the count or shows when the next reward is due.
 */
package com.jalrotra.URL_Saver;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The fragment is its own click, switch, ad, reward-ready and close callback, so every handler
 * works on the same fields below.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RewardedVideoAdListener, RewardListener, FragmentCloser {

    /**
     * Set in onAttach, which throws unless the host implements FragmentHost, so later calls on it
     * skip null checks.
     */
    private FragmentHost listener;
    private TextView versionText;
    private TextView likeText;
    private TextView adText;
    private TextView playAdText;
    private TextView emailText;
    private TextView progressText;
    private TextView appVersionText;
    private TextView likeIcon;
    private TextView countText;
    private TextView emailIcon;
    /**
     * The same short US date-time format writes the next reward time in onRewarded and reads it in
     * onResume, so the saved string parses back.
     */
    private DateFormat dateFormat;
    /**
     * Toast text for the ad row: load_video at first, noInternet after a load fails with code 2.
     */
    private String message;
    private Calendar calendar;
    private Context context;

    /**
     * Null until onRewardReady runs; every use checks for null or runs after that callback.
     */
    private RewardedVideoAd rewardedAd;
    /**
     * Videos watched in the current cycle, from 0 to 3, kept in step with the stored count.
     */
    private int watchCount;
    /**
     * Set only to 0 or 2 here; 2 marks a load that failed with error code 2, and onClick turns it
     * back to 0 and reloads.
     */
    private int adState = 0;
    private AppPreferences settings;
    private Switch iconSwitch;
    private Switch titleSwitch;
    private Switch clipSwitch;
    private Switch themeSwitch;

    // Switch theme text color
    private void updateTextColors() {
        int sTextColor;
        // Light text for the dark theme, dark text otherwise; every labelled view below gets the
        // same color.
        if (settings.isDarkTheme()) sTextColor = getResources().getColor(R.color.textLight);
        else sTextColor = getResources().getColor(R.color.textDark);
        iconSwitch.setTextColor(sTextColor);
        titleSwitch.setTextColor(sTextColor);
        clipSwitch.setTextColor(sTextColor);
        themeSwitch.setTextColor(sTextColor);
        adText.setTextColor(sTextColor);
        playAdText.setTextColor(sTextColor);
        progressText.setTextColor(sTextColor);
        countText.setTextColor(sTextColor);
        versionText.setTextColor(sTextColor);
        likeText.setTextColor(sTextColor);
        emailText.setTextColor(sTextColor);
        likeIcon.setTextColor(sTextColor);
        emailIcon.setTextColor(sTextColor);
        appVersionText.setTextColor(sTextColor);
    }

    @Override
    public void onAttach(Context cnt) {
        super.onAttach(cnt);
        context = cnt;
        // Both onAttach overloads store the same context and host, so either attach path leaves
        // the fields set.
        if (cnt instanceof FragmentHost) {
            listener = (FragmentHost) cnt;
        } else {
            throw new RuntimeException(cnt.toString()
                    + " must implement FragmentHost");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        if (activity instanceof FragmentHost) {
            listener = (FragmentHost) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement FragmentHost");
        }
    }

    // Load the rewarded video ad
    private void loadAd() {
        // The result comes back through the listener set in onRewardReady: a failure goes to
        // onRewardedVideoAdFailedToLoad.
        rewardedAd.loadAd("YOUR_AD_UNIT_ID",
                new AdRequest.Builder().build());
    }

    // Handle switch changes
    @Override
    public void onCheckedChanged(CompoundButton btn, boolean checked) {
        // Each switch writes its value straight to the preferences; only the theme switch has side
        // effects.
        switch (btn.getId()) {
            case R.id.getIcon:
                settings.setIconEnabled(checked);
                break;
            case R.id.getTitle:
                settings.setTitleEnabled(checked);
                break;
            case R.id.getClip:
                settings.setClipEnabled(checked);
                break;
            case R.id.getTheme:
                settings.setDarkTheme(checked);
                // The host menu and this screen's text colors change at once, without recreating
                // the fragment.
                listener.toggleMenu();
                updateTextColors();
                break;
        }
    }

    // Show ad, open e-mail or market
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.fla) {
            // A loaded ad is shown only when no failure is pending, and no toast appears.
            if (rewardedAd != null && rewardedAd.isLoaded() && adState == 0) {
                rewardedAd.show();
                message = context.getString(R.string.load_video);
                return;
            } else if ((rewardedAd == null || !rewardedAd.isLoaded()) & adState == 0) {
                // ad not loaded yet: only show the message
            } else if (adState == 2) {
                // Retry after a failed load; the toast below still shows the noInternet text saved
                // at failure.
                adState = 0;
                loadAd();
            } else {
                return;
            }

            // Reached when the ad is not loaded yet or a retry has just started.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent;

        // Any other clicked view, which here is the like row, opens the store page.
        if (view.getId() == R.id.flEmail) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI limits the targets to e-mail apps; EXTRA_EMAIL
            // fills in the recipient.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app.example"});
            intent = Intent.createChooser(intent, getResources().getText(R.string.open_url));
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.jalrotra.URL_Saver"));
        }

        startActivity(intent);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // rewardedAd is only assigned in onRewardReady after the loader started here calls back;
        // until then onClick shows the loading message and onDetach has no ad to destroy.
        MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");

        message = getResources().getString(R.string.load_video);
        new RewardAdLoader(rewardedAd, this).execute();
        listener.getActionButton().setVisibility(View.INVISIBLE);
        listener.getTitleView().setText(context.getString(R.string.setting));
        listener.getPlusButton().setVisibility(View.VISIBLE);
        listener.getLoadingIcon().setVisibility(View.INVISIBLE);
        // Must exist before the switches restore their state and before updateTextColors reads the
        // theme.
        settings = new AppPreferences(context);
        watchCount = settings.getCount();
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
        calendar = Calendar.getInstance();
        emailText = (TextView) view.findViewById(R.id.txtEmail);
        likeText = (TextView) view.findViewById(R.id.txtLike);
        emailIcon = (TextView) view.findViewById(R.id.iconEmail);
        likeIcon = (TextView) view.findViewById(R.id.iconLike);
        versionText = (TextView) view.findViewById(R.id.txtVer);
        appVersionText = (TextView) view.findViewById(R.id.versionApp);
        FrameLayout email = (FrameLayout) view.findViewById(R.id.flEmail);
        FrameLayout like = (FrameLayout) view.findViewById(R.id.flLike);
        like.setOnClickListener(this);
        email.setOnClickListener(this);
        FrameLayout adRow = (FrameLayout) view.findViewById(R.id.fla);
        adRow.setOnClickListener(this);
        adText = (TextView) adRow.findViewById(R.id.txtAd);
        playAdText = (TextView) adRow.findViewById(R.id.playAd);
        progressText = (TextView) view.findViewById(R.id.txtProgress);
        countText = (TextView) view.findViewById(R.id.txtCount);
        // Switch
        iconSwitch = (Switch) view.findViewById(R.id.getIcon);
        // The listener is set before setChecked, so restoring a value that differs from the
        // layout's start state runs onCheckedChanged and writes the same value back; for the theme
        // it also calls toggleMenu.
        iconSwitch.setOnCheckedChangeListener(this);
        iconSwitch.setChecked(settings.isIconEnabled());
        titleSwitch = (Switch) view.findViewById(R.id.getTitle);
        titleSwitch.setOnCheckedChangeListener(this);
        titleSwitch.setChecked(settings.isTitleEnabled());
        clipSwitch = (Switch) view.findViewById(R.id.getClip);
        clipSwitch.setOnCheckedChangeListener(this);
        clipSwitch.setChecked(settings.isClipEnabled());
        themeSwitch = (Switch) view.findViewById(R.id.getTheme);
        themeSwitch.setOnCheckedChangeListener(this);
        themeSwitch.setChecked(settings.isDarkTheme());
        // Runs last because it touches every text view and switch found above.
        updateTextColors();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (rewardedAd != null) {
            rewardedAd.destroy(context);
        }
        // Restores the action button hidden in onCreateView.
        listener.getActionButton().setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        listener.resetToolbar();
        // If the saved text cannot be parsed, the exception is printed, parsedDate stays null and
        // the ad texts are left as they are.
        String nextRewardTime = settings.getNextRewardTime();
        Date parsedDate = null;
        try {
            parsedDate = dateFormat.parse(nextRewardTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

//         get reward
        if (parsedDate != null) {
            // The comparison uses the moment of this resume.
            calendar = Calendar.getInstance();
            // A due time equal to now counts as reached. Example: due 08:00, resumed at 20:00 with
            // a count of 3, so the count resets to 0 and the row shows "0/3".
            if (parsedDate.before(calendar.getTime()) || parsedDate.equals(calendar.getTime())) {

                if (watchCount == 3) {
                    watchCount = 0;
                    settings.setCount(watchCount);
                }
                adText.setText(context.getResources().getString(R.string.textAnno));
                // Example: watchCount 2 gives "2/3".
                countText.setText(String.valueOf(watchCount + "/" + 3));

            }
// wait next reward time (12 hours)
            else {
                // The pattern and language come from resources and are used only for display, not
                // for parsing the saved value.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat
                        (getResources().getString(R.string.pattern),
                                new Locale(getResources().getString(R.string.lang)));
                adText.setText(getResources().getString(R.string.textAnno2));
                progressText.setText(getResources().getString(R.string.invizAd));
                countText.setText(simpleDateFormat.format(parsedDate));
            }

        }
    }

//*****************Ad****************************

    // if no internet connection inform user about error
    @Override
    public void onRewardedVideoAdFailedToLoad(int error) {
        // Any other error code leaves the state and message unchanged, so a tap keeps showing the
        // loading text.
        if (error == 2) {
            adState = error;
            message = context.getString(R.string.noInternet);
        }
    }

    // Count watched videos; after the third one store the time of the next reward
    @Override
    public void onRewarded(RewardItem item) {

        // Rewards after the third are ignored until onResume finds the due time passed. Example:
        // count 2 becomes 3 and a time twelve hours ahead is saved.
        if (watchCount < 3) {
            watchCount = watchCount + 1;
            settings.setCount(watchCount);
            if (watchCount == 3) {
                Calendar calendarWatching = Calendar.getInstance();
                // Adding 12 to HOUR_OF_DAY rolls into the next day when needed: 21:30 becomes
                // 09:30 the next day.
                calendarWatching.add(Calendar.HOUR_OF_DAY, 12);
                // The SHORT format keeps hours and minutes only, so the saved due time drops the
                // seconds.
                settings.setNextRewardTime(dateFormat.format(calendarWatching.getTime()));
                calendarWatching.clear();
            }
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

        // Loads the next ad as soon as one closes, so the next tap can show it.
        loadAd();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    // Receive the rewarded ad object and start loading
    @Override
    public void onRewardReady(RewardedVideoAd ad) {
        rewardedAd = ad;
        // The listener is registered before loading, so load results reach this fragment.
        rewardedAd.setRewardedVideoAdListener(this);
        loadAd();
        rewardedAd.resume(context);
    }

    // close fragment
    @Override
    public void closeFragment() {
        // Removes this fragment in its own transaction, then pops the back stack entry.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
        fragmentManager.popBackStack();
    }
}
