#!/usr/bin/env bash
# Run by Maven (pom.xml): unpacks the AARs that copy-dependencies left in target/aar, puts their
# classes on the class path, builds the resource package with aapt and the libraries' R classes
# (the app keeps its own R.java), and writes the test_config.properties Robolectric reads.
set -e
t=$PWD/target; res=(); pkgs=()
for f in "$t"/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  case $f in *monitor*) c=$t/test-classes;; *) c=$t/classes;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$c" -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    # aapt 1 takes no <id> tag in values: it wants <item type="id">.
    sed -i 's/<id name=/<item type="id" name=/g' "$d"/res/values/values.xml 2>/dev/null || true
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
rm -rf "$t/gen"; mkdir -p "$t/gen" "$t/assets" "$t/test-classes/com/android/tools"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/app.ap_" -J "$t/gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm "$t/gen/com/jalretra/gorestocloud/R.java"
javac -nowarn -d "$t/classes" $(find "$t/gen" -name R.java)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_merged_assets=$t/assets
android_custom_package=com.jalretra.gorestocloud
P
