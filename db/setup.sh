#!/usr/bin/env bash
# Installs Firebird 3 when missing, starts it, sets SYSDBA's password to the one Class_Conexao
# sends and creates the MDF-e database anew from mdfe_schema.sql and mdfe_dados.sql.
# Usage: db/setup.sh [database file]   (default /var/lib/firebird/3.0/data/mdfe.fdb)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
db=${1:-/var/lib/firebird/3.0/data/mdfe.fdb}
senha=$(sed -n 's/.*password = "\(.*\)";/\1/p' "$here/../src/main/java/banco_de_dados/Class_Conexao.java")

if ! command -v isql-fb >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq firebird3.0-server >/dev/null
fi

if ! pgrep -x fbguard >/dev/null; then
    /etc/init.d/firebird3.0 start >/dev/null || su -s /bin/sh firebird -c "/usr/sbin/fbguard -daemon -forever"
    for i in $(seq 1 30); do (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null && break; sleep 1; done
fi

sql() { isql-fb -q -user SYSDBA -password "$1" "${@:2}"; }
. /etc/firebird/3.0/SYSDBA.password
echo "drop database;" | sql "$ISC_PASSWORD" "localhost:$db" >/dev/null 2>&1 || true
echo "create database 'localhost:$db' default character set WIN1252;" | sql "$ISC_PASSWORD"
if [ "$ISC_PASSWORD" != "$senha" ]; then
    echo "alter user SYSDBA password '$senha';" | sql "$ISC_PASSWORD" "localhost:$db"
    sed -i "s/^ISC_PASSWORD=.*/ISC_PASSWORD=\"$senha\"/" /etc/firebird/3.0/SYSDBA.password
fi
sql "$senha" "localhost:$db" -ch UTF8 -i "$here/mdfe_schema.sql"
sql "$senha" "localhost:$db" -ch UTF8 -i "$here/mdfe_dados.sql"
echo "commit;" | sql "$senha" "localhost:$db"
echo "database ready: localhost:$db"
