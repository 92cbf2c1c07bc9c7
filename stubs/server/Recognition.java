// Stand-in backend for the PaperCloud app's server (the real one can't be had here), written from the app's
// callers (StrokeManager.getDiscernStroke / singleRecognize, DiscernModel).
//
// STAND-IN FOR A HANDWRITING RECOGNITION SERVICE. No package here recognises handwriting, so this does not
// read digits: for a recognition cell it counts the not-erased strokes whose points all fall inside the
// cell's box and answers that count as the cell's value (null when there are none).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class Recognition {
    /** Stroke units per page unit (mm), as the client's ZBFormUtil.FormChangeSize. */
    static final double STROKE_UNITS = 26.666666666666668;

    private Recognition() {
    }

    /** The DiscernModel answer for one cell, given the strokes of the cell's page. */
    static JSONObject recognize(JSONObject cell, Collection<JSONObject> pageStrokes) {
        double left = cell.getDoubleValue("x") * STROKE_UNITS;
        double top = cell.getDoubleValue("y") * STROKE_UNITS;
        double right = left + cell.getDoubleValue("width") * STROKE_UNITS;
        double bottom = top + cell.getDoubleValue("height") * STROKE_UNITS;
        int count = 0;
        for (JSONObject stroke : pageStrokes) {
            if (stroke.getIntValue("e") != 0) continue;
            List<int[]> points = points(stroke.getString("p"));
            boolean inside = !points.isEmpty();
            for (int[] pt : points) {
                if (pt[0] < left || pt[0] > right || pt[1] < top || pt[1] > bottom) {
                    inside = false;
                    break;
                }
            }
            if (inside) count++;
        }
        Double value = count == 0 ? null : (double) count;
        JSONObject d = new JSONObject(true);
        d.put("checkId", cell.getString("checkId"));
        d.put("name", cell.getString("name"));
        d.put("pageNum", cell.getIntValue("pageNum"));
        d.put("rowNum", cell.getIntValue("rowNum"));
        d.put("columnNum", cell.getIntValue("columnNum"));
        d.put("x", cell.getDoubleValue("x"));
        d.put("y", cell.getDoubleValue("y"));
        d.put("width", cell.getDoubleValue("width"));
        d.put("height", cell.getDoubleValue("height"));
        d.put("value", value);
        d.put("changeValue", value);
        // A cell without a range gets a wide one, so any count is in range.
        d.put("minValue", cell.containsKey("minValue") ? cell.getDoubleValue("minValue") : 0d);
        d.put("maxValue", cell.containsKey("maxValue") ? cell.getDoubleValue("maxValue") : 9999d);
        d.put("isChange", 0);
        d.put("isFiltration", 0);
        return d;
    }

    /**
     * Points of a stroke path "M<x> <y>l<dx> <dy>..." in stroke units: an absolute start, then offsets that
     * add up (the format the client's ZBStrokeUtil writes and reads).
     */
    static List<int[]> points(String p) {
        List<int[]> points = new ArrayList<>();
        if (p == null) return points;
        String[] parts = p.split("l");
        if (parts.length != 2) return points;
        try {
            String[] start = parts[0].replaceFirst("M", "").trim().split("\\s+");
            int x = Integer.parseInt(start[0]);
            int y = Integer.parseInt(start[1]);
            points.add(new int[]{x, y});
            String offsets = parts[1].replace("-", " -").trim();
            String[] d = offsets.isEmpty() ? new String[0] : offsets.split("\\s+");
            for (int i = 0; i + 1 < d.length; i += 2) {
                x += Integer.parseInt(d[i]);
                y += Integer.parseInt(d[i + 1]);
                points.add(new int[]{x, y});
            }
        } catch (RuntimeException e) {
            // An unreadable path counts as no points.
            points.clear();
        }
        return points;
    }
}
