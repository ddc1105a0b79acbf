#!/bin/sh
# Mail server stand-in: fetches GreenMail standalone (a real SMTP/POP3 server) with Maven and runs it
# on this machine with the program's account, ports and password from email.properties.
set -e
cd "$(dirname "$0")/.."
prop() { sed -n "s/^$1=//p" email.properties; }
USR=$(prop mail.user)
mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:2.1.13 -DoutputDirectory=stubs/build
exec java -Dgreenmail.smtp.port="$(prop mail.smtp.port)" \
  -Dgreenmail.pop3.port="$(prop mail.pop3.port)" -Dgreenmail.hostname=127.0.0.1 \
  -Dgreenmail.users="${USR%@*}:$(prop mail.password)@${USR#*@}" -Dgreenmail.users.login=email \
  -jar stubs/build/greenmail-standalone-2.1.13.jar
