#!/usr/bin/env bash
# Unpacks the Support Library AARs that maven-dependency-plugin copied, links every resource with
# Debian's aapt into target/resources.apk and R classes, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r
mkdir -p aar classes test-classes/com/android/tools generated-sources/r
res=() packages=()
for aar in dependency/*/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [[ $aar == dependency/test/* ]]; then out=test-classes; else out=classes; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if [[ $out == classes ]]; then
        [[ -d $dir/res ]] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
main=../src/main
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M $main/AndroidManifest.xml -S $main/res "${res[@]}" -A $main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.apk
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(realpath $main/AndroidManifest.xml)
android_resource_apk=$(realpath resources.apk)
android_custom_package=com.elnorix.GirlyWallpapersHDG
PROPS
