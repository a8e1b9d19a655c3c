#!/usr/bin/env bash
# The Android part of the Maven build (maven-antrun-plugin runs it at generate-sources):
# 1. unpacks each AAR that maven-dependency-plugin copied to target/aar-files;
# 2. puts their classes.jar (and libs/*.jar) into target/classes, so kotlinc, javac and surefire see them;
# 3. runs Debian's aapt over the app's and the libraries' resources against framework-res.apk:
#    R.java for the app and each library package, and target/resources.ap_, which Robolectric
#    loads through com/android/tools/test_config.properties on the test class path.
set -euo pipefail
target=$(cd "$1" && pwd)
root=$(dirname "$target")
aars=$target/aars
gen=$target/generated-sources/aapt
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$aars" "$target/classes"
for f in "$target"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  d=$aars/$name
  if [ ! -e "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    # aapt here knows the framework of API 29: leave out what a library holds for newer levels.
    if [ -d "$d/res" ]; then
      find "$d/res" -maxdepth 1 -type d -regextype posix-extended \
        -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
      python3 "$root/build/fix_res.py" "$d/res"
    fi
    touch "$d/.done"
  fi
  if [ ! -e "$target/classes/.aar-$name" ] || [ "$d/.done" -nt "$target/classes/.aar-$name" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # META-INF too: kotlinc finds top-level functions through META-INF/*.kotlin_module
      [ -f "$j" ] && unzip -q -o "$j" -d "$target/classes"
    done
    touch "$target/classes/.aar-$name"
  fi
done

res_args=(-S "$root/src/main/res")
packages=()
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -d "$d/res" ] || continue
  res_args+=(-S "$d/res")
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" \
  -A "$root/src/main/assets" -F "$target/resources.ap_"
python3 "$root/build/fix_res.py" --r "$gen"

cfg=$target/generated-test-resources/aapt/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.solrerel.voice
PROPS
