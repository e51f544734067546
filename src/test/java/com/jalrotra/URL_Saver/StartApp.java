/*
 * Prints a text picture of the main activity's first screen. It saves any directories given in the
 * dirs property, then starts the activity through Driver. It lists the toolbar title, any visible
 * logo or back button and the settings label. Then it prints either the empty-list hint or one
 * line per directory row.
 */
package com.jalrotra.URL_Saver;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts MainActivity as the host does and prints its first screen. Run on its own (the README
 * says how); -Ddirs=Work,News saves those directories first. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        NotesDbHelper notes = new NotesDbHelper(RuntimeEnvironment.getApplication());
        // With dirs unset the split gives one empty name, which the isEmpty check skips;
        // -Ddirs=Work,News adds two rows.
        for (String name : System.getProperty("dirs", "").split(",")) {
            if (!name.isEmpty()) {
                notes.addNote(name);
            }
        }
        // Closed before the activity starts, so the saved rows are in place when the list is read.
        notes.close();
        Driver app = new Driver();
        StringBuilder screen = new StringBuilder("Toolbar: title \"" + app.title() + "\"");
        screen.append(app.view(R.id.logo).getVisibility() == View.VISIBLE ? ", logo" : "");
        screen.append(app.view(R.id.back).getVisibility() == View.VISIBLE ? ", back button" : "");
        screen.append(", button \"").append(((Button) app.view(R.id.settings)).getText()).append("\"\n");

        RecyclerView list = app.list();
        if (list.getAdapter().getItemCount() == 0) {
            screen.append("Hint: ").append(((TextView) app.view(R.id.textView)).getText()).append('\n');
        }
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            screen.append("Directory: ").append(app.rowText(row)).append('\n');
        }
        System.out.print(screen);
    }
}
