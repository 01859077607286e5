#!/usr/bin/env bash
# Called by Maven at generate-sources (after dependency:copy-dependencies put the AARs in $T/aar-files).
#  0. stage src/main/java and stubs/android/src into $T/staged-src, leaving out the files named in
#     the excludes list (files the build leaves out, build-excludes.txt; "none" leaves out nothing);
#     the files Room's processor reads go to $T/kapt-src as well (scripts/kapt-sources.py)
#  1. explode each AAR into $T/aars/<name>/ (skipped when the set of AARs is unchanged)
#  2. merge every classes.jar (+ libs/*.jar) into $T/classes (main) or $T/test-classes (test AARs);
#     pre-AndroidX libraries' classes get AndroidX names first (scripts/jetify.py)
#  3. aapt (v1, Debian): R.java for the app package and every library package, and a resources apk
#  4. write com/android/tools/test_config.properties so Robolectric finds the apk
# Usage: android-build.sh <app-package> <target-dir> <excludes-file|none>   (cwd = module base dir)
set -euo pipefail
PKG=$1; T=$2; EXCLUDES=${3:-none}
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
for tool in aapt unzip python3; do command -v $tool >/dev/null || { echo "missing $tool: apt-get install aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "missing $FW: apt-get install android-framework-res" >&2; exit 1; }

# 0. sources
STAGE=$T/staged-src
rm -rf "$STAGE"; mkdir -p "$STAGE"
cp -r src/main/java/. "$STAGE"/
[ -d stubs/android/src ] && cp -r stubs/android/src/. "$STAGE"/
if [ "$EXCLUDES" != none ] && [ -f "$EXCLUDES" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$EXCLUDES" | grep -v '^$' | while read -r f; do rm -f "$STAGE/$f"; done
fi
python3 scripts/kapt-sources.py "$STAGE" "$T/kapt-src" "$PKG"   # what kapt (Room) reads

# 1-2. AARs (copy-dependencies never removes a copy: drop those the pom no longer names)
if [ -f "$T/aar-list.txt" ]; then
  WANT=$(sed -nE 's/^ *([^: ]+):([^:]+):aar:([^:]+):.*/\1.\2-\3.aar/p' "$T/aar-list.txt")
  for aar in "$T"/aar-files/*/*.aar; do
    [ -e "$aar" ] && ! grep -qxF "$(basename "$aar")" <<< "$WANT" && rm -f "$aar"
  done
fi
STAMP=$T/aars/.stamp; NOW=$(ls "$T"/aar-files/*/ 2>/dev/null | md5sum)
if [ ! -f "$STAMP" ] || [ "$(cat "$STAMP")" != "$NOW" ] || [ ! -d "$T/classes/androidx" ]; then
  # a changed set of AARs: start the class directories afresh, so no class of a dropped one stays
  rm -rf "$T/aars" "$T/classes" "$T/test-classes"; mkdir -p "$T/aars" "$T/classes"
  explode() {  # $1 = aar-files subdir, $2 = class output dir
    for aar in "$T/aar-files/$1"/*.aar; do
      [ -e "$aar" ] || continue
      d="$T/aars/$1/$(basename "$aar" .aar)"; mkdir -p "$d"
      unzip -qo "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 2>/dev/null || true
      case "$(basename "$aar")" in androidx.*|com.google.*) ;; *) [ -f "$d/classes.jar" ] && python3 scripts/jetify.py "$d/classes.jar" ;; esac
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
      done
    done
  }
  explode main "$T/classes"
  explode test "$T/test-classes"
  perl scripts/fix-res.pl "$T"/aars/main/*/res
  echo "$NOW" > "$STAMP"
fi
mkdir -p "$T/classes" "$T/test-classes/com/android/tools"

# 3. aapt
rm -rf "$GEN"; mkdir -p "$GEN"
S=(-S src/main/res)            # aapt: first -S wins on conflicts -> app res first
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)   # then the libraries' assets (fonts, metadata)
PKGS=()
for d in "$T"/aars/main/*/; do
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -n "$(ls -A "$d/assets" 2>/dev/null)" ] && A+=(-A "$d/assets")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" -I "$FW" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

# core >= 1.7 code reads R.styleable.ColorStateListItem_android_lStar; the attr was filtered out above,
# so alias the field to core's own app-namespace lStar index
find "$GEN" -name R.java -exec sed -i 's/^\( *public static final int ColorStateListItem_\)lStar = \([0-9]*\);/&\n\1android_lStar = \2;/' {} +
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$T/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=$PKG
PROPS
