#!/usr/bin/env bash
# Build step run by Maven (generate-sources), from the project root:
#  1. target/src-in: src/main/java less the files named in build/left-out.txt, plus stubs/java (the
#     stand-ins for outside code and the stub server): the compilers' source root;
#  2. each AAR that Maven copied to target/aar-files, unpacked to target/aar: classes.jar and libs/*.jar into target/classes;
#  3. aapt: the manifest, src/main/res and every AAR's res/ into target/resources.ap_ (what Robolectric
#     loads) and R.java for the manifest's package, the project's other packages and the AARs' packages;
#     with target/res-db: raw/filmscrapy_db, the film catalogue (xz-compressed SQLite) that build/FilmDB.java
#     makes from src/main/sql/filmscrapy.sql.
set -euo pipefail
T=target
SRC=$T/src-in
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

rm -rf "$SRC"
mkdir -p "$SRC" "$T/classes"
cp -a src/main/java/. "$SRC/"
[ -d stubs/java ] && cp -a stubs/java/. "$SRC/"
{ grep -v '^\s*\(#\|$\)' build/left-out.txt || true; } | while read -r f; do rm -f "$SRC/${f#src/main/java/}"; done

res_args=(-S src/main/res)
packages=com.quamevan.player:com.quamevan.player.download:com.quamevan.player.base:com.quamevan.player.common:com.quamevan.player.discovery:com.quamevan.player.filter:com.quamevan.player.play:com.quamevan.player.search:com.quamevan.player.ad:com.quamevan.player.recommend:com.quamevan.player.app_clink:com.norbelio.banner:com.mxkanba.player
for file in "$T"/aar-files/*.aar; do
  aar=$T/aar/$(basename "$file" .aar)
  if [ ! -f "$aar/.unpacked" ]; then
    mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && (cd "$T/classes" && unzip -qo "$OLDPWD/$aar/classes.jar" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ])
    for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && (cd "$T/classes" && unzip -qo "$OLDPWD/$jar" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]); done
    touch "$aar/.unpacked"
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  fi
done

if [ ! -f "$T/res-db/raw/filmscrapy_db.xz" ] || [ src/main/sql/filmscrapy.sql -nt "$T/res-db/raw/filmscrapy_db.xz" ]; then
  java -cp "$T/build-tools/*" build/FilmDB.java src/main/sql/filmscrapy.sql "$T/res-db/raw/filmscrapy_db.xz"
fi
res_args+=(-S "$T/res-db")

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res_args[@]}" "${assets[@]}" \
  -J "$SRC" --extra-packages "$packages" -F "$T/resources.ap_"
