#!/usr/bin/env bash
# Called by pom.xml. Maven fetches the Android libraries as AARs but puts none on a class path:
# "main" unpacks target/aar/main/*.aar, puts their classes into target/classes and makes R and the
# resources apk with aapt; "test" puts the classes of target/aar/test/*.aar into target/test-classes;
# "native" builds the voice engine (src/main/jni) and the stand-in C++ runtime it loads (stubs/jni)
# into target/lib, where java.library.path finds them.
set -euo pipefail
mode=$1
if [ "$mode" = native ]; then
    jdk=$2
    mkdir -p target/lib
    gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" src/main/jni/*.c stubs/jni/output.c \
        -o target/lib/libexample.so -lpthread -lm
    gcc -shared -fPIC stubs/jni/stlport_shared.c -o target/lib/libstlport_shared.so
    exit 0
fi
classes=target/classes
[ "$mode" = test ] && classes=target/test-classes
mkdir -p "$classes"
res=(-S src/main/res)
packages=()
for aar in target/aar/"$mode"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
[ "$mode" = test ] && exit 0

mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_

# Where Robolectric finds the resources, the manifest and the package of R.
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralnerel.MasterVoiceChanger
PROPS
