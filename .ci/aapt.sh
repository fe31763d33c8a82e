#!/bin/sh
# Unpacks each AAR: its classes go to target/classes, its resources join the app's in one aapt run
# that writes R for the app and for every library package, and target/resources.ap_ for Robolectric.
set -e
T=target
rm -rf $T/aar-x $T/generated-sources/r && mkdir -p $T/aar-x $T/classes $T/generated-sources/r
res="" pkgs=""
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  mkdir -p $d && (cd $d && jar xf "$OLDPWD/$aar")
  [ -f $d/classes.jar ] && (cd $T/classes && jar xf "$OLDPWD/$d/classes.jar")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -d $d/res ] && res="$res -S $d/res" && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
