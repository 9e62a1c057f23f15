#!/bin/bash
# Run by pom.xml in generate-sources. Unpacks the libraries that maven-dependency-plugin copied to
# target/libs/{main,test} into target/classes and target/test-classes, compiles the app's and the
# aars' resources with Debian's aapt (R classes to target/generated-sources/r, resource table to
# target/resources.ap_) and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for f in "$T/libs/$scope"/*; do
    d=$T/aar/$(basename "$f" .aar)
    case $f in
      *.jar) unzip -qo "$f" -d "$out" ;;
      *.aar)
        unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$out"; done
        # aapt v1 knows neither aapt2's <id name=".."/> nor android:lStar (API 31, framework-res is 29)
        [ ! -d "$d/res" ] || { res+=(-S "$d/res")
          find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' {} +; }
        [ ! -s "$d/R.txt" ] || pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)") ;;
    esac
  done
done
find "$T/classes" "$T/test-classes" -name module-info.class -delete
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.alrinia.carlauncher\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
