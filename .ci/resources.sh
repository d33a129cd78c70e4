#!/bin/sh
# Unpacks the AARs' classes onto the class paths and has aapt make R and the resource apk.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar); mkdir -p $T/aar/$n
  (cd $T/aar/$n && unzip -oq ../$n.aar classes.jar)
  case $n in test-*) d=$T/test-classes;; *) d=$T/classes;; esac
  (cd $d && unzip -oq ../aar/$n/classes.jar -x 'META-INF/*')
done
for j in $T/aar/main-*.jar; do (cd $T/classes && unzip -oq ../aar/$(basename $j) -x 'META-INF/*'); done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ \
  --extra-packages com.brineria.gameworks_adsdk.gwadsdk_valretix:com.bytedance.sdk.openadsdk
printf 'android_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_resource_apk=%s/%s/resources.ap_\nandroid_merged_assets=%s/src/main/assets\nandroid_custom_package=com.valbevan.PostApocalypseBakery\n' \
  "$PWD" "$PWD" $T "$PWD" > $T/test-classes/com/android/tools/test_config.properties
