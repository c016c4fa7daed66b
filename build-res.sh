#!/usr/bin/env bash
# Build step for the AARs and the resources (called by the pom in generate-sources):
# unpacks each AAR and unzips its classes.jar into target/classes, so that javac, kotlinc and the tests see them,
# then compiles src/main/res with the AARs' res folders through Debian's aapt into the resource APK
# that Robolectric loads, and generates R for the app, the base library and the libraries' packages.
set -euo pipefail
aars=$1 target=$2 framework=$3
cd "$(dirname "$0")"
mkdir -p "$target/classes" "$target/generated-sources/r"
res=() packages=(de.talsavik.messeplaner_basislibrary)
for file in "$aars"/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes" -x 'META-INF/*'
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    # cardview and recyclerview keep the R classes of the first commit (src/main/java/androidx)
    case "$package" in ""|androidx.cardview|androidx.recyclerview) ;; *) packages+=("$package") ;; esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -A src/main/assets -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
