#!/bin/sh
# Instrument stand-in (not part of the program): a socat pseudo-terminal pair whose one end is
# linked as PORT (default /dev/ttyUSB0, a name jssc lists; /dev needs root), the other end served
# by the simulated Modbus instrument stubs/InstrumentoModbus.java with the given ids (default 1 2).
# It also builds stubs/build/libmodemlines.so, which the program needs in LD_PRELOAD to open a pty.
#   sh stubs/instrumento.sh [PORT [ids...]]     sh stubs/instrumento.sh build   (library only)
set -e
cd "$(dirname "$0")/.."
mkdir -p stubs/build
gcc -shared -fPIC -o stubs/build/libmodemlines.so stubs/modemlines.c -ldl
[ "$1" = build ] && exit 0
PORT=${1:-/dev/ttyUSB0}
[ $# -gt 0 ] && shift
SIM=stubs/build/instrumento-$(basename "$PORT")
socat pty,link="$PORT",rawer,echo=0 pty,link="$SIM",rawer,echo=0 &
SOCAT=$!
trap 'kill $SOCAT $JAVA 2>/dev/null' EXIT
trap 'exit 0' INT TERM
while [ ! -e "$SIM" ] || [ ! -e "$PORT" ]; do sleep 0.1; done
java stubs/InstrumentoModbus.java "$SIM" "$@" &
JAVA=$!
wait $JAVA
