#!/bin/bash
# Starts EAsistan PcPos here: MariaDB with the schema, the fiscal-device stand-in (stubs/GmpDLL.c),
# the update-server stand-in on 127.0.0.1:8089 (stubs/GuncellemeSunucusu.java, offering version
# $GUNCELLEME_VERSIYON, default 101), then the login window in the working folder calisma/, under
# Xvfb when there is no display. Run as root (it starts MariaDB and loads the schema).
set -e
cd "$(dirname "$0")"
mariadb -e 'SELECT 1' >/dev/null 2>&1 || service mariadb start
mariadb < src/main/resources/easistanpcschema.sql
mkdir -p stubs/build
gcc -shared -fPIC -o stubs/build/libGmpDLL.so stubs/GmpDLL.c
JAR=target/EAsistanPcPos-101-jar-with-dependencies.jar
[ -f "$JAR" ] || mvn -B -q package -DskipTests

mkdir -p calisma/guncelleme
cd calisma
mkdir -p 'c:\EAsistan\INGENICO\INGENICO_IN' 'c:\EAsistan\INGENICO\INGENICO_COMP' \
         'C:\EAsistan\INGENICO\INGENICO_OUT' 'c:\EAsistan\TEMP'
[ -f 'c:\EAsistan\INGENICO\ingenico.txt' ] || cp ../src/main/resources/ingenico.txt 'c:\EAsistan\INGENICO\ingenico.txt'
# the stand-in device knows the connection KASA1 that the example ingenico.txt names
[ -f gmp_arayuzler.txt ] || printf 'KASA1\t{"IsTcpConnection":1,"IP":"127.0.0.1","Port":7500}\n' > gmp_arayuzler.txt
cp "../$JAR" guncelleme/EAsistanPcPos.jar

java ../stubs/GuncellemeSunucusu.java 8089 guncelleme "${GUNCELLEME_VERSIYON:-101}" &
SUNUCU=$!
trap 'kill $SUNUCU 2>/dev/null' EXIT
sleep 2

CALISTIR=(java -Djna.library.path=../stubs/build -Deasistan.guncelleme.sunucu=http://127.0.0.1:8089 -jar "../$JAR")
if [ -z "$DISPLAY" ]; then xvfb-run -a -s '-screen 0 1280x1024x24' "${CALISTIR[@]}"; else "${CALISTIR[@]}"; fi
