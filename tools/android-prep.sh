#!/usr/bin/env bash
# Unpack the AARs, then compile the app's and every unpacked AAR's resources with Debian's aapt (v1):
#  - R.java for the app package and for every library package (--extra-packages)
#  - target/resources.ap_  (the resource apk that Robolectric loads)
#  - com/android/tools/test_config.properties on the test class path
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg_of "$MANIFEST")

# the project's own R packages: those the code imports, and those of the hand-kept R$*.java files
OWN_R=$({ grep -rhE '^import [a-z][A-Za-z0-9_.]*\.R(\$[a-z]+)?;?\s*$' src/main/java | sed -E 's/^import //; s/\.R(\$[a-z]+)?;?\s*$//'
    find src/main/java \( -name 'R$*.java' -o -name R.java \) -printf '%h\n' | sed 's|^src/main/java/||; s|/|.|g'; } | sort -u)

# all below depends only on these inputs: skip it when they are unchanged since the last run
KEY=$( { find "$T"/aar -name '*.aar' -printf '%P %s\n' 2>/dev/null | sort; echo "$OWN_R"; cat "$0" tools/fix-res.py "$MANIFEST";
         find src/main/res src/main/assets -type f -print0 2>/dev/null | sort -z | xargs -0 -r cat; } | sha256sum | cut -d' ' -f1)
if [ -f "$T/android-prep.key" ] && [ "$(cat "$T/android-prep.key")" = "$KEY" ] && [ -d "$T/r-classes" ]; then
  cp -r "$T/r-classes/." "$T/classes/"
  echo "android-prep: inputs unchanged, AARs, R and resources.ap_ kept"; exit 0
fi
rm -f "$T/android-prep.key"

# 1. unpack each .aar (copied by maven-dependency-plugin) and put its classes on the class paths
rm -rf "$T/aars" "$T/aars-test" "$T/aapt-res" "$T/generated-sources/r"
unpack() {  # $1 = dir of .aar files, $2 = dir of unpacked aars, $3 = classes dir
  mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qq -o "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$3" 2>/dev/null || [ $? -le 11 ]; fi  # keep META-INF/*.kotlin_module (top-level functions); 1: empty jar, 11: nothing to take
    done
  done
  return 0
}
unpack "$T/aar/main" "$T/aars" "$T/classes"
unpack "$T/aar/test" "$T/aars-test" "$T/test-classes"

mkdir -p "$T/aapt-res" "$T/generated-sources/r"
RES_ARGS=(-S src/main/res)
PKGS=()
for d in "$T"/aars/*/; do
  name=$(basename "$d")
  p=$(pkg_of "$d/AndroidManifest.xml")
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # copy, dropping what aapt (API 29 framework) cannot read; see recipe.md
    cp -r "$d/res" "$T/aapt-res/$name"
    RES_ARGS+=(-S "$T/aapt-res/$name")
  fi
done
python3 tools/fix-res.py "$FRAMEWORK" "$T"/aapt-res/*
for p in $OWN_R; do [ "$p" != "$APP_PKG" ] && PKGS+=("$p"); done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${RES_ARGS[@]}" -I "$FRAMEWORK" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

# R.java for ~140 packages is some 350 MB of source: compile it once here, not in every kapt and javac run
rm -rf "$T/r-classes" && mkdir -p "$T/r-classes"
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 javac -proc:none -nowarn -source 17 -target 17 -d "$T/r-classes"
cp -r "$T/r-classes/." "$T/classes/"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/$MANIFEST
android_custom_package=$APP_PKG
PROPS
echo "$KEY" > "$T/android-prep.key"
echo "aapt: R for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages, $(( ${#RES_ARGS[@]} / 2 )) res dirs"
