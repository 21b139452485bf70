#!/bin/bash
# Build step (generate-sources): unpacks the AARs that Maven copied into target/aar and
# target/aar-test onto the class paths, makes R and the resource apk with Debian's aapt, and
# tells Robolectric where they are. Skipped when nothing changed since the last run.
set -e
T=$1
cd "$(dirname "$0")"
APK=$T/resources.ap_
if [ -f "$APK" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml aapt.sh $T/aar $T/aar-test -newer "$APK")" ]; then
  exit 0
fi
unpack() { # unpack AAR CLASSES_DIR
  local d=${1%.aar}
  rm -rf "$d" && mkdir -p "$d" "$2" && unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
}
res=() packages=()
for a in "$T"/aar/*.aar; do
  unpack "$a" "$T/classes"
  d=${a%.aar}
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for a in "$T"/aar-test/*.aar; do unpack "$a" "$T/test-classes"; done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$APK"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=com.mirevel.wallpapers
PROPS
