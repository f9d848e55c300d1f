#!/usr/bin/env bash
# Android AAR + resource step for a Maven-only build (no Android SDK, no Gradle, no AGP).
#
# Run by exec-maven-plugin in generate-sources, right after maven-dependency-plugin:list has written
# target/dependency-list.txt (every dependency, transitive, in Maven resolution order, with scope and
# absolute path in the local repository). For each AAR in it
#   1. extracts it to target/aars-exploded/<groupId>.<artifactId>/ and copies the contents of its
#      classes.jar (+ libs/*.jar) into target/classes (compile/runtime/provided scope) or
#      target/test-classes (test scope), so javac, kotlinc and surefire all see the classes;
#   2. runs aapt (aapt1, Debian package 'aapt') over src/main/res + every library res/ dir
#      (app first, then libraries in resolution order: the leftmost -S wins), producing
#      target/resources.ap_ (given to Robolectric through com/android/tools/test_config.properties)
#      and target/generated-sources/r/**/R.java for the app package; for each library package whose
#      R class is used, and each package of src/main/java whose R class its sources name, an R.java
#      whose nested classes extend the app's.
# Both steps are skipped when their inputs did not change, so repeated builds stay fast and the
# R.java files keep their timestamps (no needless recompilation).
#
# Usage: android-res.sh <project.basedir> <project.build.directory>
# Env:   ANDROID_FRAMEWORK_RES  framework-res.apk for aapt -I
#                               (default /usr/share/android-framework-res/framework-res.apk)
#        ANDROID_R_ALL=1        generate R.java for every library package, used or not
#        ANDROID_R_FULL=1       library R.java = full copy of the app R (default: empty subclasses)
set -euo pipefail

BASE=$(cd "$1" && pwd)
OUT=$(mkdir -p "$2" && cd "$2" && pwd)
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
LIST=$OUT/dependency-list.txt
EXPLODED=$OUT/aars-exploded
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
SELF=$(readlink -f "$0")

die() { echo "android-res.sh: $*" >&2; exit 1; }
command -v aapt >/dev/null || die "'aapt' not found (apt-get install aapt android-framework-res)"
[ -f "$FRAMEWORK" ]       || die "$FRAMEWORK not found (apt-get install android-framework-res)"
command -v unzip >/dev/null || die "'unzip' not found (apt-get install unzip)"
[ -f "$LIST" ]            || die "$LIST missing (maven-dependency-plugin:list must run first)"
command -v javap >/dev/null || die "'javap' not found (a JDK is needed)"
[ -f "$MANIFEST" ]        || die "$MANIFEST missing"

mkdir -p "$OUT/classes" "$OUT/test-classes" "$EXPLODED" "$GEN"
TOOLS=$(dirname "$SELF")

# ---- 0. framework attributes --------------------------------------------------------------
# Debian's framework-res.apk is API 29; libraries use newer android: attributes (android:lStar ...)
# and their code reads R.styleable.X_android_lStar, so these attributes must stay. A stub 'android'
# package declaring the attributes that android-all (the Robolectric SDK jar, read from its
# android.R$attr) has beyond API 29, with their real ids, is passed to aapt as a second -I.
# (aapt1 cannot use android-all itself: it opens its resources.arsc but resolves nothing.)
# KNOWN_ATTRS = every android attribute aapt can then resolve; aapt1-compat.pl drops the others.
STUB_DIR=$OUT/android-stub
KNOWN_ATTRS=$STUB_DIR/known-attrs.txt
ANDROID_ALL=$(sed -n 's/^[[:space:]]*org\.robolectric:android-all:jar:[^ ]*:\(\/[^ ]*\.jar\).*/\1/p' "$LIST" | head -1)
stub_sig="$FRAMEWORK $(stat -c %Y "$FRAMEWORK") ${ANDROID_ALL:-none} $(stat -c %Y "$SELF")"
if [ ! -s "$KNOWN_ATTRS" ] || [ "$stub_sig" != "$(cat "$STUB_DIR/sig" 2>/dev/null || true)" ]; then
  rm -rf "$STUB_DIR"; mkdir -p "$STUB_DIR/res/values"
  aapt dump resources "$FRAMEWORK" | grep -oE 'spec resource 0x[0-9a-f]+ android:attr/[A-Za-z0-9_]+' \
    | sed 's#.*/##' | sort -u > "$STUB_DIR/framework-attrs.txt"
  cp "$STUB_DIR/framework-attrs.txt" "$KNOWN_ATTRS"
  if [ -n "$ANDROID_ALL" ] && [ -f "$ANDROID_ALL" ]; then
    javap -constants -cp "$ANDROID_ALL" 'android.R$attr' \
      | sed -n 's/.* static final int \([A-Za-z0-9_]*\) = \([0-9]*\);.*/\1 \2/p' \
      | awk 'NR==FNR { known[$1]=1; next } !($1 in known) { printf "%s 0x%08x\n", $1, $2 }' \
          "$STUB_DIR/framework-attrs.txt" - > "$STUB_DIR/new-attrs.txt"
    if [ -s "$STUB_DIR/new-attrs.txt" ]; then
      { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
        awk '{ printf "  <attr name=\"%s\"/>\n  <public type=\"attr\" name=\"%s\" id=\"%s\"/>\n", $1, $1, $2 }' "$STUB_DIR/new-attrs.txt"
        echo '</resources>'; } > "$STUB_DIR/res/values/attrs.xml"
      echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$STUB_DIR/AndroidManifest.xml"
      aapt package -f -x -M "$STUB_DIR/AndroidManifest.xml" -S "$STUB_DIR/res" -F "$STUB_DIR/android-stub.apk" \
        || die "could not build $STUB_DIR/android-stub.apk"
      cut -d' ' -f1 "$STUB_DIR/new-attrs.txt" >> "$KNOWN_ATTRS"
      sort -u -o "$KNOWN_ATTRS" "$KNOWN_ATTRS"
    fi
  else
    echo "android-res.sh: warning: org.robolectric:android-all not among the dependencies; android: attributes newer than API 29 are dropped from library resources" >&2
  fi
  echo "$stub_sig" > "$STUB_DIR/sig"
fi
include_args=(-I "$FRAMEWORK")
if [ -f "$STUB_DIR/android-stub.apk" ]; then include_args+=(-I "$STUB_DIR/android-stub.apk"); fi
KNOWN_SIG=$(cksum < "$KNOWN_ATTRS" | cut -d' ' -f1)

# remove the files a library put into target/classes or target/test-classes
forget() { # <name>
  local name=$1
  if [ -f "$EXPLODED/$name.files" ]; then
    local dest; dest=$(head -1 "$EXPLODED/$name.files")
    tail -n +2 "$EXPLODED/$name.files" | (cd "$dest" 2>/dev/null && xargs -r -d '\n' rm -f --) || true
    find "$dest" -mindepth 1 -type d -empty -delete 2>/dev/null || true
  fi
  rm -rf "${EXPLODED:?}/$name" "$EXPLODED/$name.stamp" "$EXPLODED/$name.files"
}

# ASM (Robolectric brings it) runs tools/Jetify.java
ASM_CP=$(sed -n 's/^[[:space:]]*org\.ow2\.asm:asm\(-commons\)\?:jar:[^ ]*:\(\/[^ ]*\.jar\).*/\2/p' "$LIST" | paste -sd: -)

# ---- 1. explode AARs and copy their classes -------------------------------------------------
res_args=()   # -S dirs of libraries, resolution order
lib_assets=() # -A dirs of libraries
pkgs=()       # library packages (from their AndroidManifest.xml)
names=()      # libraries present in this build
sig=""        # signature of all library inputs, for the aapt up-to-date check
while IFS= read -r line; do
  line=${line#"${line%%[![:space:]]*}"}     # trim leading blanks
  line=${line%% *}                           # drop " (optional)", " -- module x" suffixes
  case "$line" in *:aar:*) ;; *) continue ;; esac
  IFS=: read -r -a f <<<"$line"
  n=${#f[@]}
  group=${f[0]}; artifact=${f[1]}; scope=${f[n-2]}; aar=${f[n-1]}
  [ -f "$aar" ] || die "AAR not found: $aar"
  name=$group.$artifact
  case "$scope" in
    test) dest=$OUT/test-classes ;;
    compile|runtime|provided|system) dest=$OUT/classes ;;
    *) continue ;;
  esac
  names+=("$name")
  dir=$EXPLODED/$name
  want="$aar $(stat -c '%s %Y' "$aar") $dest $(stat -c %Y "$TOOLS/aapt1-compat.pl") $KNOWN_SIG"
  have=$(head -1 "$EXPLODED/$name.stamp" 2>/dev/null || true)
  probe=$(sed -n 2p "$EXPLODED/$name.stamp" 2>/dev/null || true)
  if [ "$want" != "$have" ] || { [ -n "$probe" ] && [ ! -f "$dest/$probe" ]; }; then
    forget "$name"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    echo "$dest" > "$EXPLODED/$name.files"
    # libraries built against the old support library get AndroidX names first
    if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" '*.class' 2>/dev/null | grep -a 'android/support/' >/dev/null; then
      java -cp "$ASM_CP" "$TOOLS/Jetify.java" "$dir/classes.jar" "$dir/classes-jetified.jar" || die "jetifying $name failed"
      mv -f "$dir/classes-jetified.jar" "$dir/classes.jar"
    fi
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -Z1 "$j" | grep -v -e '/$' -e '^META-INF/MANIFEST.MF$' >> "$EXPLODED/$name.files" || true
      rc=0; unzip -qo "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 2>/dev/null || rc=$?
      [ "$rc" -eq 0 ] || [ "$rc" -eq 11 ] || die "unzip $j failed ($rc)"   # 11: nothing to exclude
    done
    # make library resources digestible for aapt1 (aapt2-only syntax, attributes newer than API 29)
    if [ -d "$dir/res" ]; then perl "$TOOLS/aapt1-compat.pl" "$KNOWN_ATTRS" "$dir/res" || die "aapt1-compat.pl failed on $dir/res"; fi
    { echo "$want"; tail -n +2 "$EXPLODED/$name.files" | grep -m1 '\.class$' || true; } > "$EXPLODED/$name.stamp"
  fi
  sig="$sig|$want"
  if [ "$scope" != test ]; then
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then lib_assets+=(-A "$dir/assets"); fi
    if [ -f "$dir/AndroidManifest.xml" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      if [ -n "$p" ]; then pkgs+=("$p"); fi
    fi
  fi
done < "$LIST"

# libraries that are no longer dependencies: remove their classes too
for st in "$EXPLODED"/*.stamp; do
  [ -f "$st" ] || continue
  name=$(basename "$st" .stamp)
  printf '%s\n' "${names[@]}" | grep -xF "$name" >/dev/null || { echo "android-res.sh: dropping $name"; forget "$name"; }
done

# ---- 2. aapt: resources.ap_ + R.java ------------------------------------------------------
# R classes named in the app's own sources ("pkg.R") are part of the inputs
src_used=$(grep -rhoE '[a-z][A-Za-z0-9_]*(\.[a-z][A-Za-z0-9_]*)+\.R\b' "$BASE/src" 2>/dev/null | sed 's/\.R$//' | sort -u || true)
sig="$sig|$(stat -c %Y "$SELF" "$TOOLS/aapt1-compat.pl" | paste -sd,)|${ANDROID_R_ALL:-0}${ANDROID_R_FULL:-0}|$(echo $src_used)"
if [ -f "$APK" ] && [ "$sig" = "$(cat "$OUT/aapt.sig" 2>/dev/null || true)" ] \
   && [ -z "$(find "$MANIFEST" "$APP_RES" $( [ -d "$APP_ASSETS" ] && echo "$APP_ASSETS") -newer "$APK" -print -quit 2>/dev/null)" ]; then
  echo "android-res.sh: resources up to date"
  exit 0
fi

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
[ -n "$app_pkg" ] || die "no package=\"...\" in $MANIFEST"
# Library packages that get an R class: those whose R is used by library bytecode ("pkg/R$..." in
# a classes.jar) or named in the app's own sources ("pkg.R").
if [ "${ANDROID_R_ALL:-0}" = 1 ]; then
  used=$(printf '%s\n' "${pkgs[@]}")
else
  used=$( { for j in "$EXPLODED"/*/classes.jar; do [ -f "$j" ] && unzip -p "$j" '*.class' 2>/dev/null; done \
              | grep -aoE '[A-Za-z0-9_/]+/R\$[a-z]+' | sed -e 's#/R\$.*##' -e 's#/#.#g'
            printf '%s\n' "$src_used"
          } | sort -u || true)
fi
# and packages of this tree's own sources whose R is named in them ("pkg.R" for a folder of src/main/java)
own=$(for p in $src_used; do [ -d "$BASE/src/main/java/${p//.//}" ] && echo "$p"; done || true)
extra=$( { comm -12 <(printf '%s\n' "${pkgs[@]}" | sort -u) <(printf '%s\n' "$used" | sort -u); printf '%s\n' "$own"; } \
          | sort -u | grep -vxF -e "$app_pkg" -e '' | paste -sd: - || true)
asset_args=()
if [ -d "$APP_ASSETS" ]; then asset_args=(-A "$APP_ASSETS"); fi
asset_args+=("${lib_assets[@]}")

app_res_args=()
if [ -d "$APP_RES" ]; then app_res_args=(-S "$APP_RES"); fi

tmp_gen=$OUT/generated-sources/r.tmp
rm -rf "$tmp_gen"; mkdir -p "$tmp_gen"
cmd=(aapt package -f -m --auto-add-overlay --no-version-vectors
     -M "$MANIFEST" "${include_args[@]}"
     "${app_res_args[@]}" "${res_args[@]}" "${asset_args[@]}")
cmd+=(-J "$tmp_gen" -F "$APK.tmp")
echo "android-res.sh: ${cmd[*]}" > "$OUT/aapt-command.txt"
# (aapt1 warns about the stub package's entry counts: harmless, filtered)
rc=0; "${cmd[@]}" 2> >(grep -v -e '^ResourceType W .*\(entry count inconsistent\|is beyond type entryCount\)' -e '^$' >&2) || rc=$?
[ "$rc" -eq 0 ] || { cat "$OUT/aapt-command.txt" >&2; die "aapt failed"; }
mv -f "$APK.tmp" "$APK"
# Library R classes. aapt1 --extra-packages would write the same complete R class once more per
# library package (megabytes each, slow to write and to compile). Instead each library R class is
# an empty subclass of the app's R classes: javac/kotlinc resolve androidx.core.R.attr.x through
# the superclass, and so does the JVM for the library bytecode's getstatic androidx/core/R$attr.x.
# (The app R's nested classes lose 'final' for that.) ANDROID_R_FULL=1: full copies instead.
app_r=$tmp_gen/${app_pkg//.//}/R.java
[ -f "$app_r" ] || die "aapt did not write $app_r"
kinds=$(sed -n 's/^    public static final class \([A-Za-z0-9_]*\) {$/\1/p' "$app_r")
if [ "${ANDROID_R_FULL:-0}" != 1 ] && [ -n "$extra" ]; then
  sed -i 's/^    public static final class \([A-Za-z0-9_]*\) {$/    public static class \1 {/' "$app_r"
fi
for lp in ${extra//:/ }; do
  mkdir -p "$tmp_gen/${lp//.//}"
  if [ "${ANDROID_R_FULL:-0}" = 1 ]; then
    sed "s/^package .*;\$/package $lp;/" "$app_r" > "$tmp_gen/${lp//.//}/R.java"
  else
    { echo "/* Generated by android-res.sh: the resources of $lp are in the app's R ($app_pkg.R). */"
      echo "package $lp;"
      echo
      echo "public final class R {"
      echo "    private R() {}"
      for k in $kinds; do echo "    public static final class $k extends $app_pkg.R.$k { private $k() {} }"; done
      echo "}"
    } > "$tmp_gen/${lp//.//}/R.java"
  fi
done
# copy only changed R.java files so that unchanged ones keep their timestamps
(cd "$tmp_gen" && find . -name '*.java') | while IFS= read -r f; do
  if ! cmp -s "$tmp_gen/$f" "$GEN/$f"; then mkdir -p "$(dirname "$GEN/$f")"; cp "$tmp_gen/$f" "$GEN/$f"; fi
done
# drop R.java of packages that are no longer generated
(cd "$GEN" && find . -name '*.java') | while IFS= read -r f; do [ -f "$tmp_gen/$f" ] || rm -f "$GEN/$f"; done
rm -rf "$tmp_gen"
echo "$sig" > "$OUT/aapt.sig"
echo "android-res.sh: wrote $APK and R.java for $app_pkg${extra:+:$extra}"
