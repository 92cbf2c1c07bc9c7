/*
 * Drives the pen jobs through real activities under Robolectric, with BlePenManager playing the
 * pen through addPen, setBattery and failNextConnect. Each run starts Home, makes a pen appear,
 * then watches Home's pen icon, the Mine and History tabs, the bind and detail screens, the saved
 * pen files and a local StubServer. setUp starts the server, grants the location and Bluetooth
 * permissions, and deletes the saved pen, so every run begins unbound. Connects finish on
 * BlePenManager's own thread after a delay, so results are awaited with waitFor rather than read
 * at once.
 */
package com.welraria.papercloud.pen;

import static com.welraria.papercloud.TestSupport.read;
import static com.welraria.papercloud.TestSupport.save;
import static com.welraria.papercloud.TestSupport.texts;
import static com.welraria.papercloud.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tstudy.blepenlib.BlePenManager;
import com.welraria.papercloud.R;
import com.welraria.papercloud.TestSupport;
import com.welraria.papercloud.model.StrokeModel;
import com.welraria.papercloud.view.activity.HomeActivity;
import com.welraria.papercloud.view.activity.PenBindActivity;
import com.welraria.papercloud.view.activity.PenDetailActivity;
import com.welraria.papercloud.view.fragment.HistoryFragment;
import com.welraria.papercloud.view.fragment.MineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * The pen jobs through the real screens, with the pen SDK stand-in playing the pen. Pens come into
 * range after Home is up; bindPenFromHome runs first and takes the slow first start of Home.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * BlePenManager has no call that removes a pen, so each run adds its pen under its own name
     * and MAC; a pen added earlier can then never be the one matched.
     */
    private final BlePenManager pen = BlePenManager.getInstance();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Only syncUploadsStrokeAndSendsErasedId signs in. The server answers every call except
        // getCode, userLogin and getVersion with 401 when there is no token.
        server = TestSupport.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // With both files gone each run starts with no bound pen. savedPenAutoConnects and
        // penDetailShowsBattery write them back before Home starts.
        app.deleteFile("penName");
        app.deleteFile("penMac");
    }

    @After
    public void tearDown() {
        // The thread is stopped and the pen disconnected before the main looper is idled, so work
        // those calls leave queued on the main thread runs here and not in the next run.
        ZBPenManager.stopThread();
        ZBPenManager.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void bindPenFromHome() {
        HomeActivity home = startHome();
        // Before any pen is in range, the Mine tab must show the unconnected text.
        assertEquals("未连接", fragment(home, MineFragment.class).tv_pen_state.getText().toString());
        pen.addPen("TP-Bind", "AA:00:00:00:00:01");
        PenBindActivity bind = openFromHomeIcon(home, PenBindActivity.class);
        clickPen(bind, "TP-Bind");
        waitFor("the bind screen to close", bind::isFinishing);
        waitFor("both keys saved", () -> read("penName").equals("TP-Bind") && read("penMac").equals("AA:00:00:00:00:01"));
        // Connected shows as different icon resources on Home (pen_w_g) and History (pen_b_g).
        // Each is compared by the resource its drawable was created from.
        assertEquals(R.mipmap.pen_w_g, icon(home.homePageFragment.iv_pen));
        assertEquals(R.mipmap.pen_b_g, icon(fragment(home, HistoryFragment.class).iv_right));
        assertEquals("已连接", fragment(home, MineFragment.class).tv_pen_state.getText().toString());
    }

    @Test
    public void savedPenAutoConnects() {
        // Only the name is saved and the MAC file stays deleted, so the auto-connect has to go by
        // name alone; BlePenManager.connect also takes only a name.
        save("penName", "TP-Auto");
        HomeActivity home = startHome();
        pen.addPen("TP-Auto", "AA:00:00:00:00:02"); // switched on after the app started
        // The wait covers BlePenManager's connect thread. That thread checks every 100 ms for the
        // pen to be in range, then sleeps CONNECT_TIME (1000 ms) before onConnected.
        waitFor("the home pen icon to turn connected", () -> icon(home.homePageFragment.iv_pen) == R.mipmap.pen_w_g);
        assertEquals("TP-Auto", ZBPenManager.connectedPen.getName());
        assertEquals("已连接", fragment(home, MineFragment.class).tv_pen_state.getText().toString());
    }

    @Test
    public void penDetailShowsBattery() {
        save("penName", "TP-Battery");
        save("penMac", "AA:00:00:00:00:03");
        HomeActivity home = startHome();
        // The battery is set before the pen appears, so the onBattery that follows onConnected
        // already carries 76.
        pen.setBattery(76);
        pen.addPen("TP-Battery", "AA:00:00:00:00:03");
        waitFor("the pen connected", () -> ZBPenManager.penState() == ZBPenStateEnum.Connected);
        PenDetailActivity detail = openFromHomeIcon(home, PenDetailActivity.class);
        assertEquals("76%", ((TextView) detail.findViewById(R.id.tv_dian)).getText().toString());
        assertTrue(texts(detail).contains("TP-Battery"));
        // With a pen connected, setBattery calls onBattery at once, so the open detail screen must
        // move to 55%.
        pen.setBattery(55);
        waitFor("the new battery shown", () -> ((TextView) detail.findViewById(R.id.tv_dian)).getText().toString().equals("55%"));
        // turned: Android destroys the screen without finishing it and makes a new one; the old one hears the pen no more
        ActivityController<PenDetailActivity> turned = Robolectric.buildActivity(PenDetailActivity.class).setup();
        // The old screen's text view is kept so the last check can show it stays at 55% after the
        // recreate.
        TextView old = turned.get().findViewById(R.id.tv_dian);
        turned.recreate();
        pen.setBattery(30);
        waitFor("the battery on the new screen", () -> ((TextView) turned.get().findViewById(R.id.tv_dian)).getText().toString().equals("30%"));
        // 55% rather than 30% shows the destroyed screen no longer updates once its replacement is
        // up.
        assertEquals("55%", old.getText().toString());
    }

    @Test
    public void failedConnectKeepsBindScreenUsable() {
        HomeActivity home = startHome();
        pen.addPen("TP-Fail", "AA:00:00:00:00:04");
        PenBindActivity bind = openFromHomeIcon(home, PenBindActivity.class);
        // The flag is set after the pen is listed and just before the click, so only this connect
        // fails. finishConnect clears the flag, which lets the second click connect.
        pen.failNextConnect();
        clickPen(bind, "TP-Fail");
        waitFor("the failure toast", () -> "连接失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        // After the failure the loading view must be hidden again and nothing saved, so the same
        // screen can take the retry.
        assertEquals(View.GONE, bind.findViewById(R.id.ll_loading).getVisibility());
        assertEquals("", read("penName"));
        clickPen(bind, "TP-Fail");
        waitFor("the bind screen to close", bind::isFinishing);
        waitFor("the name saved", () -> read("penName").equals("TP-Fail"));
    }

    @Test
    public void syncUploadsStrokeAndSendsErasedId() {
        TestSupport.signIn(server, TestSupport.MOBILE);
        save("penName", "TP-Sync");
        startHome();
        pen.addPen("TP-Sync", "AA:00:00:00:00:05");
        waitFor("the pen connected", () -> ZBPenManager.penState() == ZBPenStateEnum.Connected);
        StrokeModel stroke = new StrokeModel();
        stroke.setP("M100 100l20 20");
        stroke.setC("#000000");
        stroke.setT(10);
        stroke.setSt("1700000000001");
        // addUploadStroke queues the stroke for task T1001, page 1. The server stores strokes
        // keyed by st with putIfAbsent, so exactly one stroke with this st shows it arrived once.
        ZBPenManager.addUploadStroke("T1001", 1, stroke);
        waitFor("the stroke on the server", () -> server.store.strokes("T1001", 1).size() == 1);
        assertEquals("1700000000001", server.store.strokes("T1001", 1).get(0).getString("st"));
        // A "taskId_page" key listing the st makes ZBPenManager send it as erased. The server's
        // deleteTaskStroke then sets e = 1 on the stroke whose st equals it as a number.
        ZBPenManager.deleteStrokeMap.put("T1001_1", new ArrayList<>(Arrays.asList("1700000000001")));
        waitFor("the stroke erased on the server", () -> server.store.strokes("T1001", 1).get(0).getIntValue("e") == 1);
    }

    /**
     * The tests read tv_pen_state and iv_right straight after Home starts. So this waits until the
     * Mine and History fragments exist and have those views bound.
     */
    private HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the tabs", () -> fragment(home, MineFragment.class) != null && fragment(home, MineFragment.class).tv_pen_state != null
                && fragment(home, HistoryFragment.class) != null && fragment(home, HistoryFragment.class).iv_right != null);
        return home;
    }

    /**
     * Clicks Home's pen icon and checks which screen it asked for: the detail screen once a pen is
     * connected, the bind screen otherwise. Robolectric does not start the next activity itself,
     * so the captured intent is built and set up here.
     */
    private <T extends android.app.Activity> T openFromHomeIcon(HomeActivity home, Class<T> screen) {
        home.homePageFragment.iv_pen.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void clickPen(PenBindActivity bind, String name) {
        ListView list = bind.findViewById(R.id.lv_pen);
        // Scan results reach the list through callbacks, so the pen may not be listed yet when the
        // screen opens.
        waitFor(name + " listed", () -> position(list, name) >= 0);
        shadowOf(list).performItemClick(position(list, name));
    }

    /**
     * Finds the row whose text starts with the name and a newline, so a name that is only a prefix
     * of another does not match. Returns -1 while the pen is not listed.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(name + "\n")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first attached fragment of the given type, or null while Home has not yet added
     * that tab.
     */
    private static <T> T fragment(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Gives the resource id the drawable was created from, so icons can be compared with R.mipmap
     * constants.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
