package com.jalrotra.URL_Saver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Drives MainActivity under Robolectric as a user would: taps, typing, swipes, waiting. */
final class Driver {

    /** A crash on a task's thread, which on a device ends the app. */
    private static final AtomicReference<Throwable> crash = new AtomicReference<>();

    static {
        // Catches crashes on task threads, so finishTasks can fail the test instead of losing
        // them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
    }

    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    Driver(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    Driver() {
        this(new Intent(Intent.ACTION_MAIN));
    }

    /** Lets animations, transactions and posted work run. */
    static void idle() {
        // With the paused looper, advancing the clock one second runs all work due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the AsyncTasks queued so far (page fetches, ad loading), then for their results. */
    static void finishTasks() throws Exception {
        // SERIAL_EXECUTOR runs tasks in order, so the marker finishing means every earlier task
        // has run. A second round waits for tasks that those results queue, such as an icon load
        // after a page fetch.
        for (int round = 0; round < 2; round++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(30, TimeUnit.SECONDS);
            idle();
        }
        if (crash.get() != null) {
            // Cleared so the next test starts without it.
            throw new AssertionError(crash.getAndSet(null));
        }
    }

    /** Holds back the AsyncTasks queued after this call until the returned gate is opened. */
    static CountDownLatch holdTasks() {
        CountDownLatch gate = new CountDownLatch(1);
        // Occupies the serial executor, so later tasks wait behind it. The 30 s limit releases a
        // gate that is never opened.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return gate;
    }

    /**
     * Presses Back. Robolectric's shadow of onBackPressed only finishes the activity; a device runs
     * Activity's own, which pops the fragment back stack first.
     */
    void back() {
        Shadow.directlyOn(activity, Activity.class, "onBackPressed");
        idle();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String title() {
        return ((TextView) view(R.id.title)).getText().toString();
    }

    void tap(int id) {
        view(id).performClick();
        idle();
    }

    RecyclerView list() {
        RecyclerView marks = view(R.id.rvMarks);
        // rvMarks exists only inside an open directory; otherwise this is the directory list.
        return marks != null ? marks : view(R.id.rvMai);
    }

    View row(int position) {
        // A row that is not laid out has no holder, and this throws NullPointerException.
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rlCard);
    }

    String rowText(int position) {
        return ((TextView) row(position).findViewById(R.id.clickable_text_view)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the add dialog and taps its send image. */
    static void send(String text) {
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.newPop)).setText(text);
        dialog.findViewById(R.id.back_to_scene).performClick();
        idle();
    }

    /** How far a row stands off its place; a swiped row is drawn shifted until it is cleared. */
    float shift(int position) {
        idle();
        draw();
        return list().findViewHolderForAdapterPosition(position).itemView.getTranslationX();
    }

    /** Robolectric lays views out but draws no frames: ItemTouchHelper moves rows while drawing. */
    private void draw() {
        RecyclerView rv = list();
        // The list must be laid out, since a zero width or height makes createBitmap throw.
        rv.draw(new Canvas(Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Swipes a row to the right by three quarters of the list's width. */
    void swipe(int position) {
        RecyclerView rv = list();
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Ten moves of 7.5% of the width each reach 75%. On a 1000 px list x goes 85, 160, ...
        // 760, where ACTION_UP then lands.
        for (int step = 1; step <= 10; step++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    10 + rv.getWidth() * 0.075f * step, y, 0));
            draw();
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP,
                10 + rv.getWidth() * 0.75f, y, 0));
        // Three frames let the swipe finish animating and its callback run.
        for (int frame = 0; frame < 3; frame++) {
            idle();
            draw();
        }
    }
}
