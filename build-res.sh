#!/usr/bin/env bash
# Maven runs this at generate-sources: it unpacks the AARs that copy-dependencies put under
# target/, puts their classes on the class path and compiles the app's resources with theirs
# through aapt into R classes and the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")/target"
res=() packages=com.google.android.gms.cover
for aar in aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
for aar in aar-test/*.aar; do
    unzip -qo "$aar" classes.jar -d "${aar%.aar}"
    unzip -qo "${aar%.aar}/classes.jar" -d test-classes
done
mkdir -p generated-sources/r assets test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ -J generated-sources/r \
    --extra-packages "$packages"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n' \
    "$(realpath ../src/main/AndroidManifest.xml)" "$PWD/resources.ap_" "$PWD/assets" \
    > test-classes/com/android/tools/test_config.properties
