#!/bin/bash
# Build step: unzips the AARs Maven copied (classes onto the class path, res into aapt),
# makes R with Debian's aapt and the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/robolectric-config/com/android/tools
RES=(-S src/main/res)
PKGS=
for a in $T/test-aars/*.aar; do
    n=$(basename "$a" .aar)
    d=$T/aar/$n
    mkdir -p $d
    unzip -q -o "$a" -d $d
    out=$T/test-classes
    [ -f $T/aars/$n.aar ] && out=$T/classes
    for j in $d/classes.jar $d/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d $out
    done
    if [ $out = $T/classes ]; then
        [ -d $d/res ] && RES+=(-S $d/res)
        PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    fi
done
# the app names com.facebook.R (the facebook SDK's common R package) as well
PKGS=$PKGS:com.facebook
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    "${RES[@]}" "${ASSETS[@]}" --extra-packages "${PKGS#:}" \
    -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/robolectric-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.solritec.moviecombine.f
PROPS
