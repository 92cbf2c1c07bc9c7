/*
 * Tests three rules under Robolectric: the click limiter, the two input filters and the registry
 * of live activities in ZBBaseActivity. setUp clears the static state these keep between tests.
 */
package com.welraria.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.InputFilter;
import android.widget.EditText;

import com.welraria.papercloud.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The rules the screens rest on: click limiting, the input filters, the live-activity registry.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest {

    /**
     * Two empty subclasses give the registry two distinct classes to find and finish.
     */
    public static class FirstActivity extends ZBBaseActivity {
    }

    public static class SecondActivity extends ZBBaseActivity {
    }

    @Before
    public void setUp() throws Exception {
        // Clears the registry and sets the last click time back, so no earlier test's state
        // carries over.
        TestSupport.reset();
    }

    @Test
    public void secondClickWithinIntervalIsRefused() {
        // Robolectric's clock moves on with this sleep, putting the first click well past any
        // earlier one.
        SystemClock.sleep(2000);
        assertTrue("first click allowed", ZBClickLimitUtil.isFastClick());
        assertFalse("immediate repeat refused", ZBClickLimitUtil.isFastClick());
        SystemClock.sleep(500);
        // Still refused at 0.5 s after the accepted click.
        assertFalse("repeat after 0.5 s refused", ZBClickLimitUtil.isFastClick());
        SystemClock.sleep(600);
        // Allowed at 1.1 s after the accepted click, though only 0.6 s after the last refused one,
        // so refused clicks do not reset the interval.
        assertTrue("click 1.1 s after the accepted one allowed", ZBClickLimitUtil.isFastClick());
    }

    @Test
    public void bothFiltersRejectSpecialCharsAndSpacesAndKeepExistingFilter() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Both calls add to the filters already set, so the LengthFilter of 6 stays in force.
        ZBInputUtil.setNoSpecialChar(editText);
        ZBInputUtil.setNoSpaceChar(editText);
        editText.setText("A12");
        // "@", the space and the full-width comma are all dropped, while the Chinese character is
        // kept, giving "A12环".
        editText.append("@");
        editText.append(" ");
        editText.append("，");
        editText.append("环");
        assertEquals("A12环", editText.getText().toString());
        editText.append("345");
        // Appending "345" to the 4 characters would make 7, so the length filter cuts the result
        // at 6: "A12环34".
        assertEquals("length filter kept", "A12环34", editText.getText().toString());
    }

    @Test
    public void registryFindsFinishesAndTracksTop() {
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class).setup();
        // The most recently set up activity is the top one.
        assertSame(second.get(), ZBBaseActivity.getTopActivity());
        assertSame(first.get(), ZBBaseActivity.findActivity(FirstActivity.class));
        assertSame(second.get(), ZBBaseActivity.findActivity(SecondActivity.class));

        // Finishing only marks the activity as finishing; it stays in the registry until it is
        // destroyed.
        ZBBaseActivity.finishActivity(SecondActivity.class);
        assertTrue(second.get().isFinishing());
        assertFalse(first.get().isFinishing());
        second.pause().stop().destroy();
        // Resuming makes the first activity the top one again.
        first.resume();
        assertNull(ZBBaseActivity.findActivity(SecondActivity.class));
        assertSame(first.get(), ZBBaseActivity.getTopActivity());

        first.pause().stop().destroy();
        // With every activity destroyed the registry has no top activity.
        assertNull(ZBBaseActivity.getTopActivity());
    }
}
