// Stand-in backend for the PaperCloud app's server (the real one can't be had here), written from the app's
// callers: one method per call /papercloud/app/<name> (BusinessType constants and SignatureManager calls).
// Answers are computed from the Store and the request; a failure throws StubServer.Fail (non-200 status).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import stubserver.StubServer.Fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

final class Api {
    private final Store store;
    private final Random random = new Random();

    Api(Store store) {
        this.store = store;
    }

    /** Runs one call; the caller holds the store's lock. Returns the answer's "data". */
    Object call(String name, Map<String, String> p, String token) {
        switch (name) {
            case "getCode":
                return getCode(p.get("mobile"));
            case "userLogin":
                return userLogin(p.get("mobile"), p.get("code"));
            case "getVersion":
                return store.version;
            default:
                break;
        }
        String login = token == null ? null : store.tokens.get(token);
        if (login == null) throw new Fail(401, "登录已失效，请重新登录");
        String userId = p.get("userId") == null ? login : p.get("userId");
        switch (name) {
            case "getUserInfo":
                return store.user(login);
            case "getUserSignList":
                return getUserSignList(p.get("username"), p.get("signPwd"));
            case "getTaskList":
            case "getHistoryTaskList":
                return taskLists(name.equals("getHistoryTaskList"), userId, p);
            case "getListUserTaskNew": {
                JSONObject data = new JSONObject(true);
                data.put("tasks", tasks(userId, f -> f.getIntValue("reissue") != 1,
                        p.get("structureCode"), p.get("operationNo"), null, null));
                return data;
            }
            case "getTemplateMetadata":
                return templateMetadata(p.get("templateId"));
            case "taskSign":
                return taskSign(p);
            case "finishTask":
                return finishTask(p.get("taskId"), p.get("gpsInfo"));
            case "getTaskMessage":
                return taskMessage(p.get("taskId"));
            case "copyTaskPage":
                return copyTaskPage(p.get("taskId"), intParam(p, "originalPage"));
            case "deleteTaskPage":
                return deleteTaskPage(p.get("pageId"));
            case "upLoadStroke":
                return upLoadStroke(p.get("taskId"), intParam(p, "page"), p.get("strokeList"));
            case "findStroke":
                place(p.get("taskId"));
                return new JSONArray(new ArrayList<>(store.pageStrokes(p.get("taskId"), intParam(p, "page")).values()));
            case "deleteTaskStroke":
                return deleteTaskStroke(p.get("taskId"), intParam(p, "page"), p.get("strokeCT"));
            case "discernStroke":
                return discernStroke(p.get("taskId"));
            case "singleRecognize":
                return singleRecognize(p.get("taskId"), p.get("checkId"));
            case "recognizeData":
                return recognizeData(p.get("taskId"), p.get("data"));
            case "getSignTaskList":
                return signTaskList(userId);
            case "getSignTaskImg": {
                JSONObject doc = signDoc(p.get("taskId"));
                JSONObject info = new JSONObject(true);
                info.put("pageCount", doc.getIntValue("pageCount"));
                info.put("pageWidth", doc.getDoubleValue("pageWidth"));
                info.put("pageHeight", doc.getDoubleValue("pageHeight"));
                return info;
            }
            case "signTheSignature":
                return signTheSignature(p);
            case "finishSignTask":
                return finishSignTask(p.get("taskId"), p.get("text"), intParam(p, "type"));
            case "cancelSignTask":
                return cancelSignTask(p);
            case "getSignTaskTime":
                return System.currentTimeMillis();
            default:
                throw new Fail(404, "接口不存在: " + name);
        }
    }

    // ---- user ----

    private Object getCode(String mobile) {
        if (mobile == null || !mobile.matches("^1[3-9]\\d{9}$")) throw new Fail(400, "手机号格式不正确");
        if (Store.find(store.users, "mobile", mobile) == null) throw new Fail(404, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        store.codes.put(mobile, code);
        // Stand-in for the SMS gateway: the code goes to the console.
        System.out.println("[stub-sms] " + mobile + " 验证码: " + code);
        return true;
    }

    private Object userLogin(String mobile, String code) {
        if (code == null || !code.equals(store.codes.get(mobile))) throw new Fail(400, "验证码错误");
        store.codes.remove(mobile);
        JSONObject user = Store.find(store.users, "mobile", mobile);
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, user.getString("loginName"));
        JSONObject data = new JSONObject(true);
        data.put("sysUser", user);
        data.put("accessToken", token);
        return data;
    }

    /** username is a login name or a seal's keySN; every matching seal must have the given password. */
    private Object getUserSignList(String username, String signPwd) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < store.seals.size(); i++) {
            JSONObject seal = store.seals.getJSONObject(i);
            if (username == null || !(username.equals(seal.getString("owner")) || username.equals(seal.getString("keySN")))) {
                continue;
            }
            if (!seal.getString("signPwd").equals(signPwd)) throw new Fail(400, "签章密码错误");
            JSONObject out = new JSONObject(true);
            out.putAll(seal);
            out.remove("signPwd");
            list.add(out);
        }
        if (list.isEmpty()) throw new Fail(404, "未找到签章");
        return list;
    }

    private JSONObject checkSeal(String keySN, String signPwd) {
        JSONObject seal = Store.find(store.seals, "keySN", keySN);
        if (seal == null) throw new Fail(404, "签章不存在");
        if (!seal.getString("signPwd").equals(signPwd)) throw new Fail(400, "签章密码错误");
        return seal;
    }

    // ---- tasks ----

    private Object taskLists(boolean history, String userId, Map<String, String> p) {
        Predicate<JSONObject> mine = f -> createdBy(f, userId) && f.getIntValue("isFinish") == 1;
        JSONObject data = new JSONObject(true);
        if (history) {
            // Finished files of this user; refilled reissues apart.
            String name = p.get("structureName"), classCode = p.get("structureClassCode"), op = p.get("operationNo");
            data.put("tasks", tasks(userId, mine.and(f -> f.getIntValue("reissue") == 0), null, op, name, classCode));
            data.put("reissueTasks", tasks(userId, mine.and(f -> f.getIntValue("reissue") == 2), null, op, name, classCode));
        } else {
            // All files of the user's structures; files reopened for refilling (reissue = 1) apart.
            data.put("tasks", tasks(userId, f -> f.getIntValue("reissue") != 1, null, p.get("operationNo"), null, null));
            data.put("reissueTasks", tasks(userId, f -> f.getIntValue("reissue") == 1, null, p.get("operationNo"), null, null));
        }
        return data;
    }

    /** Structures the user takes part in (named in some file's createUsers), with the kept files. Empty filters match all. */
    private JSONArray tasks(String userId, Predicate<JSONObject> keep, String structureCode, String operationNo,
                            String structureName, String classCode) {
        JSONArray tasks = new JSONArray();
        for (int i = 0; i < store.structures.size(); i++) {
            JSONObject s = store.structures.getJSONObject(i);
            if (!matches(structureCode, s.getString("structureCode"))
                    || !matches(classCode, s.getString("structureClassCode"))
                    || (structureName != null && !structureName.isEmpty()
                    && !s.getString("structureName").contains(structureName))) {
                continue;
            }
            boolean takesPart = false;
            JSONArray operationList = new JSONArray();
            for (Object o : s.getJSONArray("operations")) {
                JSONObject op = (JSONObject) o;
                JSONArray fileList = new JSONArray();
                for (JSONObject f : sorted(op)) {
                    takesPart |= createdBy(f, userId);
                    if (keep.test(f)) fileList.add(fileDto(op, f));
                }
                if (matches(operationNo, op.getString("operationNo")) && !fileList.isEmpty()) {
                    JSONObject opOut = new JSONObject(true);
                    opOut.put("operationNo", op.getString("operationNo"));
                    opOut.put("operationName", op.getString("operationName"));
                    opOut.put("fileList", fileList);
                    operationList.add(opOut);
                }
            }
            if (takesPart && !operationList.isEmpty()) {
                JSONObject task = header(s);
                task.put("operationList", operationList);
                tasks.add(task);
            }
        }
        return tasks;
    }

    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals(value);
    }

    private static boolean createdBy(JSONObject file, String userId) {
        return userId == null || Arrays.asList(file.getString("createUsers").split("\\s*,\\s*")).contains(userId);
    }

    private static List<JSONObject> sorted(JSONObject op) {
        List<JSONObject> files = op.getJSONArray("files").toJavaList(JSONObject.class);
        files.sort(Comparator.comparingInt(f -> f.getIntValue("sort")));
        return files;
    }

    private static JSONObject header(JSONObject structure) {
        JSONObject h = new JSONObject(true);
        h.putAll(structure);
        h.remove("operations");
        return h;
    }

    /** A file as TaskModel's FileListDTO; canDo = 1 when every earlier file (by sort) of the operation is finished. */
    private JSONObject fileDto(JSONObject op, JSONObject f) {
        int canDo = 1;
        for (JSONObject other : sorted(op)) {
            if (other.getIntValue("sort") < f.getIntValue("sort") && other.getIntValue("isFinish") != 1) canDo = 0;
        }
        JSONObject t = store.template(f.getString("templateId"));
        JSONObject d = new JSONObject(true);
        d.put("taskId", f.getString("taskId"));
        d.put("fileName", f.getString("fileName"));
        d.put("fileCode", f.getString("fileCode"));
        d.put("templateCode", t.getString("templateCode"));
        d.put("templateId", f.getString("templateId"));
        d.put("sort", f.getIntValue("sort"));
        d.put("isFinish", f.getIntValue("isFinish"));
        d.put("createUsers", f.getString("createUsers"));
        d.put("pageCount", t.getIntValue("pageCount"));
        d.put("pageWidth", t.getDoubleValue("pageWidth"));
        d.put("pageHeight", t.getDoubleValue("pageHeight"));
        d.put("startPageAddress", f.getString("startPageAddress"));
        d.put("canDo", canDo);
        d.put("keySn", f.getString("keySn"));
        return d;
    }

    private Store.Place place(String taskId) {
        Store.Place place = store.place(taskId);
        if (place == null) throw new Fail(404, "任务不存在");
        return place;
    }

    private Object templateMetadata(String templateId) {
        JSONObject t = store.template(templateId);
        if (t == null) throw new Fail(404, "模板不存在");
        JSONArray list = new JSONArray();
        JSONObject sign = new JSONObject(true);
        sign.put("type", "sign");
        sign.putAll(t.getJSONObject("signBox"));
        list.add(sign);
        for (Object o : t.getJSONArray("cells")) {
            JSONObject cell = new JSONObject(true);
            cell.put("type", "cell");
            cell.putAll((JSONObject) o);
            list.add(cell);
        }
        return list;
    }

    /** TaskFileModel: structure header, operation, file fields, reissue, isSign and the added pages. */
    private Object taskMessage(String taskId) {
        Store.Place pl = place(taskId);
        JSONObject m = header(pl.structure);
        m.put("operationNo", pl.operation.getString("operationNo"));
        m.put("operationName", pl.operation.getString("operationName"));
        m.putAll(fileDto(pl.operation, pl.file));
        m.put("reissue", pl.file.getIntValue("reissue") == 1);
        m.put("isSign", pl.file.getIntValue("isSign"));
        m.put("pages", new JSONArray(new ArrayList<>(store.pages(taskId))));
        return m;
    }

    private Object copyTaskPage(String taskId, int originalPage) {
        Store.Place pl = place(taskId);
        List<JSONObject> pages = store.pages(taskId);
        JSONObject page = new JSONObject(true);
        page.put("pageId", "page-" + (++store.pageSeq));
        page.put("originalPage", originalPage);
        page.put("currentPage", store.template(pl.file.getString("templateId")).getIntValue("pageCount") + pages.size() + 1);
        pages.add(page);
        return page;
    }

    /** Removes an added page and its strokes; later added pages move down one, with their strokes. */
    private Object deleteTaskPage(String pageId) {
        for (Map.Entry<String, List<JSONObject>> e : store.addedPages.entrySet()) {
            String taskId = e.getKey();
            JSONObject page = e.getValue().stream().filter(x -> pageId != null && pageId.equals(x.getString("pageId")))
                    .findFirst().orElse(null);
            if (page == null) continue;
            int removed = page.getIntValue("currentPage");
            e.getValue().remove(page);
            store.strokes.remove(taskId + "@" + removed);
            for (JSONObject later : e.getValue()) {
                int n = later.getIntValue("currentPage");
                if (n > removed) {
                    later.put("currentPage", n - 1);
                    Map<String, JSONObject> moved = store.strokes.remove(taskId + "@" + n);
                    if (moved != null) store.strokes.put(taskId + "@" + (n - 1), moved);
                }
            }
            return true;
        }
        throw new Fail(404, "页面不存在");
    }

    private Object taskSign(Map<String, String> p) {
        checkSeal(p.get("keySN"), p.get("signPwd"));
        Store.Place pl = place(p.get("taskId"));
        JSONObject sig = new JSONObject(true);
        for (String k : new String[]{"keySN", "signSN", "signName", "unitName", "signPage", "x", "y", "timeX", "timeY", "signImg"}) {
            if (p.get(k) != null) sig.put(k, p.get(k));
        }
        sig.put("date", new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
        pl.file.put("signature", sig);
        pl.file.put("isSign", 1);
        return true;
    }

    private Object finishTask(String taskId, String gpsInfo) {
        Store.Place pl = place(taskId);
        pl.file.put("isFinish", 1);
        pl.file.put("finishTime", System.currentTimeMillis());
        pl.file.put("gpsInfo", gpsInfo);
        if (pl.file.getIntValue("reissue") == 1) pl.file.put("reissue", 2);
        return true;
    }

    // ---- strokes and recognition ----

    private Object upLoadStroke(String taskId, int page, String strokeList) {
        place(taskId);
        Map<String, JSONObject> stored = store.pageStrokes(taskId, page);
        for (Object o : parseArray(strokeList, "strokeList")) {
            JSONObject stroke = (JSONObject) o;
            stroke.remove("points");
            stored.putIfAbsent(stroke.getString("st"), stroke);
        }
        return true;
    }

    /** Marks erased (e = 1) the page's strokes whose st equals, as a number, one of the listed values. */
    private Object deleteTaskStroke(String taskId, int page, String strokeCT) {
        place(taskId);
        Set<Long> erased = new HashSet<>();
        for (Object o : parseArray(strokeCT, "strokeCT")) erased.add(Long.valueOf(o.toString()));
        for (JSONObject stroke : store.pageStrokes(taskId, page).values()) {
            try {
                if (erased.contains(Long.valueOf(stroke.getString("st")))) stroke.put("e", 1);
            } catch (NumberFormatException e) {
                // an st that is not a number matches nothing
            }
        }
        return true;
    }

    private List<JSONObject> cells(String taskId) {
        Store.Place pl = place(taskId);
        return store.template(pl.file.getString("templateId")).getJSONArray("cells").toJavaList(JSONObject.class);
    }

    private Object discernStroke(String taskId) {
        JSONArray list = new JSONArray();
        for (JSONObject cell : cells(taskId)) {
            list.add(Recognition.recognize(cell, store.pageStrokes(taskId, cell.getIntValue("pageNum")).values()));
        }
        return list;
    }

    private Object singleRecognize(String taskId, String checkId) {
        for (JSONObject cell : cells(taskId)) {
            if (cell.getString("checkId").equals(checkId)) {
                return Recognition.recognize(cell, store.pageStrokes(taskId, cell.getIntValue("pageNum")).values());
            }
        }
        throw new Fail(404, "识别项不存在");
    }

    private Object recognizeData(String taskId, String data) {
        place(taskId);
        store.recognized.put(taskId, parseArray(data, "data"));
        return true;
    }

    private static JSONArray parseArray(String text, String name) {
        try {
            JSONArray array = JSON.parseArray(text);
            if (array == null) throw new Fail(400, "缺少参数: " + name);
            return array;
        } catch (JSONException e) {
            throw new Fail(400, "参数格式错误: " + name);
        }
    }

    private static int intParam(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(p.get(name).trim());
        } catch (RuntimeException e) {
            throw new Fail(400, "参数错误: " + name);
        }
    }

    // ---- seal documents ----

    private JSONObject signDoc(String taskId) {
        JSONObject doc = store.signDoc(taskId);
        if (doc == null) throw new Fail(404, "签章文件不存在");
        return doc;
    }

    /** The user's pending seal documents as SignTaskModel: structure, then operation, then files. */
    private Object signTaskList(String userId) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < store.signDocs.size(); i++) {
            JSONObject doc = store.signDocs.getJSONObject(i);
            if (!doc.getString("owner").equals(userId) || !"pending".equals(doc.getString("status"))) continue;
            JSONObject task = null;
            for (Object o : list) {
                if (((JSONObject) o).getString("structureName").equals(doc.getString("structureName"))) task = (JSONObject) o;
            }
            if (task == null) {
                task = new JSONObject(true);
                task.put("structureName", doc.getString("structureName"));
                task.put("structureClassName", doc.getString("structureClassName"));
                task.put("engineeringPosition", doc.getString("engineeringPosition"));
                task.put("operationList", new JSONArray());
                list.add(task);
            }
            JSONObject op = Store.find(task.getJSONArray("operationList"), "operationName", doc.getString("operationName"));
            if (op == null) {
                op = new JSONObject(true);
                op.put("operationName", doc.getString("operationName"));
                op.put("fileList", new JSONArray());
                task.getJSONArray("operationList").add(op);
            }
            JSONObject f = new JSONObject(true);
            for (String k : new String[]{"taskId", "fileName", "templateCode", "pdfPath", "keySn", "finishFileName", "filePath"}) {
                f.put(k, doc.getString(k));
            }
            f.put("pageNum", doc.getIntValue("pageCount"));
            op.getJSONArray("fileList").add(f);
        }
        return list;
    }

    private Object signTheSignature(Map<String, String> p) {
        checkSeal(p.get("keySN"), p.get("signPwd"));
        JSONObject doc = signDoc(p.get("taskId"));
        JSONObject stamp = new JSONObject(true);
        for (String k : new String[]{"keySN", "signSN", "signName", "unitName", "x", "y"}) stamp.put(k, p.get(k));
        stamp.put("date", new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
        doc.put("stamp", stamp);
        return true;
    }

    /** type 1 seals, 2 voids; a sealed document's linked next one, still pending, comes back for the same signer. */
    private Object finishSignTask(String taskId, String text, int type) {
        JSONObject doc = signDoc(taskId);
        if (type != 1 && type != 2) throw new Fail(400, "参数错误: type");
        doc.put("status", type == 1 ? "sealed" : "voided");
        doc.put("reason", text);
        JSONObject result = new JSONObject(true);
        JSONObject next = type == 1 ? store.signDoc(doc.getString("nextTaskId")) : null;
        boolean pending = next != null && "pending".equals(next.getString("status"));
        result.put("nextTaskId", pending ? next.getString("taskId") : null);
        result.put("keySn", pending ? next.getString("keySn") : null);
        return result;
    }

    private Object cancelSignTask(Map<String, String> p) {
        JSONObject doc = signDoc(p.get("taskId"));
        JSONObject mark = new JSONObject(true);
        for (String k : new String[]{"templateCode", "x", "y", "width", "height", "img"}) mark.put(k, p.get(k));
        doc.put("voidMark", mark);
        doc.put("status", "voided");
        return true;
    }
}
