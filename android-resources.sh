#!/usr/bin/env bash
# Run by Maven from target/: unpacks the AARs that copy-dependencies left in aar/ (their classes onto the class
# paths, the test library's onto the tests'), makes R with aapt, and writes Robolectric's test_config.properties.
# Arguments: the project's folder, framework-res.apk.
set -e
base=$1
res=''
pkgs=''
for a in aar/*.aar; do
  n=$(basename "$a" .aar)
  d=aar-x/$n
  rm -rf "$d"
  mkdir -p "$d"
  (cd "$d" && jar xf "../../$a")
  case $n in androidx.test.*) out=test-classes ;; *) out=classes ;; esac
  mkdir -p $out
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd $out && jar xf "../$j"); fi
  done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1):"
done
mkdir -p generated-sources/r assets test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" $res -I "$2" -J generated-sources/r --extra-packages "${pkgs%:}" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$PWD/assets
android_resource_apk=$PWD/resources.ap_
android_custom_package=ru.zalleno.vibro.pro
END
