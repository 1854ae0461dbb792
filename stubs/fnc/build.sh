#!/bin/bash
# Builds the stand-in for the node's "jil" JNI library (stubs/fnc/jil.c) into target/native/libjil.so.
set -e
cd "$(dirname "$0")/../.."
JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" -o target/native/libjil.so stubs/fnc/jil.c
