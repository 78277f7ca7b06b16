#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes into target/classes and makes
# the resource package and every R class (the app's and each AAR's) with one aapt call.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
res=(-S src/main/res)
packages=()
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$top/$aar")
  [ -f "$dir/classes.jar" ] && (cd target/classes && jar xf "$top/$dir/classes.jar")
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/app.ap_

# The stand-in backend's certificate (stubs/collectionapp/Backend.java), for the hosts the app names: its key, and
# the same certificate as a trusted entry, which the tests' JVM trusts (javax.net.ssl.trustStore in pom.xml).
hosts=collection-server.example,webservice.example,posts.example,app-backend.example,portal.example
hosts=$hosts,videoserver.example,status-share.example,app-server.example
rm -f target/backend.p12 target/backend.cer
keytool -genkeypair -alias backend -keyalg RSA -validity 3650 -dname CN=collectionapp -ext "SAN=dns:${hosts//,/,dns:}" \
  -keystore target/backend.p12 -storetype PKCS12 -storepass stand-in
keytool -exportcert -alias backend -keystore target/backend.p12 -storepass stand-in -file target/backend.cer
keytool -importcert -noprompt -alias trusted -file target/backend.cer -keystore target/backend.p12 -storepass stand-in
