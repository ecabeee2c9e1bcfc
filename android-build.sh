#!/usr/bin/env bash
# What Gradle's Android plugin does, for plain Maven: puts the classes of the AARs (copied by
# maven-dependency-plugin under target/aar) on the class paths, links the app's and the AARs'
# resources with Debian's aapt into target/resources.ap_, writes R for the app and for each AAR
# package, and points Robolectric at the manifest and the linked resources.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  d=$T/aar/x/$(basename "$aar" .aar)
  out=$T/classes
  case $aar in */aar/test/*) out=$T/test-classes ;; esac
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ "$out" = "$T/classes" ] && [ -d "$d/res" ]; then
    # aapt 1 reads no aapt2 syntax: ids declared as <id/>, formats on android: attributes, and
    # "@id/" references to ids that no values file declares.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" \(name="android:\)#<attr \1#g' {} +
    find "$d/res" -name '*.xml' -not -path '*/values*/*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$T/generated-sources/r" --output-text-symbols "$T/aar" -F "$T/resources.ap_"

# Each library reads its own R class: its symbols, with the ids that the app's R.txt gives them.
for d in "$T"/aar/x/*; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ "$pkg" = com.raltenex.rouge ] && continue
  dir=$T/generated-sources/r/${pkg//.//}
  mkdir -p "$dir"
  cat "$d/R.txt" >> "$dir/R.symbols"
done
for sym in $(find "$T/generated-sources/r" -name R.symbols); do
  pkg=$(dirname "${sym#$T/generated-sources/r/}"); pkg=${pkg//\//.}
  awk -v pkg="$pkg" '
    FNR == NR { $1 = $1; key = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; typ[key] = $1; next }
    { key = $2 " " $3; if (!(key in val) || seen[key]++) next; kinds[$2] = 1
      f[$2] = f[$2] "    public static final " typ[key] " " $3 " = " val[key] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (k in kinds) print "  public static final class " k " {\n" f[k] "  }"
          print "}" }' "$T/aar/R.txt" "$sym" > "$(dirname "$sym")/R.java"
  rm "$sym"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.raltenex.rouge
PROPS
