#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res/ for aapt),
# then runs Debian's aapt over the manifest and the resources: it writes R (final ids) into the
# generated sources and target/resources.ap_ for Robolectric's binary resources.
set -e
cd "$(dirname "$0")/.."
target=target
gen=$target/generated-sources/aapt
mkdir -p "$target/classes" "$target/aar" "$gen"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "../../aars/$name.aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd "$target/classes" && jar xf "../aar/$name/classes.jar")
            rm -rf "$target/classes/META-INF"
        fi
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# androidx.test:monitor (an AAR that Robolectric needs): its classes.jar goes on the test class path.
if [ ! -f "$target/test-aars/classes.jar" ]; then
    (cd "$target/test-aars" && jar xf monitor-*.aar classes.jar)
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res \
    "${res_args[@]}" --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
