/*
 * Drives HomeActivity and the screens it opens under Robolectric with native graphics, against a
 * new StubServer for each test, and checks what the user sees: the task tab's count and rows, the
 * order rules for opening a file, History's chips, search and pull, a finished file's pages, the
 * update dialog and leaving the app. The helpers at the end stand in for a device: laidOut forces
 * measure and layout so that RecyclerView binds rows, rows reads each row as text, card expands a
 * row and finds a file's card, and pull feeds a drag gesture. Some tests hold the lock on
 * server.store to keep answers back, then release it. tearDown switches real draw traversals off
 * again because some tests turn them on.
 */
package com.welraria.papercloud.flows;

import static com.welraria.papercloud.TestSupport.home;
import static com.welraria.papercloud.TestSupport.texts;
import static com.welraria.papercloud.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welraria.bitmap.ZBBitmapUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.TestSupport;
import com.welraria.papercloud.business.TaskManager;
import com.welraria.papercloud.model.TaskModel;
import com.welraria.papercloud.util.SignImage;
import com.welraria.papercloud.view.activity.HomeActivity;
import com.welraria.papercloud.view.activity.TaskFinishActivity;
import com.welraria.papercloud.view.fragment.HistoryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

/**
 * Home's own jobs on the stand-in server's seed (zhangsan; lisi for another user's file): the task tab,
 * History, a finished file with an added copy, the update prompt and leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {
    /**
     * Structure names from the seed data, matched against row text of the form name, space, badge.
     */
    static final String RING1 = "1号线盾构管片第001环", RING2 = "1号线盾构第002环";
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The setting is static, so it is reset here or it would carry into the next test in this
        // process.
        ShadowView.setUseRealDrawTraversals(false);
        server.stop();
    }

    @Test
    public void taskTabCountsTheFilesMarksTheReissueAndRefreshesOnPull() {
        ShadowView.setUseRealDrawTraversals(true); // the spinner's animation runs, so a pull ends in a refresh
        HomeActivity home = home(server, TestSupport.MOBILE);
        View tab = home.homePageFragment.getView();
        TextView count = tab.findViewById(R.id.tv_size);
        waitFor("the task list", () -> count.getText().toString().startsWith("您共有"));
        // The count text must match exactly, both the total of 3 and the 2 open now.
        assertEquals("您共有3个文件需要填报,当前可填报(2)个", count.getText().toString());
        assertEquals(View.VISIBLE, home.tablayout.getTabAt(0).view.findViewById(R.id.ll_red).getVisibility());
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        // A hidden badge leaves a trailing space, as in the third row. The first row carries the
        // reissue badge, which goes with the red dot on the first tab checked above.
        assertEquals(List.of(RING2 + " 补", RING1 + " 1", RING2 + " "), rows(list));

        // Finishing T1002 directly through TaskManager changes the server's data without the tab
        // knowing, so only the pull below can bring the total from 3 to 2.
        TaskManager.finishTask("T1002", ""); // filled on another device
        pull(tab.findViewById(R.id.smart));
        waitFor("the refreshed count", () -> count.getText().toString().equals("您共有2个文件需要填报,当前可填报(2)个"));
    }

    @Test
    public void aFileLaterInTheOrderMustWait() {
        HomeActivity home = home(server, TestSupport.MOBILE);
        RecyclerView list = home.homePageFragment.getView().findViewById(R.id.recycler_view);
        // The clicked file comes later in the fill order. The app must refuse it with a toast and
        // start no activity.
        card(list, 1, "管片外观检查表").performClick();
        assertEquals("请按顺序填报", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anotherUsersFileMustWaitForThem() {
        HomeActivity home = home(server, "13800000002"); // lisi takes part in 001环 through 管片外观检查表
        RecyclerView list = home.homePageFragment.getView().findViewById(R.id.recycler_view);
        // The click must be refused with a toast, and no activity may start.
        card(list, 0, "坍落度检测记录表").performClick();
        assertEquals("请等待其他人填报", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void historyFiltersByChipSearchesByNameAndOpensAFile() {
        ShadowView.setUseRealDrawTraversals(true); // for the pull at the end
        HomeActivity home = home(server, TestSupport.MOBILE);
        home.tablayout.getTabAt(2).select();
        // After the third tab is selected, History is expected at index 2 of the fragment list;
        // the cast fails if that order changes.
        HistoryFragment history = (HistoryFragment) home.getSupportFragmentManager().getFragments().get(2);
        View tab = history.getView();
        RecyclerView list = tab.findViewById(R.id.rv_content);
        waitFor("the history", () -> rows(list).size() == 2);
        assertEquals(List.of(RING1 + " 1", RING2 + " 1"), rows(list));

        // The chip list is laid out by hand so that a bound row exists at index 3.
        RecyclerView chips = laidOut(tab.findViewById(R.id.recycler_view_top));
        assertEquals("B类中埋环", ((TextView) chips.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_type)).getText());
        // The filter is applied at once, since the next line checks it without waiting; the first
        // chip at index 0 then brings both rows back.
        chips.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ll_bg).performClick();
        assertEquals(List.of(RING2 + " 1"), rows(list));
        laidOut(chips).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_bg).performClick();
        assertEquals(2, rows(list).size());

        tab.findViewById(R.id.iv_search).performClick();
        EditText key = tab.findViewById(R.id.et_text);
        key.setText("001环");
        // onEditorAction with the search action acts as the keyboard's search key. The result
        // arrives later, hence the waitFor.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search result", () -> rows(list).equals(List.of(RING1 + " 1")));

        card(list, 0, "混凝土浇筑记录表").performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(TaskFinishActivity.class.getName(), open.getComponent().getClassName());
        // The opened file travels as a Serializable extra named task, and its id shows which card
        // was clicked.
        assertEquals("T1001", ((TaskModel.OperationListDTO.FileListDTO) open.getSerializableExtra("task")).getTaskId());

        // The thumbnail must have finished loading before the server stops, so the emptied list
        // comes from the failed pull alone.
        waitFor("the file's thumbnail", () -> ((ImageView) TestSupport.card(list, "混凝土浇筑记录表").findViewById(R.id.iv_url)).getDrawable() != null);
        server.stop(); // no answer: a pull empties the list, and the list shows that
        pull(tab.findViewById(R.id.smart));
        waitFor("the emptied list", () -> list.getAdapter().getItemCount() == 0);
        // The extra second lets pending layout run, so getChildCount reflects the list after the
        // empty adapter has been laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.getChildCount()); // no row left of the list it had
    }

    @Test
    public void leavingHomeWhileItsListsLoadKeepsTheAppAlive() throws Exception {
        TestSupport.signIn(server, TestSupport.MOBILE);
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions on background threads reach this handler instead of being lost, so the last
        // assertion fails on any crash.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        List<Thread> loads = new ArrayList<>();
        synchronized (server.store) { // the server answers once Home is gone
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            home.get().refreshCurrentFileList("S1", "OP01"); // as after a signed file
            // A load is recognised by a stack frame from the fragment package, and exactly four
            // must be running before Home is destroyed.
            waitFor("the tabs' loads", () -> {
                // The list is rebuilt on every poll, so it ends with exactly the threads seen on
                // the passing check, and those are joined below.
                loads.clear();
                Thread.getAllStackTraces().forEach((t, s) -> {
                    if (Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(HistoryFragment.class.getPackage().getName()))) loads.add(t);
                });
                return loads.size() == 4;
            });
            home.pause().stop().destroy();
        }
        // Each load has up to five seconds to finish once the lock is released. A crash in its
        // callback on the destroyed Home would land in crashes.
        for (Thread t : loads) t.join(5000);
        // Cleared so that later tests get the default handling.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void finishedFileShowsItsPagesWithTheAddedCopy() {
        HomeActivity home = home(server, TestSupport.MOBILE);
        // One copy of page 1 takes T1001 from two pages to the three awaited below.
        assertTrue(TaskManager.copyTaskPage("T1001", 1));
        RecyclerView list = home.homePageFragment.getView().findViewById(R.id.recycler_view);
        card(list, 1, "混凝土浇筑记录表").performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(TaskFinishActivity.class.getName(), open.getComponent().getClassName());

        TaskFinishActivity file = Robolectric.buildActivity(TaskFinishActivity.class, open).setup().get();
        assertTrue(texts(file).containsAll(List.of("混凝土浇筑记录表", "F-01")));
        RecyclerView pages = file.findViewById(R.id.recycler_view);
        waitFor("the pages", () -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 3);
        // Each poll lays the list out again, since rows are bound only by layout, and all three
        // rows must have an image.
        waitFor("the page images", () -> {
            laidOut(pages);
            for (int i = 0; i < 3; i++) {
                if (((ImageView) pages.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_bitmap)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void aPageLoadingWhileTheListScrollsShowsInItsOwnRowOnly() {
        HomeActivity home = home(server, TestSupport.MOBILE);
        // Three copies take T1001 to five pages, which the wait below checks through page 5's
        // image map.
        for (int i = 0; i < 3; i++) assertTrue(TaskManager.copyTaskPage("T1001", 1));
        card(home.homePageFragment.getView().findViewById(R.id.recycler_view), 1, "混凝土浇筑记录表").performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        ActivityController<TaskFinishActivity> first = Robolectric.buildActivity(TaskFinishActivity.class, open).setup();
        // The first visit caches all five page images. Waiting until no download thread remains
        // means none runs on into the second visit.
        waitFor("the 5 pages loaded", () -> SignImage.getPageImageMap("T1001", 5) != null && !loading());
        first.pause().stop().destroy(); // back; a sixth page is added and the file opened again
        // With five pages already cached, only page 6 has to be fetched on the second visit.
        assertTrue(TaskManager.copyTaskPage("T1001", 1));
        RecyclerView pages = Robolectric.buildActivity(TaskFinishActivity.class, open).setup().get().findViewById(R.id.recycler_view);
        waitFor("the first page", () -> shows(pages, 0) == 1);
        int step = pages.getChildAt(0).getHeight(); // a page fills the list
        synchronized (server.store) { // the sixth page is still on its way
            // Five steps of one page height move from position 0 to 5. The row reused there showed
            // an earlier page, and shows must now return 0 for it.
            for (int i = 0; i < 5; i++) pages.scrollBy(0, step);
            assertEquals(0, shows(pages, 5)); // not the page its reused row showed before
            for (int i = 0; i < 4; i++) pages.scrollBy(0, -step); // that row now shows page 2
        }
        // Once the lock is released page 6 arrives, and the row at position 1 must still show page
        // 2, not the late image.
        waitFor("the sixth page", () -> SignImage.getPageImageMap("T1001", 6) != null);
        assertEquals(2, shows(pages, 1));
    }

    @Test
    public void aHistoryRowOpenedWithTheServerGoneShowsItsFilesWithoutThumbnails() {
        HomeActivity home = home(server, TestSupport.MOBILE);
        home.tablayout.getTabAt(2).select();
        RecyclerView list = home.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.rv_content);
        waitFor("the history", () -> rows(list).size() == 2);
        server.stop(); // the connection is lost
        // card expands the row after the server has stopped, so this file's thumbnail download
        // fails.
        View file = card(list, 0, "混凝土浇筑记录表");
        waitFor("the thumbnail's load to end", () -> !loading());
        // Idling runs whatever the failed load posted before the drawable is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ImageView) file.findViewById(R.id.iv_url)).getDrawable());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndCanBeDismissed() {
        // Version code 2, name 1.1, which the prompt shows with a V prefix.
        server.store.setLatestVersion(2, "1.1", "修复若干问题");
        // An external directory and the storage permission give the download a place to write.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        home(server, TestSupport.MOBILE);
        waitFor("the update prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).containsAll(List.of("[发现新版本V1.1]", "修复若干问题")));

        // Confirming shows the progress bar at once; the wait then requires it to reach 100.
        prompt.findViewById(R.id.tv_quding).performClick();
        ProgressBar bar = prompt.findViewById(R.id.pb);
        assertEquals(View.VISIBLE, bar.getVisibility());
        waitFor("the download", () -> bar.getProgress() == 100);

        // Cancel must close the dialog even after the download has finished.
        prompt.findViewById(R.id.tv_quxiao).performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void aClosedHomeStopsCheckingForNewVersions() {
        TestSupport.signIn(server, TestSupport.MOBILE);
        // Threads already alive are left out, so only a thread that Home started and that still
        // runs HomeActivity code keeps the wait going.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        waitFor("Home's version check to end", () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> !before.contains(t.getKey())
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(HomeActivity.class.getName()))));
    }

    @Test
    public void backTwiceLeavesTheApp() {
        HomeActivity home = home(server, TestSupport.MOBILE);
        home.onBackPressed();
        // The first back press only shows the warning toast and does not finish.
        assertEquals("再按一次退出纸云同步", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(home.isFinishing());
        // the app ends the process 500 ms later: stopped here so the test's JVM lives on
        SecurityManager none = System.getSecurityManager();
        // Every permission check passes except exit, which throws, so System.exit becomes an
        // exception raised while the looper runs.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Advancing the clock 500 ms runs the delayed exit. If this returns normally, no exit
            // was attempted and the test fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            throw new AssertionError("the app did not exit");
        } catch (SecurityException e) {
            // Status 0 is required, the code of a normal exit.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(none);
        }
    }

    // ---- helpers ----

    /** A pull down on the list, as a finger does. */
    private static void pull(View refresh) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first load's spinner ends
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp. The finger moves from y 20 to 820 in 40-pixel steps, an
        // 800-pixel pull, which the tests rely on to start a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 820; y += 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 820, 0));
        // A second idle lets the refresh start and its spinner run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A fixed 720 by 6000 pixels is tall enough for RecyclerView to bind many rows at once, so
        // findViewHolderForAdapterPosition finds them without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list;
    }

    /** Whether an image is still being downloaded. */
    private static boolean loading() {
        // A download counts only while a ZBBitmapUtil frame is on some live thread's stack, so a
        // queued but unstarted download is not seen.
        return Thread.getAllStackTraces().values().stream()
                .anyMatch(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(ZBBitmapUtil.class.getName())));
    }

    /** The page whose loaded image the row at this position shows (0: none). */
    private static int shows(RecyclerView pages, int position) {
        RecyclerView.ViewHolder row = pages.findViewHolderForAdapterPosition(position);
        // A position with no bound row gives a null image, and so 0.
        Drawable image = row == null ? null : ((ImageView) row.itemView.findViewById(R.id.iv_bitmap)).getDrawable();
        // Pages are tried from 1 upward while a cached map exists, and the match is by bitmap
        // identity. The loop stops at the first missing page, so a gap hides any later page.
        for (int page = 1; image != null && SignImage.getPageImageMap("T1001", page) != null; page++) {
            if (SignImage.getPageImageMap("T1001", page).getSignBitmap() == ((BitmapDrawable) image).getBitmap()) return page;
        }
        return 0;
    }

    /** Each row of a structure list as "name badge". */
    private static List<String> rows(RecyclerView list) {
        // Laying out first gives every position a bound holder. An unbound position would return
        // null and throw on itemView.
        laidOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView badge = row.findViewById(R.id.tv_num);
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
                    + (badge.getVisibility() == View.VISIBLE ? badge.getText() : ""));
        }
        return rows;
    }

    /** Expands the structure row and returns the card of the file. */
    private static View card(RecyclerView list, int row, String fileName) {
        // Waits until the list has more than row rows, so that row is a valid position.
        waitFor("the list", () -> rows(list).size() > row);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rl_title).performClick();
        // Idling runs the expansion's posted work before the list is laid out again and searched
        // for the card.
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.card(laidOut(list).findViewHolderForAdapterPosition(row).itemView, fileName);
    }
}
