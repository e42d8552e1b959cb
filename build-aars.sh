#!/usr/bin/env bash
# Build step (run by Maven): puts the AARs' classes on the class paths and links the app's and the
# AARs' resources with Debian's aapt, which generates R and the resource apk Robolectric loads.
#   build-aars.sh resources  (generate-sources)   build-aars.sh weibo  (process-test-classes)
set -eu
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if [ "$1" = weibo ]; then
  # The Weibo SDK's class com.sina.weibo.sdk.a clashes with the package of the same name that
  # javac compiles (main and test sources), so it joins target/classes only after both are compiled.
  unzip -qo $T/aars/core-11.11.1/classes.jar 'com/sina/weibo/sdk/a.class' -d $T/classes
  exit 0
fi
unpack() { # $1 aar folder, $2 classes folder
  for aar in "$1"/*.aar; do
    d="${aar%.aar}"
    [ -d "$d" ] || unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ ! -f "$jar" ] || unzip -qn "$jar" -x 'META-INF/*' 'com/sina/weibo/sdk/a.class' -d "$2" 2>/dev/null || [ $? = 11 ]
    done
  done
}
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
rm -f $T/classes/com/sina/weibo/sdk/a.class
unpack $T/aars $T/classes
for aar in $T/test-aars/*.aar; do [ -f "$T/aars/$(basename "$aar")" ] && rm "$aar"; done
unpack $T/test-aars $T/test-classes
res=(-S src/main/res); pkgs=()
for d in $T/aars/*/; do
  [ -d "$d/res" ] || continue
  # aapt v1 reads no <id name="x"/>
  grep -rlE '<id name=' "$d/res" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$B/$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=com.torvarex.main
P
