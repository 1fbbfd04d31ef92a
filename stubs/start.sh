#!/usr/bin/env bash
# Starts the local stand-ins of the notification service's outside services, and prepares its
# MariaDB database with the stand-ins' app_config rows. `bash stubs/start.sh stop` stops them.
#   SQS   ElasticMQ          127.0.0.1:9324  queues notification and bounces
#   S3    s3rver             127.0.0.1:4568  bucket attachments, key pair S3RVER/S3RVER
#   SES   aws-ses-v2-local   127.0.0.1:8005  sent mail listed at GET /store
#   SMTP  aiosmtpd           127.0.0.1:2525  prints each mail to stubs/run/smtp.log
#   HTTP  HttpStubServer     127.0.0.1:8090  push API and processor
set -e
cd "$(dirname "$0")"
mkdir -p run

stop() {
	for pidfile in run/*.pid; do
		[ -f "$pidfile" ] && kill "$(cat "$pidfile")" 2>/dev/null || true
		rm -f "$pidfile"
	done
}

if [ "$1" = "stop" ]; then
	stop
	exit 0
fi
stop

mariadb -uroot -e "CREATE DATABASE IF NOT EXISTS notification"
mariadb -uroot notification < ../notification/src/main/sql/schema.sql
mariadb -uroot notification < app_config.sql

[ -d node_modules ] || npm install --no-audit --no-fund --loglevel=error
[ -s run/elasticmq.cp ] || mvn -q -B -f elasticmq/pom.xml dependency:build-classpath -Dmdep.outputFile=../run/elasticmq.cp
/usr/bin/python3 -c "import aiosmtpd" 2>/dev/null || (apt-get update -qq && apt-get install -y -qq python3-aiosmtpd)

launch() {
	local name=$1
	shift
	setsid nohup "$@" > "run/$name.log" 2>&1 < /dev/null &
	echo $! > "run/$name.pid"
}

launch sqs java -Dconfig.file=elasticmq/elasticmq.conf -cp "$(cat run/elasticmq.cp)" org.elasticmq.server.Main
launch s3 node_modules/.bin/s3rver -d run/s3 -a 127.0.0.1 -p 4568 --configure-bucket attachments
launch ses node_modules/.bin/aws-ses-v2-local --host 127.0.0.1 --port 8005
launch smtp /usr/bin/python3 -m aiosmtpd -n -l 127.0.0.1:2525
launch http java HttpStubServer.java 8090

for port in 9324 4568 8005 2525 8090; do
	for i in $(seq 60); do
		(echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
		sleep 1
	done
done
echo "stand-ins started; logs in stubs/run/"
