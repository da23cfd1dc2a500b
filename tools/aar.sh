#!/usr/bin/env bash
# Maven helper for AAR dependencies (Maven cannot unpack or class-path .aar files itself).
#   aar.sh main <basedir> <builddir>: unpack target/aar-files/*.aar into target/aar/<name>/, put their
#       classes.jar + libs/*.jar into target/classes, link res with Debian's aapt, generate R.java for
#       the app and every library package, write Robolectric's test_config.properties.
#   aar.sh test <basedir> <builddir>: put classes of test-only AARs (target/aar-test-files) into target/test-classes.
set -euo pipefail
mode=$1; base=$2; build=$3

unpack_classes() { # $1 = unpacked aar dir, $2 = class output dir
  mkdir -p "$2"
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j")
  done
  rm -rf "$2/META-INF/MANIFEST.MF"
}
unpack_aars() { # $1 = dir of .aar files, $2 = unpack root
  rm -rf "$2"; mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    d="$2/$(basename "$f" .aar)"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
  done
}

if [ "$mode" = test ]; then
  unpack_aars "$build/aar-test-files" "$build/aar-test"
  for d in "$build"/aar-test/*/; do [ -d "$d" ] && unpack_classes "$d" "$build/test-classes"; done
  exit 0
fi

aars=$build/aar
unpack_aars "$build/aar-files" "$aars"
for d in "$aars"/*/; do unpack_classes "$d" "$build/classes"; done
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "need Debian's aapt: apt-get install -y aapt android-framework-res" >&2; exit 1; }
res_args=(-S "$base/src/main/res")
pkgs=(com.hhcoco.wangliang.mylibrary) # the anti-addiction kit's R
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=$base/src/main/assets
[ -d "$assets" ] || { assets=$build/empty-assets; mkdir -p "$assets"; }
gen=$build/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -A "$assets" \
  -J "$gen" ${extra:+--extra-packages "$extra"} \
  -F "$build/resources.ap_"
{ set +x; } 2>/dev/null
cfg=$build/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.lanvilia.alone
PROPS
