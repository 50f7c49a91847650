#!/usr/bin/env bash
# Android resource build, run by Maven in generate-sources. Unpacks each AAR that Maven copied into
# target/aar/<scope>: its classes go onto the class path (test-scope ones onto the test class path),
# its res beside the app's into Debian's aapt, which makes R for the app and for each AAR package and
# the resource APK that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=target res=(-S src/main/res) packages=()
for aar in $t/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")") dir=${aar%.aar}
  rm -rf "$dir" && python3 -m zipfile -e "$aar" "$dir"
  classes=$t/classes && [ "$scope" = test ] && classes=$t/test-classes
  python3 -m zipfile -e "$dir/classes.jar" $classes
  [ "$scope" != test ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
  # aapt 1 takes an id only in its <item type="id"> form.
  find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
  res+=(-S "$dir/res")
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
  # These packages' R classes are tracked in src/main/java.
  case $package in androidx.lifecycle.runtime|androidx.recyclerview) ;; *) packages+=("$package") ;; esac
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
