/*
 * Inflates every layout file of the app with the app's theme, so a missing resource or a view of
 * the wrong class fails the test with the layout's name.
 */
package com.welraria.papercloud;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Every layout of the app (src/main/res/layout) inflates with the app's theme: no missing resource, no view of the wrong class.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        // Wrapping with the app theme lets theme attributes in the layouts resolve.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // A relative path, so the test must run from the project root; otherwise list() returns
        // null and the loop throws.
        for (String file : new File("src/main/res/layout").list()) {
            // Maps "item_pen.xml" to "item_pen", the field name in R.layout.
            String name = file.replace(".xml", "");
            try {
                // A layout with no R field raises NoSuchFieldException, a checked exception that
                // the catch below does not wrap.
                int id = R.layout.class.getField(name).getInt(null);
                // A parent is passed so the root's layout params are built, while attachToRoot
                // false keeps it detached.
                assertNotNull(LayoutInflater.from(context).inflate(id, new FrameLayout(context), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
