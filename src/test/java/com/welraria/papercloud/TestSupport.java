package com.welraria.papercloud;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welraria.common.ZBPrivateFileUtil;
import com.welraria.control.ZBBaseActivity;
import com.welraria.control.ZBClickLimitUtil;
import com.welraria.papercloud.business.BusinessUtil;
import com.welraria.papercloud.business.TaskManager;
import com.welraria.papercloud.business.UserManager;
import com.welraria.papercloud.pen.ZBPenManager;
import com.welraria.papercloud.util.SignImage;
import com.welraria.papercloud.util.SignTaskFileUtil;
import com.welraria.papercloud.view.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared by the Robolectric tests: the stand-in server on 127.0.0.1, signing in through the app's
 * own calls, and waiting for work that the app posts from its threads to the main looper.
 * Run one class: mvn test -Dtest=SomeTest (from the project root); several developers at once:
 * bash build/testcopy.sh <your name> test -Dtest=SomeTest (Maven in a private copy under /tmp).
 */
public class TestSupport {
    public static final String MOBILE = "13800000001";

    /**
     * Starts a fresh stand-in server on a free port and points the app's server setting at it.
     * Also clears what the app keeps in static fields between screens.
     */
    public static StubServer startServer() throws Exception {
        reset();
        // Port 0 lets the system pick a free port, so parallel runs do not clash.
        StubServer server = StubServer.start(0, null);
        BusinessUtil.baseUrl = server.baseUrl();
        return server;
    }

    /** Static state that outlives a test in the same sandbox. */
    public static void reset() throws Exception {
        UserManager.currentUserInfo = null;
        TaskManager.taskUnionModels.clear();
        TaskManager.taskFileModelList.clear();
        ((Collection<?>) field(ZBBaseActivity.class, "activityList")).clear();
        field(ZBBaseActivity.class, "homeActivity", null);
        ((Collection<?>) field(ZBPenManager.class, "listenerList")).clear();
        ZBPenManager.stopThread();
        ZBPenManager.disconnect();
        // Runs what stopping and disconnecting posted now, before the maps below are cleared, not
        // after.
        shadowOf(Looper.getMainLooper()).idle();
        ZBPenManager.deleteStrokeMap.clear();
        ((Map<?, ?>) field(ZBPenManager.class, "uploadStrokeMap")).clear();
        ((Map<?, ?>) field(SignImage.class, "pageImageMap")).clear();
        // Places the last accepted click in the past, so an earlier test's click cannot refuse the
        // next one.
        field(ZBClickLimitUtil.class, "lastClickTime", -1000L);
        ((Map<?, ?>) field(SignTaskFileUtil.class, "hashMap")).clear();
        ((Collection<?>) field(SignTaskFileUtil.class, "stringList")).clear();
    }

    /** Signs in as the app does: a code from the server's SMS stand-in, then the login call. */
    public static void signIn(StubServer server, String mobile) {
        if (!UserManager.getCode(mobile)) {
            fail("no code sent to " + mobile);
        }
        // The stub's store holds the last code it sent to this number; a null result means the
        // login failed.
        if (UserManager.userLogin(mobile, server.store.lastCode(mobile)) == null) {
            fail("login refused for " + mobile);
        }
        // The token is written on a thread, and read returns "" until the file exists.
        waitFor("the saved token", () -> !read("accessToken").isEmpty());
    }

    /** Signs in and opens Home, as the app does after a login. */
    public static HomeActivity home(StubServer server, String mobile) {
        signIn(server, mobile);
        // setup() takes Home through create, start and resume.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** An app-private file as the app reads it ("" when missing). */
    public static String read(String key) {
        return ZBPrivateFileUtil.read(RuntimeEnvironment.getApplication(), key);
    }

    /** Saves an app-private file as the app does (on a thread) and waits until it reads back. */
    public static void save(String key, String value) {
        ZBPrivateFileUtil.save(RuntimeEnvironment.getApplication(), key, value);
        // Save writes on a thread, so the value is read back until it matches.
        waitFor(key + " saved", () -> read(key).equals(value));
    }

    /** Runs the main looper until the condition holds (the app's worker threads post to it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock deadline of 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each pass first runs the posted tasks, then tests the condition, so a result posted
            // just before the deadline still counts.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // A real 20 ms pause gives worker threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the shown TextViews (buttons and edits included) under a view. */
    public static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        // A hidden view is skipped along with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return list;
        }
        // Empty texts are left out; a parent's text comes before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown TextView under a view whose text is exactly this, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The card holding a shown text (the RecyclerView item it is in), or null. */
    public static View card(View root, String text) {
        View v = findText(root, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The header row (R.id.rl_title) of a structure in a Home list. */
    public static View row(View root, String structure) {
        View v = findText(root, structure);
        while (v.getId() != R.id.rl_title) v = (View) v.getParent();
        return v;
    }

    /** Clicks after a second of the app's clock, so ZBClickLimitUtil lets it through. */
    public static void click(View view) {
        // Moving the looper's clock by 1100 ms also moves SystemClock, past the click limit; the
        // idle after the click runs what it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that started a screen of this class, taking the app's started intents until it comes. */
    public static Intent started(Class<? extends Activity> cls) {
        // An array lets the lambda store its result, since it can only capture effectively final
        // locals.
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent intent;
            // Takes every started intent each pass; only the last one of the wanted class is kept,
            // the others are discarded.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent().getClassName().equals(cls.getName())) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Object field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // Reads with a null instance, so only static fields work here.
        return f.get(null);
    }

    private static void field(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // Writes with a null instance, so only static fields work here.
        f.set(null, value);
    }
}
