#!/bin/bash
# Unpacks each AAR dependency, puts its classes into target/classes, and compiles src/main/res with the AARs' res
# and their assets with the app's into target/resources.ap_, writing R.java for the app and for every AAR's package.
set -e
t=$1; pkgs=""; res=""; assets=""
mkdir -p "$t/classes" "$t/generated-sources/r"
for f in "$t"/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" -x "META-INF/*" 2>/dev/null || true; done
  [ -d "$d/res" ] && res="$res -S $d/res"
  [ -n "$(ls -A "$d/assets" 2>/dev/null)" ] && assets="$assets -A $d/assets"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && { [ -d "$d/res" ] || [ -s "$d/R.txt" ]; } && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $res \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) $assets -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "${pkgs#:}"
