#!/usr/bin/env bash
# Builds the app's resources with aapt2 (run by Maven in generate-resources).
# Usage: build-resources.sh BASEDIR BUILDDIR FRAMEWORK_RES_APK
set -euo pipefail
BASE=$1 BD=$2 FW=$3
APP_PACKAGE=ir.example.quranpen
X=$BD/aar-unpacked
mkdir -p "$X" "$BD/classes" "$BD/test-classes" "$BD/res-compiled" "$BD/generated-sources/aapt"

# Unpack each AAR once: its classes into the main (or test) class folder, its res compiled apart.
for scope in main test; do
  dest=$BD/classes; [ $scope = test ] && dest=$BD/test-classes
  for aar in "$BD"/aar/$scope/*.aar; do  # the test folder holds main's AARs too
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar) dir=$X/$name
    [ $scope = test ] && [ -e "$BD/aar/main/$name.aar" ] && continue
    if [ ! -e "$dir/.done" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$dest"
      done
      if [ $scope = main ] && [ -d "$dir/res" ]; then
        # android:lStar (API 31) is unknown to the API 29 framework
        { grep -rl 'android:lStar' "$dir/res" || true; } | xargs -r sed -i \
          -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' -e 's|android:lStar|android_lStar|g'
        aapt2 compile --dir "$dir/res" -o "$BD/res-compiled/$name.zip"
      fi
      touch "$dir/.done"
    fi
  done
done

# The committed R.java keeps its ids: turn it into aapt2 stable ids.
python3 - "$BASE/src/main/java/ir/calvotra/quranpen/R.java" "$BD/stable-ids.txt" "$APP_PACKAGE" <<'PY'
import re, sys
src, out, pkg = sys.argv[1:]
kind, lines = None, []
for line in open(src, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
    if m and kind != "styleable":
        lines.append(f"{pkg}:{kind}/{m.group(1)} = 0x{int(m.group(2)) & 0xffffffff:08x}\n")
open(out, "w").writelines(lines)
PY

rm -f "$BD/res-compiled/app.zip"
aapt2 compile --dir "$BASE/src/main/res" -o "$BD/res-compiled/app.zip"

args=() extra=()
for dir in "$X"/*/; do
  name=$(basename "$dir")
  [ -e "$BD/res-compiled/$name.zip" ] && args+=(-R "$BD/res-compiled/$name.zip")
  if [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$BD/generated-sources/aapt" && mkdir -p "$BD/generated-sources/aapt"
aapt2 link -o "$BD/app.ap_" --manifest "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  "${args[@]}" -R "$BD/res-compiled/app.zip" --auto-add-overlay --warn-manifest-validation --stable-ids "$BD/stable-ids.txt" \
  --java "$BD/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${extra[*]}")" -A "$BASE/src/main/assets"

# aapt2's own R for the application id is not the app's R (that is the committed one).
rm -rf "$BD/generated-sources/aapt/ir/example"
