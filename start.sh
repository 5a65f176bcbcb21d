#!/bin/sh
# Builds ThemeBuilder and starts it in MicroEmulator's window (an X display, or Xvfb, is needed),
# with FileConnection on and the memory roots E:/ and C:/ in phone/ (not tracked by git).
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -DincludeScope=test \
  -DexcludeArtifactIds=midpapi20,cldcapi11,junit,hamcrest-core -Dmdep.outputFile=target/emulator.cp
mkdir -p "phone/.microemulator/filesystem/E:" "phone/.microemulator/filesystem/C:"
exec java -Dfile.encoding=UTF-8 -Duser.home="$PWD/phone" -cp "$(cat target/emulator.cp)" \
  org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem \
  --appclasspath target/ThemeBuilder.jar ThemeBuilder
