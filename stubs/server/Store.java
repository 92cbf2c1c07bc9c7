// Stand-in backend for the PaperCloud app's server (the real one can't be had here), written from the app's
// callers: the in-memory state, seeded from one JSON data file (stubs/server/seed.json by default).
// Changes live in memory only. The public synchronized methods at the end are for tests that assert on state.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    final File dataFile;
    final JSONArray users;       // {loginName, mobile, name, oname, avatar}
    final JSONArray seals;       // {owner, keySN, signPwd, signSN, signName, unitName, imgData, width, height}
    final JSONArray structures;  // TaskModel header fields + operations[{operationNo, operationName, files[...]}]
    final JSONArray templates;   // {templateId, templateCode, pageCount, pageWidth, pageHeight, signBox, cells[...]}
    final JSONArray signDocs;    // seal documents: {taskId, owner, keySn, ..., status, nextTaskId}
    JSONObject version;          // latest app release {versionId, version, updateContent}

    final Map<String, String> codes = new HashMap<>();             // mobile -> last SMS code issued
    final Map<String, String> tokens = new HashMap<>();            // accessToken -> loginName
    final Map<String, Map<String, JSONObject>> strokes = new HashMap<>(); // "taskId@page" -> st -> stroke
    final Map<String, List<JSONObject>> addedPages = new HashMap<>();     // taskId -> [{pageId, originalPage, currentPage}]
    final Map<String, JSONArray> recognized = new HashMap<>();            // taskId -> reviewed cell values
    int pageSeq;

    /** The place of a task file: its structure, its operation and the file itself. */
    static final class Place {
        final JSONObject structure, operation, file;

        Place(JSONObject structure, JSONObject operation, JSONObject file) {
            this.structure = structure;
            this.operation = operation;
            this.file = file;
        }
    }

    Store(File dataFile) throws IOException {
        this.dataFile = dataFile;
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        JSONObject data = JSON.parseObject(text, Feature.OrderedField);
        users = data.getJSONArray("users");
        seals = data.getJSONArray("seals");
        structures = data.getJSONArray("structures");
        templates = data.getJSONArray("templates");
        signDocs = data.getJSONArray("signDocs");
        version = data.getJSONObject("version");
        for (int i = 0; i < seals.size(); i++) {
            JSONObject seal = seals.getJSONObject(i);
            if (seal.getString("imgData") == null) {
                seal.put("imgData", "data:image/png;base64," + Images.sealPngBase64());
            }
        }
    }

    /** The given data file, or the seed: stubs/server/seed.json from the working directory (or seed.json in it). */
    static File findDataFile(String path) throws FileNotFoundException {
        if (path != null) {
            File f = new File(path);
            if (!f.isFile()) throw new FileNotFoundException("data file not found: " + f.getAbsolutePath());
            return f;
        }
        for (String candidate : new String[]{"stubs/server/seed.json", "seed.json"}) {
            File f = new File(candidate);
            if (f.isFile()) return f;
        }
        throw new FileNotFoundException("stubs/server/seed.json not found from " + new File("").getAbsolutePath());
    }

    /** The placeholder APK: next to the data file, else stubs/server/PaperCloud.apk; null when neither exists. */
    File apkFile() {
        File f = new File(dataFile.getAbsoluteFile().getParentFile(), "PaperCloud.apk");
        if (f.isFile()) return f;
        f = new File("stubs/server/PaperCloud.apk");
        return f.isFile() ? f : null;
    }

    static JSONObject find(JSONArray list, String key, String value) {
        if (value == null) return null;
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (value.equals(o.getString(key))) return o;
        }
        return null;
    }

    JSONObject user(String loginName) {
        return find(users, "loginName", loginName);
    }

    JSONObject template(String templateId) {
        return find(templates, "templateId", templateId);
    }

    JSONObject signDoc(String taskId) {
        return find(signDocs, "taskId", taskId);
    }

    Place place(String taskId) {
        for (int i = 0; i < structures.size(); i++) {
            JSONObject structure = structures.getJSONObject(i);
            JSONArray operations = structure.getJSONArray("operations");
            for (int j = 0; j < operations.size(); j++) {
                JSONObject operation = operations.getJSONObject(j);
                JSONObject file = find(operation.getJSONArray("files"), "taskId", taskId);
                if (file != null) return new Place(structure, operation, file);
            }
        }
        return null;
    }

    Map<String, JSONObject> pageStrokes(String taskId, int page) {
        return strokes.computeIfAbsent(taskId + "@" + page, k -> new LinkedHashMap<>());
    }

    List<JSONObject> pages(String taskId) {
        return addedPages.computeIfAbsent(taskId, k -> new ArrayList<>());
    }

    // ---- state accessors for tests ----

    /** The last login code getCode issued for this mobile (null if none or already used). */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** The strokes stored for a task page, erased ones included (e = 1). */
    public synchronized List<JSONObject> strokes(String taskId, int page) {
        return new ArrayList<>(pageStrokes(taskId, page).values());
    }

    /** Whether the task file is finished (isFinish = 1). */
    public synchronized boolean isFinished(String taskId) {
        return place(taskId).file.getIntValue("isFinish") == 1;
    }

    /** The signature taskSign recorded for the task file, or null. */
    public synchronized JSONObject signature(String taskId) {
        return place(taskId).file.getJSONObject("signature");
    }

    /** The reviewed cell values recognizeData stored for the task file, or null. */
    public synchronized JSONArray recognizedData(String taskId) {
        return recognized.get(taskId);
    }

    /** A seal document's status: "pending", "sealed" or "voided". */
    public synchronized String signDocStatus(String taskId) {
        return signDoc(taskId).getString("status");
    }

    /** Replaces the latest release getVersion answers (e.g. raise versionId above 1 to get the update prompt). */
    public synchronized void setLatestVersion(int versionId, String versionName, String updateContent) {
        JSONObject v = new JSONObject(true);
        v.put("versionId", versionId);
        v.put("version", versionName);
        v.put("updateContent", updateContent);
        version = v;
    }
}
