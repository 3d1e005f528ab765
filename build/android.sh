#!/usr/bin/env bash
# Build helper, run by Maven in generate-sources: puts the AARs' classes on the class path
# (target/classes, test-only AARs in target/test-classes) and links all resources with aapt2
# into target/resources.ap_, with the libraries' R classes in target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
W=$T/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$W" "$T/generated-sources/r"
mkdir -p "$W/res" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

links=()
packages=()
# extract AAR DEST: its classes into DEST; main AARs' res compiled for the link
extract() {
    local name x
    name=$(basename "$1" .aar)
    x=$W/aar/$name
    mkdir -p "$x"
    unzip -q -o "$1" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    if [ "$2" = "$T/classes" ] && [ -d "$x/res" ]; then
        # framework-res is API 29: it has no android:lStar
        find "$x/res" -name '*.xml' -path '*values*' -exec sed -i '/<attr name="android:lStar"/d' {} +
        aapt2 compile --dir "$x/res" -o "$W/res/$name.zip"
        links+=(-R "$W/res/$name.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
    fi
}
for aar in "$T"/aars/*.aar; do extract "$aar" "$T/classes"; done
for aar in "$T"/test-aars/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] || extract "$aar" "$T/test-classes"
done

aapt2 compile --dir src/main/res -o "$W/res/app.zip"
# aapt2 only knows the attributes of framework-res (API 29); Robolectric reads the real manifest.
sed 's/android:dataExtractionRules="[^"]*"//' src/main/AndroidManifest.xml > "$W/AndroidManifest.xml"
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest "$W/AndroidManifest.xml" --auto-add-overlay \
    --java "$T/generated-sources/r" "${links[@]}" -R "$W/res/app.zip" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app keeps its own R.java, whose ids public.xml pins.
rm "$T/generated-sources/r/com/obritix/game/R.java"
