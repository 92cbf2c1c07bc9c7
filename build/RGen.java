/*
 * Builds each library package's R.java from two R.txt files. The app's R.txt is read first into a
 * map keyed by "class name". Each library symbol then takes the app's line for that key, so
 * library code sees the ids the app link assigned. Each argument from the third on is
 * "<package>:<R.txt path>" and must contain a colon. Symbols are grouped per resource class, and
 * each file is written into the gen directory under the folders of its package.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the R class of each library package: the symbols of that library's R.txt with the ids
 * that the app's link gave them (app R.txt).
 * Usage: java RGen.java <app R.txt> <gen dir> <package>:<library R.txt> ...
 */
public class RGen {
    public static void main(String[] args) throws IOException {
        Map<String, String> app = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            // Split limit 4 keeps the whole value in one field, so an int[] value with spaces such
            // as "{ 1, 2 }" stays intact; lines with fewer than four fields never enter the map.
            String[] f = line.split(" ", 4);
            if (f.length == 4) {
                app.put(f[1] + " " + f[2], line);
            }
        }
        for (int i = 2; i < args.length; i++) {
            int colon = args[i].indexOf(':');
            String pkg = args[i].substring(0, colon);
            // No R.java is written for this package; its arguments are skipped entirely.
            if (pkg.equals("com.welraria.papercloud")) {
                continue;
            }
            // TreeMap orders the nested classes by name, so the same inputs always give the same
            // file.
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(Paths.get(args[i].substring(colon + 1)), StandardCharsets.UTF_8)) {
                String[] f = line.split(" ", 4);
                if (f.length < 4) {
                    continue;
                }
                // A symbol missing from the app R.txt keeps its own library line, type and value.
                String[] g = app.getOrDefault(f[1] + " " + f[2], line).split(" ", 4);
                // For int[] the braces are stripped and put back once, e.g. "{ 1, 2 }" gives "1,
                // 2" and then "{ 1, 2 }".
                String value = g[0].equals("int[]") ? "{ " + g[3].replaceAll("[{}]", "").trim() + " }" : g[3];
                types.computeIfAbsent(f[1], k -> new StringBuilder())
                        .append("        public static ").append(g[0]).append(' ').append(f[2])
                        .append(" = ").append(value).append(";\n");
            }
            StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> e : types.entrySet()) {
                out.append("    public static final class ").append(e.getKey()).append(" {\n")
                        .append(e.getValue()).append("    }\n");
            }
            out.append("}\n");
            // Package "a.b" becomes <gen dir>/a/b, created if missing, and any earlier R.java
            // there is overwritten.
            Path dir = Paths.get(args[1], pkg.split("\\."));
            Files.createDirectories(dir);
            Files.write(dir.resolve("R.java"), out.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
