#!/usr/bin/env bash
# Makes what Android's build would: unpacks the AndroidX AARs onto the class path, runs aapt over
# src/main/res and the AARs' res/ to write R and the resource APK, and tells Robolectric where they are.
# Usage: android-resources.sh <project dir> <build dir>
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    echo "aapt or $framework is missing: apt-get install -y aapt android-framework-res" >&2
    exit 1
fi
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/android" "$out/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res")
# The tests' own resources: alternatives that tests select by qualifier (@Config(qualifiers = ...)).
[ -d "$base/src/test/res" ] && res_args+=(-S "$base/src/test/res")
packages=com.gallavio.analytics:com.gallavio.androidsdk
for aar in "$out"/aar/*.aar; do
    [ -e "$aar" ] || continue
    dir="$out/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
        for jar in "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
        done
        # aapt 1 rejects <id name="x"/> in values: write it as <item type="id" name="x"/>.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
        rm -f "$out/classes/META-INF/MANIFEST.MF"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages:$package"
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" "${assets[@]}" -J "$out/generated-sources/r" --extra-packages "$packages" \
    -F "$out/android/resources.ap_"
cp "$base/src/main/AndroidManifest.xml" "$out/android/AndroidManifest.xml"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$out/android/AndroidManifest.xml
android_resource_apk=$out/android/resources.ap_
android_custom_package=co.movistar.cloud
PROPS
