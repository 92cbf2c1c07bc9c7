# Developer helper: runs Maven in a private copy of the work tree, so that several developers can build and
# test at once without sharing target/. The copy is /tmp/tc-<name>; the arguments after the name go to mvn.
# Usage: bash build/testcopy.sh <name> test -Dtest=SomeTest
set -e
BASE=$(cd "$(dirname "$0")/.." && pwd)
NAME=$1
shift
DEST=/tmp/tc-$NAME/main
mkdir -p "$DEST"
find "$DEST" -mindepth 1 -maxdepth 1 ! -name target -exec rm -rf {} +
(cd "$BASE" && tar cf - --exclude=./target .) | (cd "$DEST" && tar xf -)
[ -d "$DEST/target" ] || [ ! -d "$BASE/target" ] || cp -a "$BASE/target" "$DEST/target"
[ -e /tmp/tc-$NAME/shared ] || ln -s "$(cd "$BASE/../shared" && pwd)" /tmp/tc-$NAME/shared
cd "$DEST"
mvn -B -o -q "$@"
