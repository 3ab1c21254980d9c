#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the classes of the support library's AARs (copied to
# target/aar) on the class path, makes R with Debian's aapt and tells Robolectric where the
# manifest and the linked resources are.
set -e
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
for aar in "$t"/aar/*.aar; do
    dir="$t/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    # androidx.test comes with Robolectric: its classes are for the tests alone.
    case "$aar" in */androidx.test.*) out="$t/test-classes" ;; *) out="$t/classes" ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res \
    -S "$t/aar/com.android.support.appcompat-v7-28.0.0/res" \
    -S "$t/aar/com.android.support.support-compat-28.0.0/res" \
    -S "$t/aar/com.android.support.coordinatorlayout-28.0.0/res" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
END
