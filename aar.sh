#!/bin/bash
# Run by exec-maven-plugin after copy-dependencies put the AARs in target/aar/<scope>/.
# Puts each AAR's classes on the class path (test scope -> target/test-classes, others -> target/classes),
# compiles app + library resources with aapt v1 into target/app.ap_ plus R classes for the app and
# every library package, and writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail; shopt -s nullglob
cd "$(dirname "$0")"
T=$PWD/target FW=/usr/share/android-framework-res/framework-res.apk
trap 'rm -rf "$T/aar"' EXIT  # copy-dependencies never deletes stale AARs: start afresh next build
rm -rf "$T/aar-x" "$T/gen"; mkdir -p "$T/aar-x" "$T/gen" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=(com.galmetra.lib.base com.galmetra.biz.web)  # R for the base library and the web pages too
for aar in "$T"/aar/*/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar) out=$T/classes
  [[ $aar == */test/* ]] && out=$T/test-classes
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -q -o "$j" -d "$out"; done
  [[ $out == */test-classes ]] && continue
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    # aapt v1 knows no <id> tag and rejects format= on android: attrs in a declare-styleable ...
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E -e 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g' \
      -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' -e 's/<attr (name="android:[^"]*") format="[^"]*"/<attr \1/g' {} +
    # ... and an @id/ reference to an id declared later in the same layout
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FW" -J "$T/gen" -F "$T/app.ap_" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' "$T/app.ap_" \
  "$PWD/src/main/AndroidManifest.xml" "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)" > "$T/test-classes/com/android/tools/test_config.properties"
