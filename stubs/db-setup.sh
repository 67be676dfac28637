#!/usr/bin/env bash
# Starts Debian's MariaDB and PostgreSQL servers on this machine and gives the program its user
# (db.username/db.password of the shipped settings: netroot/netroot) and its MariaDB database.
set -eu
service mariadb start >/dev/null 2>&1 || { (mysqld_safe >/dev/null 2>&1 &); sleep 5; }
mariadb -e "CREATE DATABASE IF NOT EXISTS consultant_app;
  CREATE USER IF NOT EXISTS 'netroot'@'localhost' IDENTIFIED BY 'netroot';
  CREATE USER IF NOT EXISTS 'netroot'@'127.0.0.1' IDENTIFIED BY 'netroot';
  GRANT ALL ON *.* TO 'netroot'@'localhost'; GRANT ALL ON *.* TO 'netroot'@'127.0.0.1'; FLUSH PRIVILEGES;"
if command -v pg_ctlcluster >/dev/null; then
    service postgresql start >/dev/null 2>&1 || pg_ctlcluster "$(ls /etc/postgresql | head -1)" main start
    su postgres -c "psql -q -c \"DO \\\$\\\$ BEGIN IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname='netroot')
      THEN CREATE ROLE netroot LOGIN SUPERUSER PASSWORD 'netroot'; END IF; END \\\$\\\$;\""
fi
