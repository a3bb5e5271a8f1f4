#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources: android-res.sh <basedir> <build dir> [pkg1:pkg2...]
#  - unpacks the AARs that maven-dependency-plugin copied to <build>/aar/{main,test}:
#    classes.jar (+ libs/*.jar) of main AARs into <build>/classes, of test AARs into <build>/test-classes
#  - runs aapt (v1, Debian) over src/main/res + the main AARs' res (+ src/main/assets): R.java for the app package and
#    every library package with resources (+ the optional extra packages, e.g. a former library
#    module's package whose res was merged into src/main/res), and the resource apk <build>/resources.ap_
#  - writes <build>/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
base=$(cd "${1:?basedir}" && pwd)
target=$(mkdir -p "${2:?build directory}" && cd "$2" && pwd)
own_extra=${3:-}
fw=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$fw" ] || ! command -v unzip >/dev/null; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "android-res.sh: installing aapt android-framework-res unzip" >&2
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends aapt android-framework-res unzip >/dev/null
  else
    echo "android-res.sh: needs Debian packages aapt, android-framework-res, unzip" >&2; exit 1
  fi
fi

ex=$target/aar/exploded
gen=$target/generated-sources/aapt
rm -rf "$ex" "$gen"
mkdir -p "$ex/main" "$ex/test" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

explode() { # <aar> <exploded dir> <classes dir>
  local d=$2/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -q -o "$1" -d "$d"
  local j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$3"
  done
  return 0
}
shopt -s nullglob
aars=("$target"/aar/main/*.aar)
[ ${#aars[@]} -gt 0 ] || { echo "android-res.sh: no AAR in $target/aar/main (run it through mvn)" >&2; exit 1; }
for a in "$target"/aar/main/*.aar; do explode "$a" "$ex/main" "$target/classes"; done
for a in "$target"/aar/test/*.aar; do explode "$a" "$ex/test" "$target/test-classes"; done

res=() pkgs=()
for d in "$ex"/main/*; do
  # androidx AARs (utilcode's run-time needs) give only their classes: their res redefines the support
  # library's attrs in other formats, which aapt refuses
  case "$(basename "$d")" in androidx.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  # only libraries with resources (non-empty R.txt) get an R class
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
if [ -n "$own_extra" ]; then IFS=: read -r -a more <<< "$own_extra"; pkgs+=("${more[@]}"); fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I "$fw" \
  -J "$gen" ${extra:+--extra-packages "$extra"} \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
EOF
echo "android-res.sh: $(( ${#res[@]} / 2 )) library res dirs, R for $(echo "$extra" | tr ':' ' ' | wc -w) library packages"
