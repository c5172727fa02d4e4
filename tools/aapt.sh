#!/usr/bin/env bash
# Android resource step of the Maven build; exec-maven-plugin runs it in generate-sources, after
# dependency:copy-dependencies (initialize) has copied the AAR files to target/aar-files and
# target/aar-test-files.
#  1. unzips every AAR into target/aar/<group>.<artifact>-<version>/ and its classes.jar (+ libs/*.jar)
#     into target/classes, which is on the compile AND the test class path;
#     test-scope AARs (androidx.test:monitor ...) go into target/test-classes instead.
#  2. runs Debian's aapt (v1) over src/main/res + the res/ of every AAR, linked against
#     framework-res.apk (API 29): the app's R.java, R.txt, and the binary resources apk
#     (resources.arsc, compiled XML, assets) that Robolectric loads.
#  3. writes one R.java per library package, from the AAR's R.txt with the app table's values.
#  4. writes com/android/tools/test_config.properties onto the test class path.
# usage: aapt.sh <basedir> <build-dir>
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
gen=$out/generated-sources/r
for t in aapt unzip awk; do
  command -v $t >/dev/null || { echo "aapt.sh: $t not found (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "aapt.sh: $fw not found (apt-get install -y android-framework-res)" >&2; exit 1; }

# ---- 1. AARs -------------------------------------------------------------------------------------
explode() {  # explode <dir of .aar files> <where their classes go>
  local src=$1 dest=$2 f d j
  mkdir -p "$dest"
  [ -d "$src" ] || return 0
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    d=$out/aar/$(basename "$f" .aar)
    mkdir -p "$d"
    unzip -qq -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qq -o "$j" -d "$dest"; fi
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    # aapt v1 refuses a format on a framework attr inside a declare-styleable, e.g.
    # <attr format="float" name="android:alpha"/> in constraintlayout 2.0.x:
    #   error: Attribute "android:alpha" has already been defined
    # aapt2 accepts it; dropping the format changes nothing (the framework attr has one).
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
                  -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    fi
  done
}
rm -rf "$out/aar"
explode "$out/aar-files" "$out/classes"
explode "$out/aar-test-files" "$out/test-classes"

# ---- 2. aapt -------------------------------------------------------------------------------------
# -S order = priority (first wins): the app, then the AARs (alphabetical; no two AARs of the
# current set define one resource differently, so their order does not matter).
res_args=(-S "$base/src/main/res")
asset_args=()
if [ -d "$base/src/main/assets" ]; then asset_args+=(-A "$base/src/main/assets"); fi
declare -A rtxt=()          # library package -> its R.txt files
extra=()                    # packages with resources but no R.txt: aapt writes a full R for them
for f in "$out/aar-files"/*.aar; do
  [ -e "$f" ] || continue
  d=$out/aar/$(basename "$f" .aar)
  has_res=
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    res_args+=(-S "$d/res"); has_res=1
  fi
  if [ -d "$d/assets" ] && [ -n "$(find "$d/assets" -type f -print -quit)" ]; then
    asset_args+=(-A "$d/assets")
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] || continue
  if [ -s "$d/R.txt" ]; then rtxt[$p]="${rtxt[$p]:-} $d/R.txt"
  elif [ -n "$has_res" ]; then extra+=("$p"); fi
done
extra_args=()
if [ ${#extra[@]} -gt 0 ]; then extra_args=(--extra-packages "$(IFS=:; echo "${extra[*]}")"); fi

rm -rf "$gen"; mkdir -p "$gen" "$out/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" "${res_args[@]}" "${asset_args[@]}" \
  -I "$fw" \
  -J "$gen" "${extra_args[@]}" \
  --output-text-symbols "$out/aapt" \
  -F "$out/aapt/resources.ap_"

# ---- 3. library R classes -------------------------------------------------------------------------
# As the Android Gradle plugin does: each library package gets the symbols its R.txt lists, with the
# values of the app table. (aapt's --extra-packages gives every library a full copy of the app R:
# 42 x 35k lines, 20 s of javac.) Symbols that a library's R.txt took from an older version of a
# dependency (material-dialogs 3.3.0 was built on appcompat 1.1.0) are not in the table: left out.
app_pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
for p in "${!rtxt[@]}"; do
  [ "$p" = "$app_pkg" ] && continue
  mkdir -p "$gen/${p//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$p" '
    NR == FNR { app[$2 " " $3] = $0; next }             # first file: the app R.txt
    {
      k = $2 " " $3
      if (k in done) next
      done[k] = 1
      if (!(k in app)) { missing++; next }
      if (!($2 in seen)) { seen[$2] = 1; types[++nt] = $2 }
      v = app[k]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      if ($1 == "int[]") { gsub(/[{}]/, "", v); decl = "public static final int[] " $3 " = {" v "};" }
      else decl = "public static final int " $3 " = " v ";"
      body[$2] = body[$2] "    " decl "\n"
    }
    END {
      printf "/* generated by tools/aapt.sh */\npackage %s;\n\npublic final class R {\n  private R() {}\n", pkg
      for (i = 1; i <= nt; i++)
        printf "  public static final class %s {\n    private %s() {}\n%s  }\n", types[i], types[i], body[types[i]]
      print "}"
      if (missing) printf "aapt.sh: %s: %d symbols of its R.txt are not in the app table, left out\n", pkg, missing > "/dev/stderr"
    }' "$out/aapt/R.txt" ${rtxt[$p]} > "$gen/${p//.//}/R.java"
done

# ---- 4. Robolectric's build-system file ----------------------------------------------------------
# Robolectric 4.18.1 (DefaultManifestFactory) reads android_merged_manifest, android_resource_apk
# and android_custom_package; assets are read from the resource apk.
cfg=$out/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/aapt/resources.ap_
android_custom_package=$app_pkg
PROPS
