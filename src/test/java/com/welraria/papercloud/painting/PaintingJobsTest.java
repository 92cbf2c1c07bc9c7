/*
 * Exercises the pen-driven form flow. Home opens a two-page file into PaintingActivity, dots fed
 * to BlePenManager become strokes on the matching page, and the StubServer stores, erases and
 * recognises them. setUp signs in, registers and connects a pen and opens the file, so each test
 * starts with both pages drawn. stroke feeds six dots and runs the main looper, while inkPixels
 * renders a page's canvas to check that ink was really drawn. Results are checked in the
 * fragments' stroke lists, in the store and on Home, and tests that change the default locale
 * restore it in finally.
 */
package com.welraria.papercloud.painting;

import static com.welraria.papercloud.TestSupport.card;
import static com.welraria.papercloud.TestSupport.click;
import static com.welraria.papercloud.TestSupport.findText;
import static com.welraria.papercloud.TestSupport.home;
import static com.welraria.papercloud.TestSupport.row;
import static com.welraria.papercloud.TestSupport.started;
import static com.welraria.papercloud.TestSupport.texts;
import static com.welraria.papercloud.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tstudy.blepenlib.BlePenManager;
import com.welraria.common.ZBFormUtil;
import com.welraria.common.ZBStrokeUtil;
import com.welraria.control.ZBBaseActivity;
import com.welraria.papercloud.R;
import com.welraria.papercloud.TestSupport;
import com.welraria.papercloud.business.TaskManager;
import com.welraria.papercloud.pen.ZBCanvasFrame;
import com.welraria.papercloud.pen.ZBPenManager;
import com.welraria.papercloud.util.SignImage;
import com.welraria.papercloud.view.activity.ChooseTaskActivity;
import com.welraria.papercloud.view.activity.HomeActivity;
import com.welraria.papercloud.view.activity.PaintingActivity;
import com.welraria.papercloud.view.activity.SignActivity;
import com.welraria.papercloud.view.activity.TableActivity;
import com.welraria.papercloud.view.fragment.DrawPaintFragment;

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

import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/**
 * The painting jobs through the real screens: Home opens 坍落度检测记录表 (T1002, 2 pages from
 * 1713.100.0.11), the pen stand-in writes on it, the stand-in server stores and recognises.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintingJobsTest {
    /**
     * The file's two page addresses; a dot on one of them decides which of the file's pages
     * receives it.
     */
    static final String FILE = "坍落度检测记录表", PAGE1 = "1713.100.0.11", PAGE2 = "1713.100.0.12";
    StubServer server;
    HomeActivity home;
    PaintingActivity painting;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        home = home(server, TestSupport.MOBILE);
        // The pen is added and connected before openFile, which waits for
        // ZBPenManager.connectedPen to be set.
        BlePenManager.getInstance().addPen("pen-test", "AA:BB:CC:DD:EE:FF");
        ZBPenManager.connect("pen-test");
        painting = openFile();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensAFileFromHomeWithItsPages() {
        // One fragment per page, the title from the file's name and the label starting at 1/2;
        // backgrounds load later, so the wait comes before checking that the second fragment shows
        // page 2.
        assertEquals(2, painting.drawPaintFragmentsList.size());
        assertEquals(FILE, ((TextView) painting.findViewById(R.id.tv_bar_title)).getText().toString());
        assertEquals("1/2", ((TextView) painting.findViewById(R.id.tv_page)).getText().toString());
        waitFor("page backgrounds", () -> painting.drawPaintFragmentsList.stream().allMatch(f -> f.getBitmap() != null));
        assertEquals(2, painting.drawPaintFragmentsList.get(1).getShowPage());
    }

    @Test
    public void dotsBecomeAStrokeOnTheRightPageAndReachTheServer() {
        // Writing on PAGE2 while page 1 is on screen must move the pager to index 1 and add the
        // stroke only to page 2's list.
        stroke(PAGE2, 1000, 1000, 2000, 1500);
        DrawPaintFragment page2 = painting.drawPaintFragmentsList.get(1);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) painting.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(1, page2.currentPageStrokes.size());
        assertEquals(0, painting.drawPaintFragmentsList.get(0).currentPageStrokes.size());
        assertTrue("ink on page 2", inkPixels(page2.getZbCanvasFrame()) > 0);
        waitFor("the stroke on the server", () -> server.store.strokes("T1002", 2).size() == 1);
        JSONObject stored = server.store.strokes("T1002", 2).get(0);
        // The server keeps the stroke's point string as sent; the six dots written give six points
        // back.
        assertEquals(page2.currentPageStrokes.get(0).getP(), stored.getString("p"));
        assertEquals(6, ZBStrokeUtil.getPoints(stored.getString("p")).size());
    }

    @Test
    public void erasingAStrokeMarksItErasedOnTheServer() {
        stroke(PAGE1, 1000, 1000, 1500, 1000);
        waitFor("the stroke on the server", () -> server.store.strokes("T1002", 1).size() == 1);
        click(painting.findViewById(R.id.tv_eraser));
        DrawPaintFragment page1 = painting.drawPaintFragmentsList.get(0);
        assertEquals(View.VISIBLE, page1.eraser_layout.getVisibility());
        // zoom converts stroke units to the canvas frame's pixels: frame width divided by page
        // width times ZBFormUtil.FormChangeSize. The tap at (1200, 1000) in stroke units lies on
        // the stroke drawn from (1000, 1000) to (1500, 1000).
        float zoom = (float) (page1.getZbCanvasFrame().getWidth() / (painting.currentTask.getPageWidth() * ZBFormUtil.FormChangeSize));
        page1.eraser_layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1200 * zoom, 1000 * zoom, 0));
        page1.eraser_layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1200 * zoom, 1000 * zoom, 0));
        // The tap on the stroke sets its e flag to 1, leaves no ink on the frame and later marks e
        // as 1 for it in the store.
        assertEquals(1, page1.currentPageStrokes.get(0).getE());
        assertEquals(0, inkPixels(page1.getZbCanvasFrame()));
        waitFor("the server to mark it erased", () -> server.store.strokes("T1002", 1).get(0).getIntValue("e") == 1);
    }

    @Test
    public void addsAndDeletesAPageCopy() {
        stroke(PAGE1, 1000, 1000, 1500, 1000);
        // Adding a copy appends a third fragment that shows page 1 with its own page id; the task
        // gains one page entry and the label reads 3/3.
        click(painting.findViewById(R.id.tv_add_page));
        waitFor("the copy shown", () -> painting.drawPaintFragmentsList.size() == 3 && painting.drawPaintFragmentsList.get(2).getZbCanvasFrame() != null);
        DrawPaintFragment copy = painting.drawPaintFragmentsList.get(2);
        assertEquals(1, copy.getShowPage());
        assertNotNull(copy.getPageId());
        assertEquals("3/3", ((TextView) painting.findViewById(R.id.tv_page)).getText().toString());
        assertEquals(1, TaskManager.getTaskMessage("T1002").getPages().size());
        // the new list's pages are the ones shown: the stroke before is kept, one after is drawn
        assertTrue(painting.drawPaintFragmentsList.stream().allMatch(Fragment::isAdded));
        // Page 1's stroke from before the copy must be read back into the rebuilt list, and a
        // stroke on PAGE2 afterwards must reach its fragment.
        waitFor("page 1's stroke read again", () -> painting.drawPaintFragmentsList.get(0).currentPageStrokes.size() == 1);
        stroke(PAGE2, 1000, 1000, 2000, 1500);
        assertTrue("ink on page 2", inkPixels(painting.drawPaintFragmentsList.get(1).getZbCanvasFrame()) > 0);
        // currentPageNum(3) makes the copy the current page, so delete removes it, leaving two
        // fragments and no page entries in the task.
        painting.currentPageNum(3);
        click(painting.findViewById(R.id.tv_delete_page));
        waitFor("the copy gone", () -> painting.drawPaintFragmentsList.size() == 2);
        assertEquals(0, TaskManager.getTaskMessage("T1002").getPages().size());
    }

    @Test
    public void aDotOnAnotherFilesPageOffersThatFile() {
        // A dot on an address that is not one of this file's pages starts ChooseTaskActivity with
        // that address as the currentPageAddress extra.
        BlePenManager.getInstance().writeDot("1713.100.0.21", 1000, 1000, BlePenManager.DOT_DOWN);
        Intent intent = started(ChooseTaskActivity.class);
        assertEquals("1713.100.0.21", intent.getStringExtra("currentPageAddress"));
        Activity choose = Robolectric.buildActivity(ChooseTaskActivity.class, intent).setup().get();
        waitFor("the other file offered", () -> texts(choose).contains("管片外观检查表"));
        // picked: its screen alone takes the dots, until the user goes back to the first file
        click(card(choose.getWindow().getDecorView(), "管片外观检查表"));
        click(choose.findViewById(R.id.tv_sure));
        // Picking the offered file and confirming starts a second PaintingActivity for it; shown
        // waits until its pages are drawn.
        ActivityController<PaintingActivity> chosen = shown(started(PaintingActivity.class));
        stroke("1713.100.0.21", 1000, 1000, 2000, 1500);
        assertEquals(1, chosen.get().drawPaintFragmentsList.get(0).currentPageStrokes.size());
        assertTrue("ink on the chosen file", inkPixels(chosen.get().drawPaintFragmentsList.get(0).getZbCanvasFrame()) > 0);
        waitFor("the stroke on the chosen file", () -> server.store.strokes("T1003", 1).size() == 1);
        // The stroke lands on the chosen file's first page and in the store under T1003, and no
        // further screen is started for it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(chosen.get().findViewById(R.id.ll_back));
        // After back and the chosen screen's destruction, dots on PAGE1 reach the first file's
        // screen again.
        chosen.pause().stop().destroy();
        stroke(PAGE1, 1000, 1000, 1500, 1000);
        assertEquals(1, painting.drawPaintFragmentsList.get(0).currentPageStrokes.size());
        assertTrue("ink on the first file", inkPixels(painting.drawPaintFragmentsList.get(0).getZbCanvasFrame()) > 0);
    }

    @Test
    public void submitWithAnEmptyCellOpensTheReviewAndTheFixedRowGoesOn() {
        stroke(PAGE1, 3300, 1700, 3600, 1800); // 坍落度 cell filled, 外观质量 left empty
        // With one cell empty, submitting opens the review dialog, and 外观质量 is the first row of
        // discernModelList.
        click(painting.findViewById(R.id.tv_submit));
        waitFor("the review dialog", () -> painting.dialogDiscern != null && painting.dialogDiscern.isShowing());
        List<String> shown = texts(painting.dialogDiscern.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("填报错误（1）") && shown.contains("未填写"));
        assertEquals("外观质量", painting.discernModelList.get(0).getName());
        // the row fixed by hand: the dialog closes and the table opens with the value
        RecyclerView rows = painting.dialogDiscern.findViewById(R.id.recycler_view);
        ((TextView) rows.getChildAt(0).findViewById(R.id.tv_identify_value)).setText("2");
        // Confirming the row by hand empties discernModelList, closes the dialog and starts
        // TableActivity, whose discernStrokeAllList extra carries changeValue 2.0.
        click(rows.getChildAt(0).findViewById(R.id.tv_determine));
        assertTrue(painting.discernModelList.isEmpty() && !painting.dialogDiscern.isShowing());
        Intent open = started(TableActivity.class);
        String cells = open.getStringExtra("discernStrokeAllList");
        assertTrue(cells, cells.contains("\"changeValue\":2.0"));
        // the table shows the fixed value, with a decimal comma too, and still once the screen turns
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Built and recreated under a comma locale, the table must still show 2; finally puts
            // back the previous default so later tests are unaffected.
            ActivityController<TableActivity> table = Robolectric.buildActivity(TableActivity.class, open).setup();
            table.recreate();
            assertTrue(texts(table.get()).contains("2"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aTurnedScreenKeepsItsPagesAndTakesTheInk() {
        painting.recreate(); // Android builds the screen and its pages anew
        shadowOf(Looper.getMainLooper()).idle();
        // recreate replaces the activity, so the new instance is looked up; the wait holds until
        // both new fragments have a laid-out canvas before ink is written.
        PaintingActivity turned = (PaintingActivity) ZBBaseActivity.findActivity(PaintingActivity.class);
        waitFor("the pages drawn again", () -> turned.drawPaintFragmentsList.size() == 2 && turned.drawPaintFragmentsList.stream()
                .allMatch(f -> f.getZbCanvasFrame() != null && f.getZbCanvasFrame().getWidth() > 0));
        stroke(PAGE2, 1000, 1000, 2000, 1500);
        assertTrue("ink on page 2", inkPixels(turned.drawPaintFragmentsList.get(1).getZbCanvasFrame()) > 0);
    }

    @Test
    public void anOutOfRangeRowShowsInACommaLocaleAndIsKeptAsFilteredWithALoneDot() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma as the decimal separator
        try {
            // Four strokes in a cell whose range is 1 to 3 are recognised as 4 and flagged with
            // 数值错误.
            RecyclerView rows = reviewWithFourStrokesInARangeOfOneToThree();
            View row = rows.getChildAt(0);
            assertEquals("4", ((TextView) row.findViewById(R.id.tv_identify_value)).getText().toString());
            assertTrue(texts(row).contains("数值错误"));
            click(row.findViewById(R.id.ck_)); // kept as it is: confirm is offered
            ((TextView) row.findViewById(R.id.tv_identify_value)).setText(".");
            // With a lone dot in the field, the extra must still carry changeValue 4.0 followed by
            // a comma, so the dot did not become a value, and the row must be marked isFiltration
            // 1.
            click(row.findViewById(R.id.tv_determine));
            assertTrue(painting.discernModelList.isEmpty() && !painting.dialogDiscern.isShowing());
            String cells = started(TableActivity.class).getStringExtra("discernStrokeAllList");
            assertTrue(cells, cells.contains("\"changeValue\":4.0,") && cells.contains("\"isFiltration\":1"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aRowErasedAndRewrittenTwiceIsConfirmedAsReRecognizedNotAsChangedByHand() {
        RecyclerView rows = reviewWithFourStrokesInARangeOfOneToThree();
        // Two rounds: erase the cell and write two strokes, then erase and write one,
        // re-recognising each time; the expected value equals the number of strokes written.
        for (int strokes = 2; strokes >= 1; strokes--) { // a second try after the first result
            click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_eraser));
            // After the erase, only the 外观质量 stroke stays live on page 1.
            waitFor("the cell erased on the server", () -> liveStrokes() == 1);
            for (int i = 0; i < strokes; i++) stroke(PAGE1, 3300, 1650 + 80 * i, 3600, 1700 + 80 * i);
            // A copy of the loop variable, since the lambdas below need an effectively final
            // value.
            int written = strokes;
            // Waits until the new strokes are live in the store and the pen manager's timer has
            // stopped, before asking for re-recognition.
            waitFor("the new strokes synced", () -> liveStrokes() == 1 + written && !ZBPenManager.isTimerWorking);
            click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_discern_again));
            waitFor("the new value", () -> ((TextView) rows.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.tv_identify_value)).getText().toString().equals("" + written));
        }
        click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_determine));
        String cells = started(TableActivity.class).getStringExtra("discernStrokeAllList");
        // Values that came from re-recognition must not be marked isChange 1 in the extra.
        assertFalse(cells, cells.contains("\"isChange\":1"));
    }

    @Test
    public void submitWithAllCellsFineOpensTheTableSignsAndFinishes() {
        // Strokes fill both page-1 cells and page 2, so the review finds nothing and submit goes
        // straight to the table.
        stroke(PAGE1, 3300, 1700, 3600, 1800);
        stroke(PAGE1, 3300, 2200, 3600, 2300);
        stroke(PAGE2, 1000, 1000, 2000, 1500);
        TextView count = home.homePageFragment.getView().findViewById(R.id.tv_size);
        String before = count.getText().toString();
        click(painting.findViewById(R.id.tv_submit));
        Activity table = Robolectric.buildActivity(TableActivity.class, started(TableActivity.class)).setup().get();
        // Page 2's stroke is already in the store when the table opens.
        assertEquals(1, server.store.strokes("T1002", 2).size());
        click(table.findViewById(R.id.ll_sign));
        // Location and Bluetooth permissions are granted and GPS is enabled before the sign screen
        // is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, started(SignActivity.class)).setup().get();
        RecyclerView seals = sign.findViewById(R.id.rv_sign_list);
        // Waits for the seal list, picks the first seal and submits; the success dialog is found
        // by a text starting with 确定.
        waitFor("the seals", () -> seals.getChildCount() > 0);
        click(seals.getChildAt(0).findViewById(R.id.ll_all));
        click(sign.findViewById(R.id.tv_submit));
        waitFor("signed", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("确定")));
        Dialog success = ShadowDialog.getLatestDialog();
        // Waits until SignImage keeps the signed page images for the file, before the dialog is
        // confirmed.
        waitFor("the signed pages kept for the finished file", () -> SignImage.getPageImageMap("T1002", 2) != null);
        click(success.findViewById(R.id.tv_queding));
        // Confirming finishes the file in the store with 2 recognised entries, hides the card's
        // state view on Home and finishes the painting screen.
        assertTrue(server.store.isFinished("T1002"));
        assertEquals(2, server.store.recognizedData("T1002").size());
        waitFor("the file finished on Home", () -> {
            View card = card(home.getWindow().getDecorView(), FILE);
            return card != null && card.findViewById(R.id.ll_state).getVisibility() == View.GONE;
        });
        assertTrue(painting.isFinishing());
        // Home's count line as a fresh load of the same data shows it
        waitFor("the count line", () -> !count.getText().toString().equals(before));
        // The first wait only shows that the count changed; comparing it with a freshly built Home
        // checks the value it changed to.
        TextView fresh = Robolectric.buildActivity(HomeActivity.class).setup().get().homePageFragment.getView().findViewById(R.id.tv_size);
        waitFor("a fresh load", () -> fresh.getText().length() > 0);
        assertEquals(fresh.getText().toString(), count.getText().toString());
    }

    @Test
    public void aSignScreenBroughtBackAloneAfterTheAppEndedShowsNoEndlessLoading() throws Exception {
        TestSupport.reset(); // the app's process ended: Android brings back the sign screen without its file
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        // With no file behind the restored screen, the loading text for the user's seals must not
        // stay on screen.
        assertFalse(texts(sign).toString(), texts(sign).contains("正在获取用户签章..."));
    }

    // ---- helpers ----

    /** Home: expands the structure of the file and taps the file's card. */
    private PaintingActivity openFile() {
        // Waits for the pen connection first, then the structure row, expands it, taps the file's
        // card and returns the screen started for it with its pages drawn.
        waitFor("pen connected", () -> ZBPenManager.connectedPen != null);
        waitFor("the task list", () -> findText(home.getWindow().getDecorView(), "1号线盾构管片第001环") != null);
        click(row(home.getWindow().getDecorView(), "1号线盾构管片第001环"));
        waitFor("the file card", () -> card(home.getWindow().getDecorView(), FILE) != null);
        click(card(home.getWindow().getDecorView(), FILE));
        return shown(started(PaintingActivity.class)).get();
    }

    /** 坍落度 (range 1~3) written with 4 strokes, 外观质量 with 1; submitted: the review's rows. */
    private RecyclerView reviewWithFourStrokesInARangeOfOneToThree() {
        // Four strokes stacked 80 units apart down the 坍落度 cell and one in 外观质量, then submit; the
        // first flagged row must be 坍落度.
        for (int i = 0; i < 4; i++) stroke(PAGE1, 3300, 1650 + 80 * i, 3600, 1700 + 80 * i);
        stroke(PAGE1, 3300, 2200, 3600, 2300);
        click(painting.findViewById(R.id.tv_submit));
        waitFor("the review dialog", () -> painting.dialogDiscern != null && painting.dialogDiscern.isShowing());
        assertEquals("坍落度", painting.discernModelList.get(0).getName());
        return painting.dialogDiscern.findViewById(R.id.recycler_view);
    }

    /** Page 1's strokes on the server that are not erased. */
    private long liveStrokes() {
        // Counts strokes whose e is 0, so erased ones drop out while they stay in the store.
        return server.store.strokes("T1002", 1).stream().filter(s -> s.getIntValue("e") == 0).count();
    }

    /** Starts the painting screen of this intent and waits for its two pages drawn. */
    private static ActivityController<PaintingActivity> shown(Intent intent) {
        // setup runs the full create-to-resume sequence; a canvas frame wider than 0 shows that a
        // page was laid out, which stroke and inkPixels need.
        ActivityController<PaintingActivity> controller = Robolectric.buildActivity(PaintingActivity.class, intent).setup();
        PaintingActivity activity = controller.get();
        waitFor("the pages drawn", () -> activity.drawPaintFragmentsList.size() == 2 && activity.drawPaintFragmentsList.stream()
                .allMatch(f -> f.getZbCanvasFrame() != null && f.getZbCanvasFrame().getWidth() > 0));
        return controller;
    }

    /** A straight stroke of 6 dots from (x0,y0) to (x1,y1), stroke units. */
    private static void stroke(String address, int x0, int y0, int x1, int y1) {
        // i from 0 to 5 gives 6 evenly spaced dots by integer division; for (1000, 1000) to (2000,
        // 1500), i = 1 gives (1200, 1100). The first dot is DOT_DOWN, the last DOT_UP and the rest
        // DOT_MOVE.
        BlePenManager pen = BlePenManager.getInstance();
        for (int i = 0; i <= 5; i++) {
            pen.writeDot(address, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5,
                    i == 0 ? BlePenManager.DOT_DOWN : i == 5 ? BlePenManager.DOT_UP : BlePenManager.DOT_MOVE);
        }
        // Runs the main looper so dot handling posted there completes before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the frame into a new ARGB_8888 bitmap, which starts fully transparent, and counts
     * pixels whose alpha byte, the top 8 bits read with >>> 24, is not 0.
     */
    private static int inkPixels(ZBCanvasFrame frame) {
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) >>> 24 != 0) count++;
            }
        }
        return count;
    }
}
