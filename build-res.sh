#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes in target/classes and runs
# Debian's aapt over the app's resources and theirs to make R.java and target/resources.ap_.
set -e
FRAMEWORK_RES="$1"
cd "$(dirname "$0")"
rm -rf target/aar-unpacked target/generated-sources/r
mkdir -p target/aar-unpacked target/classes target/generated-sources/r
RES_ARGS=()
PACKAGES=()
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=target/aar-unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
PACKAGES+=(com.fourmob.datetimepicker com.obbemex.adsmediation)
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${RES_ARGS[@]}" \
    -A src/main/assets \
    -I "$FRAMEWORK_RES" \
    -J target/generated-sources/r \
    -F target/resources.ap_ \
    --extra-packages "$EXTRA"
