# Unpacks the AARs, makes R.java and the resource apk with aapt, and points Robolectric at them.
set -e
t=target
mkdir -p $t/r $t/classes $t/test-classes/com/android/tools
res=""
for a in $t/aar/*.aar; do
  d=${a%.aar}
  rm -rf $d && unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d $t/classes -x META-INF/MANIFEST.MF
  [ -d $d/res ] && res="$res -S $d/res"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/resources.ap_ \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.recyclerview
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.alnetra.murav5.camerabigbutton\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
