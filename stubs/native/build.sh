#!/bin/sh
# Builds the stand-ins of the native libraries FFmpegCmd loads, libffmpeg.so and libffmpeg_cmd.so,
# into the directory given (made if missing). Needs gcc and a JDK (JAVA_HOME, or the javac on the
# PATH); at run time Debian's ffmpeg program. Usage: stubs/native/build.sh OUTDIR
set -e
out=${1:?usage: build.sh OUTDIR}
src=$(cd "$(dirname "$0")" && pwd)
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -Wl,-soname,libffmpeg.so -o "$out/libffmpeg.so" "$src/ffmpeg.c"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libffmpeg_cmd.so" "$src/ffmpeg_cmd.c" -L"$out" -lffmpeg -Wl,-rpath,'$ORIGIN'
