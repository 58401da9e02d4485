#!/usr/bin/env bash
# Unzips the AARs that maven-dependency-plugin copied to target/aars, puts their classes into
# target/classes, and has Debian's aapt build R (com.renbetec, com.renbetec.baselib and each
# AAR's package) and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar-classes $t/aar $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=com.renbetec.baselib
for f in $t/aars/*.aar; do
  [ -f "$f" ] || continue
  n=$(basename "$f" .aar)
  d=$t/aar/$n
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$f" -d "$d"
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $t/aar-classes -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
cp -r $t/aar-classes/. $t/classes/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  --custom-package com.renbetec --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
top=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/resources.ap_
android_custom_package=com.renbetec
EOT
