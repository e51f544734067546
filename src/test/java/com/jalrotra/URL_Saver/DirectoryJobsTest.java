/*
 * Exercises the directory list end to end through Driver: the empty start, adding, renaming,
 * deleting behind a confirm dialog, and opening a directory and leaving it. Directories are seeded
 * straight into NotesDbHelper, and then a fresh Driver starts MainActivity, so the list is read
 * from the database. Assertions go through views, dialogs and toasts as a user would see them. Ids
 * follow insertion order, so the first note added gets "1", which the delete test uses to tie a
 * saved link to "Work".
 */
package com.jalrotra.URL_Saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirectoryJobsTest {

    /**
     * Writes through its own helper and closes it, so the activity started afterwards reads the
     * rows from the database.
     */
    private static void addNotes(String... names) {
        NotesDbHelper notes = new NotesDbHelper(RuntimeEnvironment.getApplication());
        for (String name : names) {
            notes.addNote(name);
        }
        notes.close();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Closes the cursor after counting, so an assertion leaves no cursor open.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void startShowsTheHintOrTheDirectoriesNewestFirst() {
        // With no directories the hint shows, the toolbar has settings and the logo but no back
        // button, and the title is empty.
        Driver empty = new Driver();
        assertEquals(View.VISIBLE, empty.view(R.id.textView).getVisibility());
        assertEquals(View.VISIBLE, empty.view(R.id.settings).getVisibility());
        assertEquals(View.VISIBLE, empty.view(R.id.logo).getVisibility());
        assertEquals(View.INVISIBLE, empty.view(R.id.back).getVisibility());
        assertEquals("", empty.title());

        // Work is added before News; the list shows the newest first, so News is row 0.
        addNotes("Work", "News");
        Driver app = new Driver();
        assertEquals(View.INVISIBLE, app.view(R.id.textView).getVisibility());
        assertEquals(2, app.list().getAdapter().getItemCount());
        assertEquals("News", app.rowText(0));
        assertEquals("Work", app.rowText(1));
    }

    @Test
    public void addDirectory() {
        Driver app = new Driver();
        app.tap(R.id.rl2);
        Dialog dialog = Driver.dialog();
        assertTrue(dialog.isShowing());

        // An empty name keeps the dialog open and adds nothing.
        Driver.send("");
        assertTrue(dialog.isShowing());
        assertEquals(0, app.list().getAdapter().getItemCount());

        Driver.send("Work");
        assertFalse(dialog.isShowing());
        assertEquals(str(R.string.addDir), ShadowToast.getTextOfLatestToast());

        app.tap(R.id.rl2);
        // The keyboard's send action saves just like the send image, and the new directory goes on
        // top.
        EditText name = Driver.dialog().findViewById(R.id.newPop);
        name.setText("News");
        name.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Driver.idle();
        assertEquals("News", app.rowText(0));
        assertEquals("Work", app.rowText(1));
        assertEquals(View.INVISIBLE, app.view(R.id.textView).getVisibility());
    }

    @Test
    public void renameDirectory() {
        addNotes("Work", "News");
        Driver app = new Driver();
        // Row 1 is Work; the long press opens the same dialog, filled with its name.
        app.row(1).performLongClick();
        Driver.idle();
        assertEquals("Work", ((TextView) Driver.dialog().findViewById(R.id.newPop)).getText().toString());

        Driver.send("Jobs");
        assertEquals("Jobs", app.rowText(1));
        assertEquals("News", app.rowText(0));
        assertEquals(str(R.string.upDir), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteDirectoryAsksAndCancellingBringsTheCardBack() {
        addNotes("Work", "News");
        MarksDbHelper marks = new MarksDbHelper(RuntimeEnvironment.getApplication());
        // A link filed under directory "1", Work, checks that deleting the directory also deletes
        // its links.
        marks.addMark("1", "Page", "http://example.invalid/", "");
        Driver app = new Driver();
        RecyclerView list = app.list();

        // Before the question is answered, the swiped card is still drawn shifted off its place.
        app.swipe(0);
        assertTrue(app.shift(0) > 0);
        Dialog ask = Driver.dialog();
        assertEquals(str(R.string.remove_direct), ((TextView) ask.findViewById(R.id.txtNm)).getText().toString());
        ask.onBackPressed();
        Driver.idle();
        assertEquals(0f, app.shift(0), 0f);

        // Three ways of declining (Back, No and dismiss) each return the card to its place and
        // keep the row.
        app.swipe(0);
        Driver.dialog().findViewById(R.id.btn_no).performClick();
        Driver.idle();
        app.swipe(0);
        ask = Driver.dialog();
        ask.dismiss();
        Driver.idle();
        assertEquals(0f, app.shift(0), 0f);
        assertEquals("News", app.rowText(0));

        // Row 1 is Work; confirming removes it and its link, leaving News alone at row 0.
        app.swipe(1);
        Driver.dialog().findViewById(R.id.btn_yes).performClick();
        Driver.idle();
        assertEquals(str(R.string.deleteDir), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("News", app.rowText(0));
        assertEquals(0, count(marks.findByTitle("1")));

        // Deleting the last directory shows the hint again.
        app.swipe(0);
        Driver.dialog().findViewById(R.id.btn_yes).performClick();
        Driver.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, app.view(R.id.textView).getVisibility());
    }

    @Test
    public void openDirectoryAndComeBack() {
        addNotes("Work");
        Driver app = new Driver();
        // Opening a directory puts its name in the title and swaps the logo for the back button.
        app.row(0).performClick();
        Driver.idle();
        assertEquals("Work", app.title());
        assertEquals(View.VISIBLE, app.view(R.id.back).getVisibility());
        assertEquals(View.INVISIBLE, app.view(R.id.logo).getVisibility());

        // The toolbar's back button closes the directory and restores the list's toolbar.
        app.tap(R.id.back);
        assertEquals("Work", app.rowText(0));
        assertEquals("", app.title());
        assertEquals(View.INVISIBLE, app.view(R.id.back).getVisibility());

        app.row(0).performClick();
        Driver.idle();
        // System Back pops the directory off the back stack instead of finishing the activity.
        app.back();
        assertEquals("Work", app.rowText(0));
        assertFalse(app.activity.isFinishing());
    }
}
