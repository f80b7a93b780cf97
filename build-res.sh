#!/bin/bash
# Unpacks each AAR: main AARs' classes into target/classes, test AARs' into target/test-classes;
# links the app's resources with the AARs' through Debian's aapt into R classes and target/resources.ap_.
set -e
cd "$(dirname "$0")"
T=target; mkdir -p $T/classes $T/test-classes $T/generated-sources/r
S=(); P=()
for a in $T/aars/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -q -o $a -d $d
  case $(basename $a) in androidx.*) out=$T/test-classes;; *) out=$T/classes;; esac
  [ -f $d/classes.jar ] && unzip -o -q $d/classes.jar -d $out -x 'META-INF/*' || true
  [ "$out" = $T/test-classes ] && continue
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
