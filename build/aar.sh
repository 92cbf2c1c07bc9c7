# Unpacks the AARs Maven resolved (target/aar-main.txt, target/aar-test.txt), puts their classes on the
# class path (target/classes, test-only ones in target/test-classes), links the app's resources with theirs
# through Debian's aapt2 and writes R for the app and for each library package.
# Usage: bash build/aar.sh <target dir> <framework-res.apk> [<gen dir> <res dir>]
set -e
T=$1
FW=$2
GEN=${3:-$T/generated-sources/r}
RES=${4:-src/main/res}
BASE=$(cd "$(dirname "$0")/.." && pwd)
cd "$BASE"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes"

unpack() { # aar, classes dir
    local aar=$1 name d
    name=$(basename "$aar" .aar)
    d=$T/aar/$name
    if [ ! -f "$d/.done" ]; then
        rm -rf "$d"; mkdir -p "$d"
        unzip -q -o "$aar" -d "$d"
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            aapt2 compile --dir "$d/res" -o "$d/res.zip"
        fi
        touch "$d/.done"
    fi
    if [ -n "$2" ] && [ ! -f "$2/.aar-$name" ]; then
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2"
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
        touch "$2/.aar-$name"
    fi
    echo "$d"
}

MAIN=$(tr ':' '\n' < "$T/aar-main.txt" | grep . || true)
TEST=$(tr ':' '\n' < "$T/aar-test.txt" | grep . || true)
LIBS=()
[ -n "$3" ] && CLASSES= || CLASSES=$T/classes
for a in $MAIN; do LIBS+=("$(unpack "$a" "$CLASSES")"); done
[ -z "$3" ] && for a in $TEST; do
    echo "$MAIN" | grep -qxF "$a" || unpack "$a" "$T/test-classes" > /dev/null
done

ZIPS=()
PKGS=()
for d in "${LIBS[@]}"; do
    [ -f "$d/res.zip" ] && ZIPS+=("$d/res.zip")
    if [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1):$d/R.txt")
    fi
done

rm -rf "$GEN"; mkdir -p "$GEN"
aapt2 compile --dir "$RES" -o "$T/app-res.zip"
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml -I "$FW" \
    --java "$GEN" --output-text-symbols "$T/R.txt" -o "$T/resources.ap_" \
    "${ZIPS[@]}" -R "$T/app-res.zip"
java "$BASE/build/RGen.java" "$T/R.txt" "$GEN" "${PKGS[@]}"
