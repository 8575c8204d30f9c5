#!/usr/bin/env bash
# Run by the pom from target/: puts each AAR's classes on the class path, then lets Debian's aapt
# write R for the app, its ijkplayer module and every AAR, and the resources apk Robolectric loads.
set -euo pipefail
src=$1
mkdir -p classes r aar
res_args=() packages=com.classic.ijkplayer
for aar in aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=aar/$name
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d classes; done
    fi
    case "$name" in androidx.*) continue ;; esac
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages=$packages:$package
done
aapt package -f -m --auto-add-overlay -M $src/AndroidManifest.xml -S $src/res "${res_args[@]}" \
    -A $src/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J r -F resources.ap_
