package com.Lanberel.ezanzilsesi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {
    @Test
    public void firstRunHandsOverToLocationScreen() {
        MainActivity main = start(MainActivity.class);
        assertEquals(Geciskonum1.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, main.isFinishing());
    }
}
