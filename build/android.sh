#!/usr/bin/env bash
# The Android part of the build, run by Maven (generate-sources) with the build folder as $1:
# unpacks the AARs (classes onto the class path, res/ to aapt), makes R and the resource
# package with Debian's aapt, the AIDL binders with Debian's aidl, and Robolectric's test config.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
main=$root/src/main
gen=$out/generated-sources/android
mkdir -p "$gen" "$out/classes" "$out/test-classes/com/android/tools"
resdirs=() packages=()
for aar in "$out"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  # androidx.test:monitor is Robolectric's, for the tests alone
  case $(basename "$dir") in monitor|espresso-idling-resource) dest=$out/test-classes ;; *) dest=$out/classes ;; esac
  [ -f "$dir/classes.jar" ] && (cd "$dest" && jar xf "$dir/classes.jar" && rm -rf META-INF)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors ${extra:+--extra-packages "$extra"} \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${resdirs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_"
if [ -d "$main/aidl" ]; then
  find "$main/aidl" -name '*.aidl' -exec aidl -I"$main/aidl" -o"$gen" {} \;
fi
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_custom_package=it.evec.jarvis
PROPS
