#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs, builds the two native stand-ins of stubs/native,
# and makes R and the resource APK with aapt, as Robolectric reads them.
set -e
cd "$(dirname "$0")"
T=${1:-target}
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools $T/native $T/assets/libs $T/classes
JH=${JAVA_HOME:-$(dirname $(dirname $(readlink -f $(which javac))))}
RES=
for a in monitor support-compat constraint-layout; do
  rm -rf $T/aar/$a && mkdir -p $T/aar/$a && unzip -o -q $T/aar/$a.aar -d $T/aar/$a
  [ $a = monitor ] || { unzip -o -q $T/aar/$a/classes.jar -x 'META-INF/*' -d $T/classes; RES="$RES -S $T/aar/$a/res"; }
done
for c in stubs/native/*.c; do [ -e "$c" ] || continue
  n=$(basename $c .c)
  if [ $n = eglsnative ]; then out=$T/native/lib$n.so; else out=$T/assets/libs/lib${n}0.so; fi
  gcc -shared -fPIC -O1 -I$JH/include -I$JH/include/linux -o $out $c -lpthread
done
cp -r src/main/assets/. $T/assets/ 2>/dev/null || true
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $RES -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ --auto-add-overlay \
  --extra-packages com.norlavex.speedshark:com.norlavex.platform:com.norlavex.support:android.support.compat:android.support.constraint
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=tallarex.mob.ggplay.zhanhunru
P
