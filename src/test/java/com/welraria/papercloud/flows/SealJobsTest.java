package com.welraria.papercloud.flows;

import static com.welraria.papercloud.TestSupport.texts;
import static com.welraria.papercloud.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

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
        server = TestSupport.startServer();
        TestSupport.signIn(server, TestSupport.MOBILE);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.tablayout.getTabAt(1).select();
        waitFor("the seal list", () -> findText(home.signatureFragment.getView(), STRUCTURE) != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSealTabListsThePendingDocumentsWithCountAndRedDot() {
        assertTrue(texts(home.signatureFragment.getView()).contains("您有2个文件需要签章"));
        assertEquals(View.VISIBLE, home.tablayout.getTabAt(1).view.findViewById(R.id.ll_red).getVisibility());
        expand();
        assertTrue(texts(card(DOC1)).contains("待签"));
    }

    @Test
    public void opensADocumentAndPagesThroughIt() {
        SigntureActivity doc = open(DOC1);
        assertEquals("1/2", ((TextView) doc.findViewById(R.id.tv_page)).getText().toString());
        ViewPager pager = doc.findViewById(R.id.viewpager);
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
        click(doc.findViewById(R.id.ll_sign));
        ElectronicSealActivity seal = Robolectric.buildActivity(ElectronicSealActivity.class, started(ElectronicSealActivity.class)).setup().get();
        pickSealAndPlace(seal);
        click(seal.findViewById(R.id.tv_submit));
        Dialog next = waitForDialog("继续签章");
        assertEquals("sealed", server.store.signDocStatus("SD001"));
        click(next.findViewById(R.id.tv_queding));
        click(seal.findViewById(R.id.tv_submit));
        Dialog done = waitForDialog("签章成功，已完成提交");
        assertEquals("sealed", server.store.signDocStatus("SD002"));
        click(done.findViewById(R.id.tv_queding));
        assertTrue(seal.isFinishing() && doc.isFinishing());
        assertTrue(texts(card(DOC1)).contains("签章成功"));
    }

    @Test
    public void voidsADocumentWithAReasonAndShowsVoided() {
        SigntureActivity doc = open(DOC2);
        click(doc.findViewById(R.id.ll_cancellation));
        ChapterInvalidActivity invalid = Robolectric.buildActivity(ChapterInvalidActivity.class, started(ChapterInvalidActivity.class)).setup().get();
        Dialog reason = waitForDialog("作废原因");
        ((EditText) reason.findViewById(R.id.et_name)).setText("数据填写错误");
        click(reason.findViewById(R.id.tv_sure));
        TextView label = invalid.findViewById(R.id.tv_date);
        assertEquals("数据填写错误", label.getText().toString());
        drag(label, 120, 200);
        click(invalid.findViewById(R.id.tv_submit));
        Dialog done = waitForDialog("作废成功，已完成提交");
        assertEquals("voided", server.store.signDocStatus("SD002"));
        click(done.findViewById(R.id.tv_queding));
        assertTrue(invalid.isFinishing() && doc.isFinishing());
        assertTrue(texts(card(DOC2)).contains("签章作废"));
    }

    @Test
    public void aWrongSealPasswordShowsTheErrorAndAsksAgain() {
        UserManager.saveUserSignPwd("111111"); // a saved password that is no longer right
        SigntureActivity doc = open(DOC1);
        click(doc.findViewById(R.id.ll_sign));
        ElectronicSealActivity seal = Robolectric.buildActivity(ElectronicSealActivity.class, started(ElectronicSealActivity.class)).setup().get();
        waitFor("the error", () -> texts(seal).contains("密码错误，获取签章失败"));
        ((EditText) seal.findViewById(R.id.et_password)).setText("000000");
        click(seal.findViewById(R.id.tv_queding));
        waitFor("the error again", () -> texts(seal).contains("密码错误，获取签章失败")
                && ((EditText) seal.findViewById(R.id.et_password)).getText().length() == 0);
        ((EditText) seal.findViewById(R.id.et_password)).setText("123456");
        click(seal.findViewById(R.id.tv_queding));
        RecyclerView seals = seal.findViewById(R.id.rv_sign_list);
        waitFor("the seals", () -> seals.getChildCount() == 1 && seal.findViewById(R.id.rl_sign_pwd).getVisibility() == View.GONE);
    }

    // ---- helpers ----

    /** Expands the structure and waits for the thumbnails of its files (a file opens only then). */
    private void expand() {
        click(row(STRUCTURE));
        for (String file : new String[]{DOC1, DOC2}) {
            waitFor("the thumbnail of " + file, () -> card(file) != null
                    && card(file).findViewById(R.id.gv_image).getVisibility() == View.GONE
                    && ((ImageView) card(file).findViewById(R.id.iv_url)).getDrawable() != null);
        }
    }

    private SigntureActivity open(String file) {
        expand();
        click(card(file));
        SigntureActivity doc = Robolectric.buildActivity(SigntureActivity.class, started(SigntureActivity.class)).setup().get();
        assertTrue(texts(doc).contains(file));
        return doc;
    }

    private void pickSealAndPlace(ElectronicSealActivity seal) {
        RecyclerView seals = seal.findViewById(R.id.rv_sign_list);
        waitFor("the seals", () -> seals.getChildCount() == 1 && seal.findViewById(R.id.rl_sign_pwd).getVisibility() == View.GONE);
        waitFor("the page", () -> ((ImageView) seal.findViewById(R.id.iv_bitmap)).getDrawable() != null);
        click(seals.getChildAt(0).findViewById(R.id.ll_all));
        View stamp = seal.findViewById(R.id.iv_sign);
        assertEquals(View.VISIBLE, stamp.getVisibility());
        drag(stamp, 60, 120);
    }

    private static void drag(View view, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog waitForDialog(String text) {
        waitFor("a dialog with " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** The header row of a structure in the seal list. */
    private View row(String structure) {
        View v = findText(home.signatureFragment.getView(), structure);
        while (v.getId() != R.id.rl_title) v = (View) v.getParent();
        return v;
    }

    /** The card of a file in the seal list (the RecyclerView item holding its title). */
    private View card(String file) {
        View v = findText(home.signatureFragment.getView(), file);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static View findText(View view, String text) {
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

    /** Clicks after a second of the app's clock, so ZBClickLimitUtil lets it through. */
    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent().getClassName().equals(cls.getName())) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
