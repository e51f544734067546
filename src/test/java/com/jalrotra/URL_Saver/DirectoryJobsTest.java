package com.jalrotra.URL_Saver;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectoryJobsTest {

    @Test
    public void startShowsTheEmptyHint() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView hint = (TextView) activity.findViewById(R.id.textView);
        assertEquals(View.VISIBLE, hint.getVisibility());
    }
}
