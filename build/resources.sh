#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the AARs' classes on the classpath and makes
# R and the resource apk with Debian's aapt.  Usage: build/resources.sh <target dir>
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
resdirs=() packages=(ru.raltenor.discounts ru.raltenor.maps)
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then
    # android-maps-extensions is built on the old support library: Jetifier maps it to AndroidX first.
    case "$name" in android-maps-extensions-*)
      java -cp "$(cat "$T/classpath.txt")" "$ROOT/build/Jetify.java" "$aar" "$T/$name-jetified.aar" 2>/dev/null
      aar="$T/$name-jetified.aar" ;;
    esac
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # aapt v1 can't read three aapt2 forms: rewrite them in the copy.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
        -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' >/dev/null 2>&1
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${resdirs[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=ru.raltenor.schoolmeals
PROPS
