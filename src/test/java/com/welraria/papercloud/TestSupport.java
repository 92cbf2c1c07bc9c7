package com.welraria.papercloud;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welraria.common.ZBPrivateFileUtil;
import com.welraria.control.ZBBaseActivity;
import com.welraria.control.ZBClickLimitUtil;
import com.welraria.papercloud.business.BusinessUtil;
import com.welraria.papercloud.business.UserManager;
import com.welraria.papercloud.pen.ZBPenManager;
import com.welraria.papercloud.util.SignImage;
import com.welraria.papercloud.util.SignTaskFileUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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
        StubServer server = StubServer.start(0, null);
        BusinessUtil.baseUrl = server.baseUrl();
        return server;
    }

    /** Static state that outlives a test in the same sandbox. */
    public static void reset() throws Exception {
        UserManager.currentUserInfo = null;
        ((Collection<?>) field(ZBBaseActivity.class, "activityList")).clear();
        field(ZBBaseActivity.class, "homeActivity", null);
        ((Collection<?>) field(ZBPenManager.class, "listenerList")).clear();
        ZBPenManager.stopThread();
        ZBPenManager.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        ((Map<?, ?>) field(SignImage.class, "pageImageMap")).clear();
        field(ZBClickLimitUtil.class, "lastClickTime", -1000L);
        ((Map<?, ?>) field(SignTaskFileUtil.class, "hashMap")).clear();
        ((Collection<?>) field(SignTaskFileUtil.class, "stringList")).clear();
    }

    /** Signs in as the app does: a code from the server's SMS stand-in, then the login call. */
    public static void signIn(StubServer server, String mobile) {
        if (!UserManager.getCode(mobile)) {
            fail("no code sent to " + mobile);
        }
        if (UserManager.userLogin(mobile, server.store.lastCode(mobile)) == null) {
            fail("login refused for " + mobile);
        }
        waitFor("the saved token", () -> !ZBPrivateFileUtil.read(RuntimeEnvironment.getApplication(), "accessToken").isEmpty());
    }

    /** Runs the main looper until the condition holds (the app's worker threads post to it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the shown TextViews (buttons and edits included) under a view. */
    public static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return list;
        }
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

    private static Object field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void field(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
