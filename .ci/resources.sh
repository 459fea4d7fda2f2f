#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs, zips the config into the assets and runs aapt to make R
# (com.galrero.pbmobile.R and com.caidaqihuo.mhdxh.R) and the resource APK that Robolectric reads; Robolectric also
# reads the manifest itself, so the receivers it declares are registered as Android registers them.
set -e
target="$1"; framework="$2"
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"
res_args=(); packages=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="${aar%.aar}"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$target/classes" -x "META-INF/*" || [ $? -eq 11 ]; }
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$target/assets" && mkdir -p "$target/assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
if [ -d "$base/src/main/pbres" ]; then
  (cd "$base/src/main" && rm -f "$target/assets/pbres.zip" && zip -q -r -X "$target/assets/pbres.zip" pbres)
fi
extra="com.caidaqihuo.mhdxh"
for p in "${packages[@]}"; do extra="$extra:$p"; done
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$target/assets" --auto-add-overlay \
  --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.galrero.pbmobile
PROPS
