#!/bin/sh
# Starts the whole program on http://127.0.0.1:8080/ through the JBoss stand-in (stubs/).
# Builds if needed and starts the machine's PostgreSQL and RabbitMQ when they are down.
# Its arguments go to java (e.g. -Dcms.http.port=8081). Stop: Ctrl-C, or "./start.sh stop" from another shell.
set -e
cd "$(dirname "$0")"
if [ "$1" = "stop" ]; then
    kill "$(cat target/cms.pid)" && rm -f target/cms.pid && echo "stopped"
    exit 0
fi
if ! pg_isready -q -h 127.0.0.1 -p 5432; then
    pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql)" main start
fi
if ! rabbitmqctl -q status >/dev/null 2>&1; then
    rabbitmq-server -detached
    rabbitmqctl -q wait --timeout 60 "/var/lib/rabbitmq/mnesia/rabbit@$(hostname -s).pid" >/dev/null 2>&1 || sleep 10
fi
mvn -B -q process-classes dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
echo $$ > target/cms.pid
exec java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED "$@" -cp "target/classes:$(cat target/classpath.txt)" stubs.jboss.JBossHost
