#!/usr/bin/env bash
# Resources of the build: puts each unpacked AAR's classes into target/classes, then runs aapt 1 over the app's res
# and every library's res, which generates R for the app and each library and the resource apk Robolectric loads.
set -eu
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
mkdir -p target/classes "$gen"
res=()
pkgs=()
for f in target/aar/*.aar; do
    d=${f%.aar}
    [ -d "$d" ] || unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
    # Library assets (the time picker's font) are merged as an app build merges them
    [ -d "$d/assets" ] && mkdir -p target/assets && cp -r "$d/assets/." target/assets/
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt 1 takes ids only as <item type="id">
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ \
    $([ -d target/assets ] && echo -A target/assets) --extra-packages "$extra" 2> >(grep -v "libpng warning" >&2)
