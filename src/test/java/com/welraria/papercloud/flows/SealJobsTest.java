/*
 * Drives the seal tab of Home through Robolectric against a StubServer that each test starts fresh
 * and stops afterwards. setUp signs in, switches to the second tab and waits for the structure
 * row. The helpers then chain expand, open, pickSealAndPlace and waitForDialog, so each test walks
 * from the list into SigntureActivity and on to the seal or void screen. Every screen a click
 * starts is built by hand from the intent TestSupport.started returns for it. Results are checked
 * both on screen and in the server's store.
 */
package com.welraria.papercloud.flows;

import static com.welraria.papercloud.TestSupport.card;
import static com.welraria.papercloud.TestSupport.click;
import static com.welraria.papercloud.TestSupport.findText;
import static com.welraria.papercloud.TestSupport.home;
import static com.welraria.papercloud.TestSupport.row;
import static com.welraria.papercloud.TestSupport.started;
import static com.welraria.papercloud.TestSupport.texts;
import static com.welraria.papercloud.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welraria.control.ZBBaseActivity;
import com.welraria.papercloud.R;
import com.welraria.papercloud.TestSupport;
import com.welraria.papercloud.business.UserManager;
import com.welraria.papercloud.view.activity.ChapterInvalidActivity;
import com.welraria.papercloud.view.activity.ElectronicSealActivity;
import com.welraria.papercloud.view.activity.HomeActivity;
import com.welraria.papercloud.view.activity.SigntureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The seal tab's jobs from Home on the seed data: zhangsan has SD001 (混凝土浇筑记录表, 2 pages,
 * linked to SD002) and SD002 (混凝土试块报告) waiting for his seal KEY-ZS-0001 (password 123456).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SealJobsTest {
    static final String STRUCTURE = "1号线盾构管片第001环", DOC1 = "混凝土浇筑记录表", DOC2 = "混凝土试块报告";
    StubServer server;
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so a seal or void in one test never carries over into
        // another test's store.
        server = TestSupport.startServer();
        home = home(server, TestSupport.MOBILE);
        // Tab index 1 is the seal tab; the wait below holds until its fragment has loaded the list
        // and shows the structure's name, since every test reads that list.
        home.tablayout.getTabAt(1).select();
        waitFor("the seal list", () -> findText(home.signatureFragment.getView(), STRUCTURE) != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSealTabListsThePendingDocumentsWithCountAndRedDot() {
        // The count line and the red dot on the tab both come from the two pending seed documents;
        // the 待签 label sits on a card, which exists only once the structure is expanded.
        assertTrue(texts(home.signatureFragment.getView()).contains("您有2个文件需要签章"));
        assertEquals(View.VISIBLE, home.tablayout.getTabAt(1).view.findViewById(R.id.ll_red).getVisibility());
        expand();
        assertTrue(texts(card(home.signatureFragment.getView(), DOC1)).contains("待签"));
    }

    @Test
    public void opensADocumentAndPagesThroughIt() {
        // recreate replaces the activity instance, so the returned reference is stale afterwards;
        // the new one is looked up through ZBBaseActivity.findActivity after the main looper has
        // run.
        open(DOC1).recreate(); // the screen turned: Android builds it and its pages anew
        shadowOf(Looper.getMainLooper()).idle();
        SigntureActivity doc = (SigntureActivity) ZBBaseActivity.findActivity(SigntureActivity.class);
        assertEquals("1/2", ((TextView) doc.findViewById(R.id.tv_page)).getText().toString());
        ViewPager pager = doc.findViewById(R.id.viewpager);
        // Moving the pager to index 1 updates the label from 1/2 to 2/2 once the looper idles; the
        // wait then checks that the page view tagged 2 has its image loaded, not just that the
        // label changed.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", ((TextView) doc.findViewById(R.id.tv_page)).getText().toString());
        waitFor("page 2 shown", () -> {
            View page = pager.findViewWithTag(2);
            return page != null && ((ImageView) page.findViewById(R.id.iv_image)).getDrawable() != null;
        });
    }

    @Test
    public void sealsADocumentThenTheLinkedNextOneAndShowsSealed() {
        SigntureActivity doc = open(DOC1);
        // The sign button starts ElectronicSealActivity; it is built from that started intent so
        // it sees the extras the app passed.
        click(doc.findViewById(R.id.ll_sign));
        ElectronicSealActivity seal = Robolectric.buildActivity(ElectronicSealActivity.class, started(ElectronicSealActivity.class)).setup().get();
        pickSealAndPlace(seal);
        click(seal.findViewById(R.id.tv_submit));
        // After the first submit the app offers to go on to the linked SD002, and SD001 is already
        // sealed in the store at that point.
        Dialog next = waitForDialog("继续签章");
        assertEquals("sealed", server.store.signDocStatus("SD001"));
        // Confirming the offer and submitting again seals SD002 on the same seal screen, which
        // ends with the final success dialog.
        click(next.findViewById(R.id.tv_queding));
        click(seal.findViewById(R.id.tv_submit));
        Dialog done = waitForDialog("签章成功，已完成提交");
        assertEquals("sealed", server.store.signDocStatus("SD002"));
        click(done.findViewById(R.id.tv_queding));
        // Confirming the last dialog must close both the seal screen and the document screen, and
        // the Home card for SD001 then reads 签章成功.
        assertTrue(seal.isFinishing() && doc.isFinishing());
        assertTrue(texts(card(home.signatureFragment.getView(), DOC1)).contains("签章成功"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void voidsADocumentWithAReasonAndShowsVoided() {
        SigntureActivity doc = open(DOC2);
        // The void button starts ChapterInvalidActivity, which opens with a dialog asking for the
        // reason.
        click(doc.findViewById(R.id.ll_cancellation));
        ChapterInvalidActivity invalid = Robolectric.buildActivity(ChapterInvalidActivity.class, started(ChapterInvalidActivity.class)).setup().get();
        Dialog reason = waitForDialog("作废原因");
        ((EditText) reason.findViewById(R.id.et_name)).setText("数据填写错误");
        click(reason.findViewById(R.id.tv_sure));
        // The typed reason becomes the text of tv_date, the label that is then dragged into place
        // before submitting.
        TextView label = invalid.findViewById(R.id.tv_date);
        assertEquals("数据填写错误", label.getText().toString());
        drag(label, 120, 200);
        click(invalid.findViewById(R.id.tv_submit));
        Dialog done = waitForDialog("作废成功，已完成提交");
        // At xhdpi the density is 2, so 40dp comes out as 80 pixels of left padding on the
        // dialog's decor view.
        assertEquals(80, done.getWindow().getDecorView().getPaddingLeft()); // 40dp side margins, as the seal's dialog
        assertEquals("voided", server.store.signDocStatus("SD002"));
        click(done.findViewById(R.id.tv_queding));
        assertTrue(invalid.isFinishing() && doc.isFinishing());
        assertTrue(texts(card(home.signatureFragment.getView(), DOC2)).contains("签章作废"));
    }

    @Test
    public void aWrongSealPasswordShowsTheErrorAndAsksAgain() {
        // The stored password is tried first when the seal screen opens, so a wrong one makes the
        // error appear without any input.
        UserManager.saveUserSignPwd("111111"); // a saved password that is no longer right
        SigntureActivity doc = open(DOC1);
        click(doc.findViewById(R.id.ll_sign));
        ElectronicSealActivity seal = Robolectric.buildActivity(ElectronicSealActivity.class, started(ElectronicSealActivity.class)).setup().get();
        waitFor("the error", () -> texts(seal).contains("密码错误，获取签章失败"));
        ((EditText) seal.findViewById(R.id.et_password)).setText("000000");
        click(seal.findViewById(R.id.tv_queding));
        // A second wrong entry must show the error again and also empty the password field for the
        // next try.
        waitFor("the error again", () -> texts(seal).contains("密码错误，获取签章失败")
                && ((EditText) seal.findViewById(R.id.et_password)).getText().length() == 0);
        ((EditText) seal.findViewById(R.id.et_password)).setText("123456");
        click(seal.findViewById(R.id.tv_queding));
        RecyclerView seals = seal.findViewById(R.id.rv_sign_list);
        // With the right password the list holds the one seal and the password panel is hidden.
        waitFor("the seals", () -> seals.getChildCount() == 1 && seal.findViewById(R.id.rl_sign_pwd).getVisibility() == View.GONE);
    }

    // ---- helpers ----

    /** Expands the structure and waits for the thumbnails of its files (a file opens only then). */
    private void expand() {
        // Tapping the row expands it; a card counts as ready when its gv_image view is hidden and
        // its iv_url thumbnail has a drawable.
        click(row(home.signatureFragment.getView(), STRUCTURE));
        for (String file : new String[]{DOC1, DOC2}) {
            waitFor("the thumbnail of " + file, () -> {
                View card = card(home.signatureFragment.getView(), file);
                return card != null && card.findViewById(R.id.gv_image).getVisibility() == View.GONE
                        && ((ImageView) card.findViewById(R.id.iv_url)).getDrawable() != null;
            });
        }
    }

    /**
     * Returns the document screen for file after expanding and tapping its card, checking that the
     * screen shows the file's name.
     */
    private SigntureActivity open(String file) {
        expand();
        click(card(home.signatureFragment.getView(), file));
        SigntureActivity doc = Robolectric.buildActivity(SigntureActivity.class, started(SigntureActivity.class)).setup().get();
        assertTrue(texts(doc).contains(file));
        return doc;
    }

    /**
     * Waits for the single seal and the page image, selects the seal, checks that the stamp became
     * visible and drags it 60 by 120 pixels onto the page.
     */
    private void pickSealAndPlace(ElectronicSealActivity seal) {
        RecyclerView seals = seal.findViewById(R.id.rv_sign_list);
        waitFor("the seals", () -> seals.getChildCount() == 1 && seal.findViewById(R.id.rl_sign_pwd).getVisibility() == View.GONE);
        waitFor("the page", () -> ((ImageView) seal.findViewById(R.id.iv_bitmap)).getDrawable() != null);
        click(seals.getChildAt(0).findViewById(R.id.ll_all));
        View stamp = seal.findViewById(R.id.iv_sign);
        assertEquals(View.VISIBLE, stamp.getVisibility());
        drag(stamp, 60, 120);
    }

    /**
     * Sends one down, move and up sequence at event times 0, 10 and 20. For drag(stamp, 60, 120)
     * the touch starts at (10, 10) and ends at (70, 130) in the view's own coordinates, then the
     * main looper runs so the move takes effect.
     */
    private static void drag(View view, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the latest dialog is showing and its decor view holds text, then returns that
     * dialog; an earlier dialog with other text does not satisfy the wait.
     */
    private static Dialog waitForDialog(String text) {
        waitFor("a dialog with " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }
}
