#!/bin/bash
# Runs the same aapt command as the pom's generate-sources step, into /tmp/aapt_out (for error output).
cd /work/main
res=''; pkgs='com.obvovan.mfc.edittor'
for d in target/aar/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  case $p in androidx.*) continue;; esac
  [ -d $d/res ] && res="$res -S $d/res" && pkgs="$pkgs:$p"
done
mkdir -p /tmp/aapt_out/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $pkgs -J /tmp/aapt_out/r -F /tmp/aapt_out/resources.ap_
