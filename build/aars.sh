#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied (Maven puts no AAR on a class path)
# and runs Debian's aapt once: R for every package the code imports, and the resource package
# (resources.ap_) that Robolectric reads.  Usage: aars.sh <build dir> <framework-res.apk>
set -euo pipefail
B=$1; FRAMEWORK=$2; ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/classes" "$B/test-classes" "$B/aar/x" "$B/generated-sources/r"
res=(); pkgs=(com.app.res com.actioncam.app)
for aar in "$B"/aar/main/*.aar; do
  x="$B/aar/x/$(basename "$aar" .aar)"
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
  fi
  [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$B/classes"
  for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$B/classes"; done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res+=(-S "$x/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
for aar in "$B"/aar/test/*.aar; do
  [ -f "$B/aar/main/$(basename "$aar")" ] && continue
  x="$B/aar/x/test-$(basename "$aar" .aar)"
  [ -d "$x" ] || { mkdir -p "$x" && unzip -qo "$aar" -d "$x"; }
  [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$B/test-classes"
done
assets=(); [ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$ROOT/src/main/res" "${res[@]}" "${assets[@]}" -J "$B/generated-sources/r" -F "$B/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
