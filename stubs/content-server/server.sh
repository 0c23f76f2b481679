#!/usr/bin/env bash
# Stands in for the app's remote content server: Parse Server (npm) on PostgreSQL (Debian),
# both on loopback, with the sample content loaded by seed.js.
#   server.sh start   install what is missing, start PostgreSQL and Parse Server, load the content
#   server.sh stop    stop Parse Server and PostgreSQL
# Parse Server: http://127.0.0.1:1337/parse, images: http://127.0.0.1:1337/images/,
# PostgreSQL: 127.0.0.1:${CONTENT_PG_PORT:-5433}. Run as root (PostgreSQL runs as user postgres).
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
DATA="$HERE/.data"
export CONTENT_PG_PORT="${CONTENT_PG_PORT:-5433}"
export CONTENT_DB_PASSWORD="${CONTENT_DB_PASSWORD:-treepiccollagemaker-db}"
HEALTH="http://127.0.0.1:1337/parse/health"
PID_FILE="$DATA/server.pid"

pg_bin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1; }

# PostgreSQL keeps its cluster under .data when user postgres can reach it there; a checkout under
# a folder closed to other users (such as /root) gets one in /var/tmp instead.
pg_dir() {
  if [ -d "$DATA" ] && runuser -u postgres -- test -x "$DATA" 2>/dev/null; then
    echo "$DATA/pg"
  else
    echo /var/tmp/treepiccollagemaker-content-pg
  fi
}

as_pg() { (cd / && runuser -u postgres -- "$@"); }

node_running() { [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; }

start() {
  local missing=()
  { [ -n "$(pg_bin)" ] && id postgres >/dev/null 2>&1; } || missing+=(postgresql)
  command -v npm >/dev/null || missing+=(nodejs npm)
  command -v curl >/dev/null || missing+=(curl)
  if [ ${#missing[@]} -gt 0 ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y "${missing[@]}"
  fi
  [ -d "$HERE/node_modules" ] || (cd "$HERE" && npm ci --no-audit --no-fund)

  mkdir -p "$DATA"
  local bin pgd
  bin="$(pg_bin)"
  pgd="$(pg_dir)"
  mkdir -p "$pgd"
  chown postgres:postgres "$pgd"
  chmod 700 "$pgd"
  if [ ! -f "$pgd/PG_VERSION" ]; then
    as_pg "$bin/initdb" -D "$pgd" -U postgres -E UTF8 --auth-local=peer --auth-host=scram-sha-256 >/dev/null
    cat >>"$pgd/postgresql.conf" <<EOF
listen_addresses = '127.0.0.1'
port = $CONTENT_PG_PORT
unix_socket_directories = '$pgd'
EOF
  fi
  if ! as_pg "$bin/pg_ctl" -D "$pgd" status >/dev/null 2>&1; then
    as_pg "$bin/pg_ctl" -D "$pgd" -l "$pgd/server.log" -w start >/dev/null
  fi

  psql_admin() { as_pg "$bin/psql" -h "$pgd" -p "$CONTENT_PG_PORT" -d postgres -v ON_ERROR_STOP=1 -qtA "$@"; }
  if [ "$(psql_admin -c "SELECT 1 FROM pg_roles WHERE rolname = 'parse'")" != 1 ]; then
    psql_admin -v pw="$CONTENT_DB_PASSWORD" <<'SQL'
CREATE ROLE parse LOGIN PASSWORD :'pw';
SQL
  fi
  if [ "$(psql_admin -c "SELECT 1 FROM pg_database WHERE datname = 'parse'")" != 1 ]; then
    psql_admin -c "CREATE DATABASE parse OWNER parse"
  fi

  if ! node_running; then
    nohup node "$HERE/index.js" </dev/null >>"$DATA/server.log" 2>&1 &
    echo $! >"$PID_FILE"
  fi
  local i
  for i in $(seq 1 60); do
    curl -fsS "$HEALTH" >/dev/null 2>&1 && break
    if ! node_running || [ "$i" = 60 ]; then
      echo "content server did not come up, see $DATA/server.log" >&2
      exit 1
    fi
    sleep 1
  done

  (cd "$HERE" && node seed.js)
  echo "content server up: http://127.0.0.1:1337/parse"
}

stop() {
  if node_running; then
    kill "$(cat "$PID_FILE")"
    while node_running; do sleep 0.2; done
  fi
  rm -f "$PID_FILE"
  local bin pgd
  bin="$(pg_bin)"
  pgd="$(pg_dir)"
  if [ -n "$bin" ] && [ -f "$pgd/PG_VERSION" ] && as_pg "$bin/pg_ctl" -D "$pgd" status >/dev/null 2>&1; then
    as_pg "$bin/pg_ctl" -D "$pgd" -m fast -w stop >/dev/null
  fi
  echo "content server stopped"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
