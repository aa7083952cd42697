#!/usr/bin/env bash
# Called by the pom (generate-sources): puts every AAR's classes on the class path (target/classes), then
# has Debian's aapt write the R classes of the app, of zlsdk and of every AAR, and the resources apk.
set -euo pipefail
target=$1 framework=$2
base=$(cd "$target/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"

res=(-S "$base/src/main/res")
packages=com.elrinex.app.zlsdk
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}/
    [ -d "$aar" ] && [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$target/classes"
    done
    # androidx.core is here for the few androidx.core.util classes that Fresco calls; its resources
    # are those of support-compat under the same names, so only the latter go to aapt.
    [ -d "$aar/res" ] && [[ $aar != */androidx.core.core/ ]] && res+=(-S "$aar/res")
    [[ $aar == */androidx.core.core/ ]] && continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$package" ] && packages+=":$package"
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$packages"
