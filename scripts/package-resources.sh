#!/usr/bin/env bash
# Packs the app's resources with Debian's aapt into target/cronoapp.ap_ (the resource APK that
# Robolectric loads), unpacks the AARs that Maven copied to target/aars, writes the R class of the
# StickyListHeaders library and Robolectric's test_config.properties.
# The app's own R classes are the R.java files under src/main/java; they are never generated.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK_RES="${1:-/usr/share/android-framework-res/framework-res.apk}"
TARGET="$PWD/target"
GEN="$TARGET/generated-sources/aapt"
mkdir -p "$TARGET/classes" "$TARGET/test-classes/com/android/tools" "$GEN"

# AARs: the main ones give classes and res/, the test-only ones their classes.
LIB_RES=()
for aar in "$TARGET"/aars/main/*.aar "$TARGET"/aars/test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  scope=$(basename "$(dirname "$aar")")
  [ "$scope" = test ] && [ -e "$TARGET/aars/main/$name.aar" ] && continue
  out="$TARGET/aars/$scope/$name"
  rm -rf "$out" && mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
  dest="$TARGET/classes"; [ "$scope" = test ] && dest="$TARGET/test-classes"
  [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$dest"
  [ "$scope" = main ] && [ -d "$out/res" ] && LIB_RES+=(-S "$out/res")
done

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${LIB_RES[@]}" \
  "${ASSETS[@]}" -I "$FRAMEWORK_RES" -F "$TARGET/cronoapp.ap_" \
  -J "$GEN" --custom-package se.emilsjolander.stickylistheaders

{
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$TARGET/cronoapp.ap_"
  echo "android_custom_package=com.pelsania.cronoapp"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$PWD/src/main/assets"; fi
} > "$TARGET/test-classes/com/android/tools/test_config.properties"
