#!/usr/bin/env bash
# Launcher of the stand-in motor. stubs/MotorSim.java stands in for the motor controller (a device
# on the serial line, not part of this program). This starts it on localhost:$MOTOR_SIM_PORT
# (default 5020, exported to CMD), links /dev/ttyAMA (the port the program opens on Linux; needs
# root) to it with socat, runs CMD, then stops socat and the stand-in and returns CMD's status.
# Usage: stubs/motor-sim.sh CMD [ARG...]   (KEY=VALUE overrides for the stand-in: MOTOR_SIM_ARGS)
set -u
cd "$(dirname "$0")/.." || exit 1
[ $# -gt 0 ] || { echo "usage: $0 CMD [ARG...]" >&2; exit 2; }
export MOTOR_SIM_PORT="${MOTOR_SIM_PORT:-5020}"
link=/dev/ttyAMA
sim="" tty=""

up() { (exec 3<>"/dev/tcp/127.0.0.1/$MOTOR_SIM_PORT") 2>/dev/null; }
stop() {
  if [ -n "$tty" ]; then kill "$tty" 2>/dev/null; wait "$tty" 2>/dev/null; fi
  if [ -n "$sim" ]; then kill "$sim" 2>/dev/null; wait "$sim" 2>/dev/null; fi
}
trap stop EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

if up; then echo "motor-sim: port $MOTOR_SIM_PORT is already in use" >&2; exit 1; fi
if [ -e "$link" ] && [ ! -L "$link" ]; then echo "motor-sim: $link exists and is no link" >&2; exit 1; fi
rm -f "$link"   # a link left over from an earlier run
# shellcheck disable=SC2086  # MOTOR_SIM_ARGS is a list of KEY=VALUE words
java stubs/MotorSim.java ${MOTOR_SIM_ARGS:-} &
sim=$!
for _ in $(seq 300); do   # up to about 30 s (the source file is compiled first)
  up && break
  kill -0 "$sim" 2>/dev/null || { echo "motor-sim: the stand-in ended" >&2; exit 1; }
  sleep 0.1
done
up || { echo "motor-sim: the stand-in does not listen on port $MOTOR_SIM_PORT" >&2; exit 1; }

# socat is started again should it end, so the link stays while CMD runs.
(
  trap 'kill "$s" 2>/dev/null; exit 0' TERM
  while :; do
    socat PTY,link=$link,raw,echo=0 "TCP:localhost:$MOTOR_SIM_PORT" & s=$!
    wait "$s"
    sleep 0.2
  done
) &
tty=$!
for _ in $(seq 50); do [ -e "$link" ] && break; sleep 0.1; done
[ -e "$link" ] || { echo "motor-sim: $link did not appear (socat needs root)" >&2; exit 1; }

# CMD runs in the background (with this stdin) so that INT or TERM sent here is passed on to it.
"$@" <&0 &
cmd=$!
trap 'kill "$cmd" 2>/dev/null' INT TERM
while :; do
  wait "$cmd"; rc=$?
  kill -0 "$cmd" 2>/dev/null || break
done
exit "$rc"
