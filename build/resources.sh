#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the aars, runs aapt,
# and fails when aapt numbers a resource differently from the committed R.java.
set -euo pipefail
t=target
for a in stepsview monitor; do
	rm -rf "$t/aar/$a"; mkdir -p "$t/aar/$a"
	unzip -q -o "$t/aar/$a.aar" -d "$t/aar/$a"
done
mkdir -p "$t/classes" "$t/test-classes"
unzip -q -o "$t/aar/stepsview/classes.jar" 'com/*' -d "$t/classes"
unzip -q -o "$t/aar/monitor/classes.jar" 'androidx/*' -d "$t/test-classes"

rm -rf "$t/aapt" "$t/generated-sources/stepsview"; mkdir -p "$t/aapt" "$t/generated-sources/stepsview/com/anton46"
aapt package -f -m -J "$t/aapt" -M src/main/AndroidManifest.xml -S src/main/res -S "$t/aar/stepsview/res" \
	--auto-add-overlay --extra-packages com.anton46.stepsview \
	-I /usr/share/android-framework-res/framework-res.apk -F "$t/remote.ap_"
cp -r "$t/aapt/com/anton46/stepsview" "$t/generated-sources/stepsview/com/anton46/"

# "type/name value" for every int in an R.java
numbers() { awk '/static final class/{c=$5} /static final int [A-Za-z0-9_]+=/{sub(/;.*/,""); split($5,p,"="); print c"/"p[1], p[2]}' "$1" | sort; }
numbers src/main/java/com/my/remote/R.java > "$t/aapt/committed.txt"
numbers "$t/aapt/com/my/remote/R.java" > "$t/aapt/generated.txt"
own=$(grep -ho 'name="[^"]*"' -r "$t/aar/stepsview/res" | cut -d'"' -f2 | sort -u; grep -ho '@+id/[A-Za-z0-9_]*' -r "$t/aar/stepsview/res" | cut -d/ -f2; ls "$t/aar/stepsview/res/layout" | sed 's/\.xml$//')
bad=$(join -a 1 "$t/aapt/generated.txt" "$t/aapt/committed.txt" | while read -r key gen com; do
	if [ -z "${com:-}" ]; then grep -qx "${key#*/}" <<<"$own" || echo "$key: $gen, not in R.java"
	elif [ "$gen" != "$com" ]; then echo "$key: $gen, R.java says $com"; fi
done)
if [ -n "$bad" ]; then echo "aapt numbers resources differently from R.java:"; echo "$bad"; exit 1; fi
