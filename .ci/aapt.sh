#!/bin/bash
# Makes R for the app and every AAR that has resources, the resource table Robolectric loads, and puts the AARs' classes on the class path.
set -e
t=target
mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for f in $t/aars/*.aar; do d=${f%.aar}; rm -rf $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  if [ -d $d/res ] && [ -f $d/AndroidManifest.xml ]; then
    # aapt reads <item type="id"> where newer AARs write <id>
    sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' $d/res/values*/*.xml 2>/dev/null || true
    res+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
# keep the .kotlin_module files: kotlinc finds top-level functions through them
find $t/classes/META-INF -type f ! -name "*.kotlin_module" -delete
pkgs+=(gameplay.casinomobile.hephaestuslib gameplay.casinomobile.localcachingwebview gameplay.casinomobile.events)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -m -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=gameplay.casinomobile.w88rewards
P
