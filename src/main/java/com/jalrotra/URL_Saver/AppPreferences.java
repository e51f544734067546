/*
 * Stores the app's settings in one private SharedPreferences file opened by the constructor: a
 * counter, a next-reward time string, a first-launch flag, switches for icons, titles and
 * clipboard watching, and a dark theme flag. Each setter opens a new editor and calls apply(),
 * which updates the in-memory values at once and writes to disk in the background. Getters return
 * a default when a key is absent: true for first launch, icons, titles and clipboard, false for
 * the theme, 0 for the count and an empty string for the reward time.
 */
package com.jalrotra.URL_Saver;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper for accessing shared preferences
 */
class AppPreferences {

    private final SharedPreferences prefs;
    /**
     * Reassigned by every setter and used only within that call, so no pending edits carry over
     * between setters.
     */
    private SharedPreferences.Editor editor;

    /**
     * Key strings are stored as written; renaming one would orphan values already saved under the
     * old key.
     */
    private final String nextRewardKey = "Visability";
    private final String firstLaunchKey = "IsFirstTimeLaunch";
    private final String countKey = "Count";
    private final String iconKey = "Icon";
    private final String titleKey = "Title";
    private final String clipKey = "Clip";
    private final String themeKey = "Theme";

    public void setCount(int count){

        editor = prefs.edit();
        editor.putInt(countKey, count);
        editor.apply();
    }

    public void setNextRewardTime(String nextRewardTime){

        editor = prefs.edit();
        editor.putString(nextRewardKey, nextRewardTime);
        editor.apply();
    }

    public void setFirstTimeLaunch(boolean firstTimeLaunch){

        editor = prefs.edit();
        editor.putBoolean(firstLaunchKey, firstTimeLaunch);
        editor.apply();
    }

    public boolean isFirstTimeLaunch(){

        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) is stored.
        return prefs.getBoolean(firstLaunchKey, true);
    }

    public String getNextRewardTime(){

        return prefs.getString(nextRewardKey,"");
    }

    public void setIconEnabled(boolean doGetIcons){

        editor = prefs.edit();
        editor.putBoolean(iconKey, doGetIcons);
        editor.apply();
    }

    public int getCount(){

        return prefs.getInt(countKey,0);
    }

    public void setTitleEnabled(boolean doGetTitles){

        editor = prefs.edit();
        editor.putBoolean(titleKey, doGetTitles);
        editor.apply();
    }

    public void setClipEnabled(boolean doWatchClipboard){

        editor = prefs.edit();
        editor.putBoolean(clipKey, doWatchClipboard);
        editor.apply();
    }

    public boolean isIconEnabled(){

        return prefs.getBoolean(iconKey, true);
    }

    public void setDarkTheme(boolean darkTheme){

        editor = prefs.edit();
        editor.putBoolean(themeKey, darkTheme);
        editor.apply();

    }

    public boolean isTitleEnabled(){

        return prefs.getBoolean(titleKey, true);
    }

    public boolean isClipEnabled(){

        return prefs.getBoolean(clipKey, true);
    }

    public boolean isDarkTheme(){

        return prefs.getBoolean(themeKey, false);
    }

    /**
     * Constructor.
     *
     * @param context the context
     */
    AppPreferences(Context context) {

        prefs = context.getSharedPreferences("jalrotra", Context.MODE_PRIVATE);
    }
}
