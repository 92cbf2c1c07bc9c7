/*
 * Runs the business managers against a StubServer and checks how their answers are parsed, then
 * checks ZBHttpClient's request building against a bare JDK HttpServer that records what arrives.
 * setUp starts a new server before each test and tearDown stops it, so no test shares a server
 * instance with another. Most tests first call TestSupport.signIn, whose saved token the later
 * manager calls send. The last test does not use the StubServer at all: it binds its own echo
 * server to a free port and stops it in a finally block.
 */
package com.welraria.papercloud.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welraria.httpclient.ZBContentType;
import com.welraria.httpclient.ZBFileParam;
import com.welraria.httpclient.ZBHttpClient;
import com.welraria.httpclient.ZBMethod;
import com.welraria.httpclient.ZBParams;
import com.welraria.httpclient.ZBRequest;
import com.welraria.httpclient.ZBResultString;
import com.welraria.papercloud.TestSupport;
import com.welraria.papercloud.model.SignFileInfoModel;
import com.welraria.papercloud.model.StrokeModel;
import com.welraria.papercloud.model.TemplateMetadataModel;
import com.welraria.papercloud.model.UserSignModel;
import com.welraria.papercloud.view.activity.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** The managers' calls against the stand-in server, and the ZBHttpClient rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BusinessLayerTest {
    /**
     * A new instance for every test, created in setUp and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void queryFormAndListCallsReachTheServerAndAreParsed() {
        // getCode (query) and userLogin (form body); the saved token then opens getUserInfo
        TestSupport.signIn(server, TestSupport.MOBILE);
        assertEquals("张三", UserManager.getUserInfo().getName());

        TemplateMetadataModel sign = null;
        // The loop keeps the last entry typed sign; if none matches, sign stays null and the next
        // line fails with a NullPointerException rather than an assertion message.
        for (TemplateMetadataModel m : TaskManager.getTemplateMetadata("TPL01")) {
            if ("sign".equals(m.getType())) sign = m;
        }
        assertEquals(2, sign.getPageNum());
        assertEquals(150, sign.getX(), 0);
        assertEquals(250, sign.getY(), 0);
        SignFileInfoModel info = SignatureManager.getSighTaskImg("SD001", "signTask/SD001.pdf");
        assertEquals(2, info.getPageCount());
        assertEquals(297, info.getPageHeight(), 0);

        List<UserSignModel> seals = UserManager.getUserSignList("zhangsan", "123456");
        assertEquals("KEY-ZS-0001", seals.get(0).getKeySN());
        // The 0.01 tolerance covers rounding: 113.39 × 25.4 / 72 ≈ 40.0015.
        assertEquals(40.0, seals.get(0).getWidth(), 0.01); // 113.39 pt in mm

        StrokeModel stroke = new StrokeModel();
        stroke.setP("M10 20l3 4");
        stroke.setC("#FF0000");
        stroke.setT(2.5f);
        stroke.setSt("1700000000001");
        // The st value set above is what picks this stroke back out of whatever else page 1 of
        // T1002 holds.
        assertTrue(StrokeManager.uploadStroke("T1002", 1, Collections.singletonList(stroke)));
        StrokeModel back = null;
        for (StrokeModel s : StrokeManager.findStroke("T1002", 1)) {
            if ("1700000000001".equals(s.getSt())) back = s;
        }
        assertEquals("M10 20l3 4", back.getP());
        assertEquals("#FF0000", back.getC());
        assertEquals(2.5f, back.getT(), 0);
        // Only path, colour, width and st were set, so the points list must come back empty, and
        // non-null since size() is called on it.
        assertEquals(0, back.getPoints().size());

        // a refresh of an operation the cached task does not list leaves the cached files as they were
        TaskManager.getTaskList();
        // getTaskList fills the static TaskManager.taskFileModelList; its size is the baseline
        // that the refresh below must leave unchanged.
        int files = TaskManager.taskFileModelList.size();
        assertTrue(TaskManager.getListUserTaskNew("S1", "OP99"));
        assertEquals(files, TaskManager.taskFileModelList.size());

        // the token and the sign password stay out of the system log
        String token = TestSupport.read("accessToken");
        // ShadowLog holds every android.util.Log call made during the test, so this scans all
        // output from the sign-in and manager calls above. String.valueOf turns a null message
        // into text instead of throwing.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains(token) || String.valueOf(item.msg).contains("123456"));
        }
    }

    @Test
    public void aPageAskedForTwiceAtOnceIsCachedOnce() {
        TestSupport.signIn(server, TestSupport.MOBILE);
        StrokeModel stroke = new StrokeModel();
        stroke.setP("M10 20l3 4");
        stroke.setSt("1700000000002");
        // Page 1 of T1003 holds exactly this one stroke, so every answer below must report a list
        // of size one.
        assertTrue(StrokeManager.uploadStroke("T1003", 1, Collections.singletonList(stroke)));
        Robolectric.buildActivity(AboutActivity.class).setup(); // the answers are posted to the top screen
        List<Integer> sizes = new ArrayList<>();
        // Both requests go out before either answers, and both callbacks must still run. The third
        // call is checked straight after it returns, with no waitFor, so it must deliver at once
        // from the cache; otherwise sizes would hold only two entries.
        StrokeManager.getPageStroke("T1003", 1, list -> sizes.add(list.size()));
        StrokeManager.getPageStroke("T1003", 1, list -> sizes.add(list.size()));
        TestSupport.waitFor("both answers", () -> sizes.size() == 2);
        StrokeManager.getPageStroke("T1003", 1, list -> sizes.add(list.size()));
        assertEquals(Arrays.asList(1, 1, 1), sizes);
    }

    @Test
    public void aFailedCallCarriesTheServersMessage() {
        // No sign-in has run in this test yet, so the server refuses with 401. The status and the
        // server's message must come back in the result and not as an exception.
        ZBResultString result = BusinessUtil.getString(BusinessType.getUserInfo, null);
        assertFalse(result.isSuccess());
        assertEquals(401, result.getReturnStatus());
        assertEquals("登录已失效，请重新登录", result.getMessage());

        TestSupport.signIn(server, TestSupport.MOBILE);
        ZBParams params = new ZBParams();
        params.addBodyParam("username", "zhangsan");
        // This password differs from the 123456 accepted in the first test, so the server answers
        // 400.
        params.addBodyParam("signPwd", "000000");
        result = BusinessUtil.getString(BusinessType.getUserSignList, params);
        assertFalse(result.isSuccess());
        assertEquals(400, result.getReturnStatus());
        assertEquals("签章密码错误", result.getMessage());
        // never null, even for an unknown document
        assertFalse(SignatureManager.finishSignTask("NO-SUCH-TASK", "", 1).isSuccess());
    }

    @Test
    public void httpClientRules() throws Exception {
        // The handler writes these slots on the server's thread. Each slot is read only after
        // getString has returned, and that happens only after the handler has sent its response.
        String[] seen = new String[3]; // query, content type, body
        // Port 0 lets the system choose a free port, which is read back below through getAddress.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        echo.createContext("/", ex -> {
            seen[0] = ex.getRequestURI().getRawQuery();
            seen[1] = ex.getRequestHeaders().getFirst("Content-Type");
            seen[2] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The declared length of 2 matches the two bytes of ok, so the client reads a complete
            // body and reports success.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        echo.start();
        String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/echo";
        try {
            // a raw body replaces the other body params
            ZBParams params = new ZBParams();
            params.addBodyParam("k", "v");
            params.addBody("{\"a\":1}");
            // The assertion on seen[2] shows that the k=v body param never reached the wire.
            assertTrue(new ZBHttpClient(new ZBRequest(url, ZBMethod.POST, ZBContentType.RawJson), params).getString().isSuccess());
            assertEquals("{\"a\":1}", seen[2]);

            // a file param forces multipart, whose header names the boundary the body uses
            params = new ZBParams();
            params.addBodyParam("k", "v");
            params.addBodyFileParam("file", new ZBFileParam("a.txt", "hello".getBytes(StandardCharsets.UTF_8)));
            // UrlEncoded is requested here, yet the file param alone must switch the request to
            // multipart.
            assertTrue(new ZBHttpClient(new ZBRequest(url, ZBMethod.POST, ZBContentType.UrlEncoded), params).getString().isSuccess());
            // matches() requires the whole header to have exactly this form, with the boundary as
            // one run of non-space characters.
            Matcher m = Pattern.compile("multipart/form-data; boundary=(\\S+)").matcher(seen[1]);
            assertTrue(seen[1], m.matches());
            String b = m.group(1);
            // The plain field must come first, with CRLF line endings and a blank line between its
            // header and its value.
            assertTrue(seen[2], seen[2].startsWith("--" + b + "\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\nv\r\n--" + b + "\r\n"));
            assertTrue(seen[2], seen[2].contains("name=\"file\"; filename=\"a.txt\""));
            // The body must end with the closing delimiter: the boundary, two dashes and a final
            // CRLF.
            assertTrue(seen[2], seen[2].endsWith("\r\n\r\nhello\r\n--" + b + "--\r\n"));

            // query params are appended to a url that already has a query
            params = new ZBParams();
            params.addUrlParam("k", "a b");
            assertTrue(new ZBHttpClient(new ZBRequest(url + "?x=1", ZBMethod.GET, ZBContentType.UrlEncoded), params).getString().isSuccess());
            // The space is form-encoded as +, and the new pair is joined to the existing x=1 with
            // an ampersand, not a second question mark.
            assertEquals("x=1&k=a+b", seen[0]);
        } finally {
            // A delay of 0 frees the port at once, even after a failed assertion.
            echo.stop(0);
        }
    }
}
