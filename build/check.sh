# Developer check: links the resources and compiles the whole tree (app, stubs, stand-in server, tests)
# into a private temporary folder, printing aapt2's and javac's errors. Needs one `mvn test-compile` first
# (it reuses target/aar-*.txt, target/jar-test.txt and the unpacked AARs). Leaves target/ untouched.
# Usage: bash build/check.sh
set -e
BASE=$(cd "$(dirname "$0")/.." && pwd)
cd "$BASE"
T=$BASE/target
OUT=$(mktemp -d /tmp/check.XXXXXX)
trap 'rm -rf "$OUT"' EXIT
mkdir -p "$OUT/t/aar"
cp "$T/aar-main.txt" "$T/aar-test.txt" "$OUT/t/"
for d in "$T"/aar/*/; do ln -s "$d" "$OUT/t/aar/$(basename "$d")"; done
echo "== aapt2"
bash build/aar.sh "$OUT/t" /usr/share/android-framework-res/framework-res.apk "$OUT/gen" src/main/res 2>&1 | grep -v "^$" || true
CP=$(cat "$T/jar-test.txt")
for j in "$T"/aar/*/classes.jar "$T"/aar/*/libs/*.jar; do [ -f "$j" ] && CP="$CP:$j"; done
find src/main/java stubs "$OUT/gen" src/test/java -name '*.java' 2>/dev/null > "$OUT/sources" || true
echo "== javac ($(wc -l < "$OUT/sources") files)"
mkdir -p "$OUT/classes"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$OUT/classes" -cp "$CP" @"$OUT/sources" 2>&1 | grep -v "^Note:" || true
echo "== done"
