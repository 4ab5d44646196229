#!/usr/bin/env bash
# android-prep.sh - the Android steps of the plain Maven build. exec-maven-plugin runs it in generate-sources,
# in the project directory, after maven-dependency-plugin copied the AAR files to
#   target/aars/main/          compile-scope AARs: classes + res
#   target/aars/classes-only/  AARs whose classes are enough (res not compiled)
#   target/aars/all/           every AAR of every scope (those in neither folder above are test-only)
# It
#  1. unzips each AAR and extracts its classes.jar and libs/*.jar into target/classes
#     (test-only AARs into target/test-classes): Maven puts no AAR on a class path
#  2. rewrites three things in the AARs' res that aapt 1 rejects
#  3. runs aapt 1 once: src/main/res first, then every AAR's res (overlays) against the API 29 framework-res.apk
#     -> target/resources.ap_ and R.java for the app package; each library package gets an R.java whose
#     nested classes extend the app's (same ids, found by the JVM through the superclass)
#  4. writes com/android/tools/test_config.properties, which tells Robolectric to use those binary resources
# Needs: bash, unzip, sed, aapt and android-framework-res (apt-get install -y aapt android-framework-res unzip)
set -euo pipefail
T=${1:-target}   # the build directory (pom: ${project.build.directory})
AARS=$T/aars
U=$AARS/unpacked
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg_of "$MANIFEST")
command -v aapt >/dev/null || { echo "android-prep: no aapt; apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-prep: no $FW; apt-get install -y android-framework-res" >&2; exit 1; }

unpack() { # $1 = .aar file, $2 = class output dir; prints the unpacked dir
  local d=$U/$(basename "$1" .aar) j
  mkdir -p "$d"
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' >/dev/null 2>&1 || [ $? -eq 11 ]; fi
  done
  echo "$d"
}

rm -rf "$U"
mkdir -p $T/classes $T/test-classes
res_args=()
[ -d src/main/res ] && res_args+=(-S src/main/res)
lib_pkgs=()
for f in "$AARS"/main/*.aar; do
  d=$(unpack "$f" $T/classes)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # aapt 1 rejects <id name=".."/> and format="" on android: attrs inside declare-styleable (values),
  # and "@id/x" used before the "@+id/x" that declares it (layouts etc.)
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res_args+=(-S "$d/res")
  lib_pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
done
for f in "$AARS"/classes-only/*.aar; do
  [ -f "$f" ] && unpack "$f" $T/classes >/dev/null
done
for f in "$AARS"/all/*.aar; do
  b=$(basename "$f")
  [ -f "$AARS/main/$b" ] || [ -f "$AARS/classes-only/$b" ] || unpack "$f" $T/test-classes >/dev/null
done

R=$T/generated-sources/r
rm -rf "$R"; mkdir -p "$R"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FW" "${res_args[@]}" "${assets[@]}" \
  -J "$R" -F $T/resources.ap_

APP_R=$R/${APP_PKG//.//}/R.java
sed -i 's/public static final class /public static class /' "$APP_R"   # let library R classes extend it
types=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
for p in $(printf '%s\n' "${lib_pkgs[@]}" | sort -u); do
  [ "$p" = "$APP_PKG" ] && continue
  mkdir -p "$R/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$R/${p//.//}/R.java"
done

P=$T/generated-test-resources/robolectric/com/android/tools
mkdir -p $P
cat > $P/test_config.properties <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$(realpath $T)/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prep: aapt compiled ${#res_args[@]} -S args; R for $APP_PKG + $(printf '%s\n' "${lib_pkgs[@]}" | sort -u | grep -cvx "$APP_PKG") library packages"
