#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the aars that the build copied to target/, puts their
# classes on the classpath, and compiles the app's resources with theirs through Debian's aapt.
# It writes the R classes of the library packages and the resource table that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
gen=$target/generated-sources/r
rm -rf "$target/unpacked" "$gen"
mkdir -p "$target/unpacked" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

sources=()
packages=()
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
    dir=$target/unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    classes=$target/classes
    [[ $aar == */test-aars/* ]] && classes=$target/test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    [[ $aar == */test-aars/* ]] && continue
    [ -d "$dir/res" ] || continue
    # aapt 1 refuses some aapt 2 syntax: the unpacked copies are mended.
    rm -rf "$dir"/res/*-v31
    find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
        -e 's#"@id/#"@+id/#g' {} +
    sources+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${sources[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$gen" -F "$target/resources.ap_"

# The first commit's R.java is the app's R; public.xml keeps the table at its numbers.
rm "$gen/net/melrabex/simplesleep/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=net.melrabex.simplesleep
EOF
