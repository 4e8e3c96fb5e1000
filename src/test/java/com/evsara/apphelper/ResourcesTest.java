/*
 * A Robolectric test that inflates the splash layout and checks that its first child shows the app
 * name string, and that this name is not empty.
 */
package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvinia.slots3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void splashLayoutInflatesAndGivenIdsFindStrings() {
        Application app = RuntimeEnvironment.getApplication();
        View splash = LayoutInflater.from(app).inflate(R.layout.activity_splash, null);
        // Assumes the layout root is a ViewGroup whose first child is a TextView. Reordering the
        // layout breaks these casts.
        TextView title = (TextView) ((ViewGroup) splash).getChildAt(0);
        assertEquals(app.getString(R.string.app_name), title.getText().toString());
        assertTrue(app.getString(R.string.app_name).length() > 0);
    }
}
