#!/bin/sh
# Builds the app and starts a MIDlet in MicroEmulator's window: ./run.sh <MIDlet class> <JAD file>
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
# The client's connection check goes to a fixed host: the content-server stand-in (stubs/server) answers it as the proxy.
exec java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=18080 -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
    --appclassloader system "$1" --propertiesjad "$2"
