#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the aar libraries that target/aars holds, puts their
# classes into target/classes, and has aapt compile the manifest, the app's res/ and the
# libraries' res/ into R classes and a resources apk, which Robolectric finds through
# com/android/tools/test_config.properties.
set -e
t=$PWD/target
res=() packages=()
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
for aar in "$t"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$t/classes" && jar xf "$dir/classes.jar"); fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # androidx.core's R is src/main/java/androidx/core/R.java
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        if [ "$package" != androidx.core ]; then packages+=("$package"); fi
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=com.brirovo.brirovo
EOF
