#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) in generate-sources, with the build directory as $1.
# Unpacks each AAR that maven-dependency-plugin copied: the app's classes go to classes/, the
# test-only ones (Robolectric's androidx.test AARs) to test-classes/. Then Debian's aapt compiles
# src/main/res with every AAR's res/ into resources.ap_ and writes R for the app and each library.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
libs=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    case "$(basename "$aar")" in
        monitor-*|espresso-idling-resource-*) classes="$target/test-classes" ;;
        *) classes="$target/classes" ;;
    esac
    (cd "$classes" && jar xf "$dir/classes.jar")
    if [ -n "$(find "$dir/res" -type f 2>/dev/null | head -n 1)" ]; then
        libs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${libs[@]}" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
