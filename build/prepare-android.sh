#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar-files/{main,test}
#  2. extracts each AAR's classes.jar (and libs/*.jar) into target/classes (main) or
#     target/test-classes (test), so javac and Robolectric see them
#  3. runs Debian's aapt (v1) over src/main/res + every AAR res/ dir to produce
#     R.java (app package + each AAR package via --extra-packages) and the
#     resource apk that Robolectric loads (binary resources mode).
set -euo pipefail

BASEDIR=$1          # ${project.basedir}
BUILD=$2            # ${project.build.directory}
JAVA_HOME_DIR=$3    # ${java.home}
APP_PACKAGE=$4      # manifest package
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
JAR="$JAVA_HOME_DIR/bin/jar"
[ -x "$JAR" ] || JAR=jar
# extract $1 into directory $2 (unzip is much faster than one JVM per archive; jar is the fallback)
extract() {
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}

command -v "$AAPT" >/dev/null || { echo "ERROR: aapt not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "ERROR: $FRAMEWORK_RES missing (apt-get install -y android-framework-res)" >&2; exit 1; }

CLASSES="$BUILD/classes"
TEST_CLASSES="$BUILD/test-classes"
mkdir -p "$CLASSES" "$TEST_CLASSES"

unpack_scope() {
  local scope=$1 dest=$2 aar name dir j
  for aar in "$BUILD/aar-files/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$BUILD/aar/$scope/$name"
    rm -rf "$dir"; mkdir -p "$dir"
    extract "$aar" "$dir"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && extract "$j" "$dest"
    done
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
unpack_scope main "$CLASSES"
unpack_scope test "$TEST_CLASSES"

RES_ARGS=(-S "$BASEDIR/src/main/res")
PKGS=()
for dir in "$BUILD"/aar/main/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  # an R class is needed for every library package that has symbols
  if [ -s "$dir/R.txt" ] || [ -n "$(find "$dir/res" -type f -print -quit 2>/dev/null)" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && PKGS+=("$pkg")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

GEN="$BUILD/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
CMD=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
     -M "$BASEDIR/src/main/AndroidManifest.xml"
     "${RES_ARGS[@]}"
     -I "$FRAMEWORK_RES"
     -J "$GEN"
     -F "$BUILD/app-resources.ap_"
     --extra-packages "$EXTRA")
echo "[aapt] ${CMD[*]}"
"${CMD[@]}"
