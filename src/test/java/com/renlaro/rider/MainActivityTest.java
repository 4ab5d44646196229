package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void startScreenShowsLanguageCountryAndVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ChangeLanguageRaw).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.tvCountryCode)).getText().toString().startsWith("+"));
        assertTrue(((TextView) activity.findViewById(R.id.tvVersion)).getText().toString().contains("1.0"));
    }
}
