#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it, and creates the database
# sso and the user sso/sso with the project's tables. Safe to run twice.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

# The code names one table as APP_INFO and as app_info.
conf=/etc/mysql/mariadb.conf.d/99-sso.cnf
if [ ! -f "$conf" ]; then
    printf '[mysqld]\nlower_case_table_names=1\n' > "$conf"
    service mariadb restart
elif ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start
fi
for _ in $(seq 1 30); do
    mariadb-admin ping >/dev/null 2>&1 && break
    sleep 1
done

mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS sso CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'sso'@'localhost' IDENTIFIED BY 'sso';
CREATE USER IF NOT EXISTS 'sso'@'127.0.0.1' IDENTIFIED BY 'sso';
GRANT ALL PRIVILEGES ON sso.* TO 'sso'@'localhost';
GRANT ALL PRIVILEGES ON sso.* TO 'sso'@'127.0.0.1';
SQL
mariadb sso < src/main/resources/schema.sql
mariadb sso < stubs/resources/schema.sql
