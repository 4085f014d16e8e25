#!/usr/bin/env bash
set -e
cd "$(dirname "$0")"
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $fw ] || { apt-get update -q && apt-get install -y -q aapt android-framework-res; }
rm -rf target && mkdir -p target/aar/gen
mvn -q -B dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
for f in target/aar/*.aar; do
  d=${f%.aar} && unzip -qo $f -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && res+=" -S $d/res" pkgs+=$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2): || :
done
find target/aar -name values.xml -exec sed -i 's/<id name=/<item type="id" name=/' {} +
aapt package -fm --auto-add-overlay -M src/main/AndroidManifest.xml -I $fw $res --extra-packages $pkgs -J target/aar/gen -F target/res.apk
javac -nowarn -d target/classes $(find target/aar/gen -name '*.java')
mvn -B test
