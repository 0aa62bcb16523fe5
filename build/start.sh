#!/usr/bin/env bash
# Starts the app under Robolectric (see src/start/java/.../StartApp.java): builds it, then runs Start.main.
# Usage: build/start.sh [--share TEXT] [--config-server URL] [--seconds N] [--png FILE]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
android_all=$(tr ':' '\n' < target/classpath.txt | grep '/android-all-')
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.offline=true \
    -Drobolectric.dependency.dir="$(dirname "$android_all")" \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    com.facebook.video.downloader.start.Start "$@"
