#!/bin/sh
# Builds the app and runs its tests.
set -e
npm ci
java -jar /usr/share/java/ivy.jar -types jar aar bundle -retrieve 'target/lib/[artifact]-[revision].[ext]'
cap=node_modules/@capacitor/android/capacitor/src/main
mkdir -p target/aar
for aar in target/lib/*.aar; do
  dir=target/aar/$(basename $aar .aar)
  unzip -qo $aar -d $dir
  mv $dir/classes.jar $dir.jar
  [ ! -d $dir/res ] || aapt2 compile --dir $dir/res -o $dir.zip
  packages=$packages:$(grep -Po '(?<=package=")[^"]*' $dir/AndroidManifest.xml)
done
aapt2 compile --dir $cap/res -o target/aar/capacitor.zip
aapt2 compile --dir src/main/res -o target/aar/app.zip
aapt2 link -o target/app.apk -I target/lib/android-all-*.jar --manifest src/main/AndroidManifest.xml -A $cap/assets -A src/main/assets \
  --auto-add-overlay $(printf ' -R %s' target/aar/*.zip) --java target/gen \
  --custom-package com.getcapacitor.android --extra-packages ${packages#:}
classpath=target/classes:target/lib/*:target/aar/*:src/test/resources
javac -d target/classes -cp "$classpath" $(find src $cap/java target/gen -name '*.java')
java -cp "$classpath" org.junit.runner.JUnitCore lat.vibra.app.MainActivityTest
