#!/usr/bin/env bash
# The stand-in HTTPS server for the app's hosts (stubs/server/StubServer.java).
# Usage: stub-server.sh prepare|start|stop ROOT
#   prepare  makes ROOT/_stub: hosts (every https host named in src/main/java -> one address 127.X.Y.1
#            derived from ROOT, so two builds never share a port), server.p12 (self-signed, all hosts in
#            its SAN), trust.jks, classes/ (the compiled server). Nothing binary is committed.
#   start    prepare, then run the server in the background (pid in ROOT/_stub/pid, output in
#            ROOT/_data/server.out) and print the JVM options a run needs to reach it.
#   stop     stop the server that start started.
# Files go to ROOT/HOST/PATH, endpoint data to ROOT/_data (see the top of StubServer.java).
set -euo pipefail
cmd=$1 ROOT=$(realpath -m "$2")
BASE=$(cd "$(dirname "$0")/.." && pwd) S=$ROOT/_stub PW=stubpass

prepare() {
  mkdir -p "$S/classes" "$ROOT/_data"
  hosts=$(grep -rhoE 'https://[A-Za-z0-9.-]+' "$BASE/src/main/java" | sed 's|https://||' | sort -u | tr '\n' ' ')
  if [ ! -e "$S/trust.jks" ] || [ "$(cat "$S/hosts.list" 2>/dev/null)" != "$hosts" ]; then
    h=$(printf %s "$ROOT" | cksum | cut -d' ' -f1)
    ip=127.$((h % 250 + 2)).$((h / 250 % 250 + 1)).1
    printf '%s %s\n127.0.0.1 localhost %s\n' "$ip" "$hosts" "$(hostname)" > "$S/hosts"
    san=$(printf 'dns:%s,' $hosts)
    rm -f "$S/server.p12" "$S/trust.jks"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=${san%,}" \
      -keystore "$S/server.p12" -storetype PKCS12 -storepass $PW 2>/dev/null
    keytool -exportcert -rfc -alias stub -keystore "$S/server.p12" -storepass $PW -file "$S/stub.pem" 2>/dev/null
    keytool -importcert -noprompt -alias stub -file "$S/stub.pem" -keystore "$S/trust.jks.tmp" -storetype JKS -storepass $PW 2>/dev/null
    mv "$S/trust.jks.tmp" "$S/trust.jks"
    printf %s "$hosts" > "$S/hosts.list"
  fi
  src=$BASE/stubs/server/StubServer.java
  [ "$S/classes/StubServer.class" -nt "$src" ] || javac -nowarn -d "$S/classes" "$src"
}

case $cmd in
  prepare) prepare ;;
  start)
    prepare
    if [ -e "$S/pid" ] && kill -0 "$(cat "$S/pid")" 2>/dev/null; then echo "already running (pid $(cat "$S/pid"))"
    else
      nohup java -cp "$S/classes" StubServer "$ROOT" > "$ROOT/_data/server.out" 2>&1 < /dev/null &
      echo $! > "$S/pid"
      for _ in $(seq 50); do grep -q ready "$ROOT/_data/server.out" && break; sleep 0.2; done
      cat "$ROOT/_data/server.out"
    fi
    echo "JVM options: -Djdk.net.hosts.file=$S/hosts -Djavax.net.ssl.trustStore=$S/trust.jks -Djavax.net.ssl.trustStorePassword=$PW"
    ;;
  stop) [ -e "$S/pid" ] && kill "$(cat "$S/pid")" && rm -f "$S/pid" ;;
  *) echo "usage: $0 prepare|start|stop ROOT" >&2; exit 2 ;;
esac
