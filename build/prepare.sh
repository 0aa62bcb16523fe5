#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project directory.
# 1. Unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}: their classes go to
#    target/classes (test-only ones to target/test-classes), where Maven's class paths already look.
# 2. Compiles src/main/res with every AAR's res using Debian's aapt 1 into R classes
#    (target/generated-sources/r) and target/resources.ap_ for Robolectric.
# 3. Relocates the kotlin-android-extensions compiler plugin for the unshaded compiler of kotlin-maven-plugin.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
PKG=com.facebook.video.downloader
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/aar $T/aapt $T/generated-sources/r
mkdir -p $T/aar $T/aapt/ids/values $T/generated-sources/r $T/classes $T/test-classes

unpack_classes() { # aar-dir, classes-dir
    for j in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$j" ] || continue
        local jar_file
        jar_file=$(realpath "$j")
        (cd "$2" && jar xf "$jar_file" && rm -f META-INF/MANIFEST.MF)
    done
}

res_dirs=()
packages=()
for scope in main test; do
    for f in $T/aars/$scope/*.aar; do
        [ -f "$f" ] || continue
        name=$(basename "$f" .aar)
        [ "$scope" = test ] && [ -f "$T/aars/main/$name.aar" ] && continue
        d=$T/aar/$name
        mkdir -p "$d"
        aar_file=$(realpath "$f")
        (cd "$d" && jar xf "$aar_file")
        if [ "$scope" = main ]; then
            unpack_classes "$d" $T/classes
            if [ -d "$d/res" ]; then
                # aapt 1 does not take <id name=".."/> nor format= on android: attributes.
                find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
                    -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' {} +
                res_dirs+=(-S "$d/res")
            fi
            if [ -s "$d/R.txt" ]; then
                packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
            fi
        else
            unpack_classes "$d" $T/test-classes
        fi
    done
done

# Forward references to ids (@+id/x used before it is declared) need every id declared up front.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $T/aar/*/res 2>/dev/null | sed 's#@+id/##' | sort -u |
        sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > $T/aapt/ids/values/ids.xml

extra=$(IFS=:; echo "com.vidi.video.downloader:${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
    -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res_dirs[@]}" -S $T/aapt/ids \
    -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$extra"

# kotlin-android-extensions is built for the shaded compiler (org.jetbrains.kotlin.com.intellij).
echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > $T/tools/jarjar-rules.txt
java -cp "$T/tools/*" org.pantsbuild.jarjar.Main process $T/tools/jarjar-rules.txt \
    $T/tools/kotlin-android-extensions-*.jar $T/tools/android-extensions-relocated.jar
