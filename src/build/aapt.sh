#!/usr/bin/env bash
# Packages src/main/res and src/main/assets with Debian's aapt into target/resources.ap_, the
# resource apk that Robolectric reads. Every resource keeps the id that the first commit's
# src/main/java/com/talvafen/R.java gives it: a public.xml pinning those ids is generated here, and
# the build fails where aapt's ids and R.java disagree.
set -euo pipefail
cd "$(dirname "$0")/../.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
out=target/aapt
rm -rf "$out"
mkdir -p "$out/res" "$out/gen1" "$out/gen" target/test-classes/com/android/tools
cp -r src/main/res/. "$out/res/"
mkdir -p "$out/res/values"

# "type name value" for every int in R.java, and the same for what aapt generates
ids() {
  sed -n -e 's/.*static final class \([A-Za-z_]*\).*/T \1/p' \
    -e 's/.*static final int \([A-Za-z0-9_]*\) *= *\([0-9a-fA-Fx]*\);.*/\1 \2/p' "$1" |
    while read -r a b; do
      if [ "$a" = T ]; then type=$b; else printf '%s %s %d\n' "$type" "$a" "$b"; fi
    done | sort
}
ids src/main/java/com/talvafen/R.java > "$out/r.txt"

package() { # $1: folder for aapt's R.java
  aapt package -f -M src/main/AndroidManifest.xml -S "$out/res" -A src/main/assets -I "$framework" \
    -F target/resources.ap_ -J "$1"
}
package "$out/gen1"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  ids "$(find "$out/gen1" -name R.java)" | while read -r type name _; do
    value=$(awk -v t="$type" -v n="$name" '$1 == t && $2 == n {print $3}' "$out/r.txt")
    if [ -n "$value" ] && [ "$type" != styleable ]; then
      [ "$type" = id ] && printf '  <item type="id" name="%s"/>\n' "$name"
      printf '  <public type="%s" name="%s" id="0x%08x"/>\n' "$type" "$name" "$value"
    fi
  done
  echo '</resources>'
} > "$out/res/values/public.xml"
package "$out/gen"

missing=$(ids "$(find "$out/gen" -name R.java)" | comm -23 - "$out/r.txt")
if [ -n "$missing" ]; then
  echo "aapt's ids disagree with src/main/java/com/talvafen/R.java (type name id):" >&2
  echo "$missing" >&2
  exit 1
fi

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.talvafen
PROPS
