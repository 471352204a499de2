#!/usr/bin/env bash
# The one build-and-test command: Maven on the newest JDK under /usr/lib/jvm (Robolectric's
# Android 15 needs Java 21 or later).
set -euo pipefail
cd "$(dirname "$0")/.."
for j in /usr/lib/jvm/temurin-*-jdk-* /usr/lib/jvm/java-2[1-9]-openjdk-*; do
  [ -x "$j/bin/javac" ] && export JAVA_HOME="$j"
done
exec mvn -B --no-transfer-progress test "$@"
