#!/usr/bin/env bash
# Lays out the Android parts of the build (generate-sources): unpacks each AAR that
# maven-dependency-plugin copied to target/aars (its classes.jar and libs/*.jar into
# target/classes, its res/ for aapt), makes R.java and the resource apk with Debian's
# aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r" "$T/no-sources"
exec 9>"$T/.android-lock"; flock 9   # one run at a time
res_args=()
pkgs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # an empty jar (as in support-v4, which only gathers others) gives unzip status 11
      [ ! -f "$jar" ] || unzip -qo "$jar" -d "$T/classes" || [ $? -eq 11 ]
    done
    touch "$dir"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# The application id: the one that the code names (AppLog.APP_PACKAGE) in its launch intents,
# its FileProvider authority, its notifications' delete intents and AppLog's own headers. R stays
# in the manifest's package. Relative class names are made absolute in that package, and
# ${applicationId} in the manifest (authorities built from the id) becomes the id.
app_id=$(sed -n 's/.*String APP_PACKAGE = "\([^"]*\)".*/\1/p' src/main/java/com/ss/android/framework/statistic/AppLog.java)
r_pkg=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
[ -n "$app_id" ] && [ -n "$r_pkg" ] || { echo "android.sh: no application id or R package" >&2; exit 1; }
manifest=$T/AndroidManifest.xml
sed -e "s/package=\"$r_pkg\"/package=\"$app_id\"/" \
    -e "s/\(android:\(name\|targetActivity\)=\"\)\./\1$r_pkg./g" \
    -e 's/\${applicationId}/'"$app_id"'/g' src/main/AndroidManifest.xml > "$manifest.new"
cmp -s "$manifest.new" "$manifest" && rm "$manifest.new" || mv "$manifest.new" "$manifest"
# R packages: those that the code uses (less those whose R.java the sources hold), and each AAR's own
extra=$( (grep -v '^#' build/r-packages.txt; printf '%s\n' "${pkgs[@]}") | sort -u | tr '\n' ':' | sed 's/:$//')
# redone when the resources, the manifest, this script or the dependencies (pom.xml: the AARs) changed
stamp=$T/aar/.aapt-stamp
if [ ! -f "$stamp" ] || [ -n "$(find src/main/res "$manifest" build pom.xml -newer "$stamp" 2>/dev/null | head -1)" ]; then
  # written aside and swapped in, so that a compile running meanwhile never reads half a file
  rm -rf "$T/r.new" "$T/r.old"; mkdir -p "$T/r.new"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$manifest" --custom-package "$r_pkg" -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/r.new" -F "$T/resources.ap_.new" --extra-packages "$extra"
  mv "$T/generated-sources/r" "$T/r.old" && mv "$T/r.new" "$T/generated-sources/r"
  # javac copies R's ids into each class that reads them: when an id moved, every source compiles again
  if [ -n "$(ls -A "$T/r.old")" ] && ! diff -rq "$T/r.old" "$T/generated-sources/r" >/dev/null; then
    find src/main/java src/test/java stubs -name '*.java' -exec touch {} +
  fi
  rm -rf "$T/r.old"
  mv "$T/resources.ap_.new" "$T/resources.ap_"
  touch "$stamp"
fi
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$manifest
android_custom_package=$r_pkg
PROPS
