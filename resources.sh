#!/usr/bin/env bash
# Run by pom.xml (generate-sources). Unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes on the class path (test-scope ones in target/test-classes), and has Debian's aapt
# make R and target/resources.ap_, the resource package that Robolectric loads.
set -euo pipefail
res=() packages=()
for aar in target/aar/*/*/*.aar; do
    dir=${aar%.aar} scope=${aar#target/aar/}
    out=target/classes
    [[ $scope == test/* ]] && out=target/test-classes
    rm -rf "$dir" && mkdir -p "$dir" "$out" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [[ $scope != test/* && -d $dir/res ]]; then
        # aapt 1 reads no <id/> tag and knows no android:lStar (API 31); core's code reads the
        # styleable field under the local name given here.
        find "$dir/res" -name '*.xml' -exec sed -i -e 's|<id name=|<item type="id" name=|' \
            -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p target/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J target/r -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d target/classes $(find target/r -name '*.java')
