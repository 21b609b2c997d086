#!/bin/sh
# The start command: starts the stub back-end server on localhost, points the app at it, launches
# SplashActivity under Robolectric and prints the screen showing and its visible texts.
# Log in too with: stubs/start.sh -Dphone=13800000001 -Dpassword=abc123
cd "$(dirname "$0")/.." && exec mvn -B -q test -Dtest=StartApp -DredirectTestOutput=false -Dsurefire.failIfNoSpecifiedTests=false "$@"
