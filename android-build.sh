#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): puts each AAR's classes on the class path
# (main ones into target/classes, test-only ones into target/test-classes) and makes R and
# the resource apk with aapt, merging the res of osmdroid and Glide, whose classes read their own R.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
unpack() {  # $1 aar, $2 class folder
  local d="$t/aar/x/$(basename "$1" .aar)"
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$2" > /dev/null 2>&1
  done
  return 0
}
for a in "$t"/aar/main/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/aar/test/*.aar; do
  [ -f "$t/aar/main/$(basename "$a")" ] || unpack "$a" "$t/test-classes"
done
res=()
for lib in osmdroid-android glide-4; do
  for d in "$t"/aar/x/"$lib"*/res; do res+=(-S "$d"); done
done
aapt package -f -m --auto-add-overlay --extra-packages org.osmdroid.library:com.bumptech.glide \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J "$t/generated-sources/r" -F "$t/resources.ap_"
