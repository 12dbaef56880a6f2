#!/usr/bin/env bash
# Run by the pom in generate-sources: unpacks the androidx libraries that maven-dependency-plugin
# copied into target/libs onto the class folders, then makes the resource apk and the R classes of
# every library package with Debian's aapt, and points Robolectric at that apk.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar gen
mkdir -p aar gen classes test-classes/com/android/tools
res=()
packages=()
for kind in main test; do
    out=classes
    [ "$kind" = test ] && out=test-classes
    for lib in libs/$kind/*; do
        if [ "${lib%.jar}" != "$lib" ]; then
            unzip -qo "$lib" -d "$out"
            continue
        fi
        dir=aar/$(basename "${lib%.aar}")
        unzip -qo "$lib" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        if [ -d "$dir/res" ]; then
            # aapt v1 reads neither <id name="..."/> nor the API 31 attribute android:lStar.
            find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
            res+=(-S "$dir/res")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -J gen -F app.ap_
javac --release 17 -nowarn -d classes $(find gen -name R.java)
echo "android_resource_apk=$PWD/app.ap_" > test-classes/com/android/tools/test_config.properties
