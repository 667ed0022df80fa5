#!/usr/bin/env bash
# The start: builds, then runs the host (com.ralrafen.example.Host) under Robolectric with the calls
# given as arguments, e.g.  bash example/run.sh FileLoadPlugin isFileExits '["cb1","/tmp/x"]'
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt \
  -Dmdep.includeScope=test -Dmdep.excludeTypes=aar
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:target/test-aar-classes:$(cat target/classpath.txt)" \
  com.ralrafen.example.Host "$@"
