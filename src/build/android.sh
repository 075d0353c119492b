#!/usr/bin/env bash
# Run by Maven at generate-sources, after the AARs are copied to target/aar/{main,test}. It unzips their
# classes into target/classes (test-only ones into target/test-classes), links src/main/res and the
# libraries' res with Debian's aapt into target/resources.apk, writes R for the app and each library,
# and tells Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/../.."
root=$PWD t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
    name=$(basename "$aar" .aar) out=$t/classes
    if [[ $aar == */test/* ]]; then
        [ -e $t/aar/main/$name.aar ] && continue
        out=$t/test-classes
    fi
    dir=$t/aar/x/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d $out
    done
    [[ $out == $t/test-classes || ! -d $dir/res ]] && continue
    # aapt v1 rejects three things that AARs write for aapt2.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[A-Za-z]+)"#<attr name="\1"#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.apk
android_custom_package=dalronex.appmanager
PROPS
