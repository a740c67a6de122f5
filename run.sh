#!/usr/bin/env bash
# Starts a MIDlet (TrainSchedule or Traffic) in MicroEmulator's phone window, with the stand-in
# server of stubs/ answering its requests through the JVM's http proxy setting.
# Usage: ./run.sh TrainSchedule|Traffic   (PORT sets the stand-in's port; a display is needed)
set -e
cd "$(dirname "$0")"
port=${PORT:-8089}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp=target/classes:target/test-classes:$(cat target/classpath.txt)
java -cp "$cp" StandInServer "$port" stubs/timetable.txt stubs/traffic.txt &
trap "kill $!" EXIT
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$port" -cp "$cp" org.microemu.app.Main --appclassloader system "${1:-TrainSchedule}"
