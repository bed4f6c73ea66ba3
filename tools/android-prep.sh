#!/usr/bin/env bash
# The Android half of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs onto the class path, makes them readable for aapt v1, links every resource
# with aapt into R classes and a resource APK, and writes Robolectric's test_config.properties.
# Usage: android-prep.sh <build dir> <framework-res.apk>
set -euo pipefail
T=$1
FW=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
A=$T/aar
OUT=$T/android
mkdir -p "$A/x" "$OUT" "$T/classes" "$T/test-classes"

main_aars=$(tr ':' '\n' < "$A/main.path" | grep . || true)
all_aars=$(tr ':' '\n' < "$A/all.path" | grep . || true)

unpack() {  # unpack <aar> <classes dir>
    local aar=$1 dest=$2 name d j
    name=$(basename "$aar" .aar)
    d=$A/x/$name
    if [ ! -f "$d/.done" ]; then
        rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
        case $name in
            refresh-layout-kernel-*)   # compiled against android.support: remap to androidx
                java -cp "$T/tools/asm-9.7.1.jar:$T/tools/asm-commons-9.7.1.jar" "$ROOT/tools/Jetify.java" \
                    "$T/tools/jetifier-core-1.0.0-beta10.jar" "$d/classes.jar" "$d/classes-x.jar"
                mv "$d/classes-x.jar" "$d/classes.jar" ;;
        esac
        if [ -d "$d/res" ]; then   # aapt2 syntax that aapt v1 does not take
            find "$d/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r perl -pi -e '
                s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
                s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g'
        fi
        touch "$d/.done"
    fi
    if [ ! -f "$dest/.aar-$name" ]; then
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 2>/dev/null
        done
        touch "$dest/.aar-$name"
    fi
}

res_args=()
res_dirs=()
packages=com.chat.base:com.chat.login
for aar in $main_aars; do
    unpack "$aar" "$T/classes"
    d=$A/x/$(basename "$aar" .aar)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        res_dirs+=("$d/res")
        packages=$packages:$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")
    fi
done
for aar in $all_aars; do
    grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" "$T/test-classes"
done

# aapt v1 resolves @id/x only once some earlier file declared it: declare them all, lowest priority.
mkdir -p "$OUT/ids/values"
{
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$ROOT/src/main/res" "${res_dirs[@]}" \
        | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
    echo '</resources>'
} > "$OUT/ids/values/ids.xml"

stamp=$( (cat "$A/all.path"; find "$ROOT/src/main/res" "$ROOT/src/main/AndroidManifest.xml" -type f -print0 \
    | sort -z | xargs -0 md5sum) | md5sum | cut -d' ' -f1)
if [ "$(cat "$OUT/.stamp" 2>/dev/null)" != "$stamp" ] || [ ! -f "$T/classes/com/chat/uikit/R.class" ]; then
    rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
    aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
        -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res_args[@]}" -S "$OUT/ids" \
        -I "$FW" -J "$T/generated-sources/r" --extra-packages "$packages" \
        --output-text-symbols "$OUT" -F "$OUT/resources.ap_"
    # aapt writes ~1.7 MB of javadoc into each R.java: drop it, then compile the R classes once.
    find "$T/generated-sources/r" -name R.java -print0 | xargs -0 perl -0pi -e 's#/\*.*?\*/##gs'
    javac -nowarn -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)
    echo "$stamp" > "$OUT/.stamp"
fi

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.chat.uikit
EOF
