#!/usr/bin/env bash
# Called by pom.xml in the initialize phase, from target/: unpacks the aars that maven-dependency-plugin
# copied to aar-files/, puts their classes in classes/, and links the app's and the aars' resources with
# aapt2 into app.ap_, writing the library R classes to generated-sources/r (the app keeps its own R.java).
set -e
framework_res=$1 app=$2
rm -rf aars res-zips generated-sources/r
mkdir -p aars res-zips generated-sources/r classes
for a in aar-files/*.aar; do
  n=$(basename "$a" .aar)
  unzip -qo "$a" -d "aars/$n"
  if [ -f "aars/$n/classes.jar" ]; then unzip -qo "aars/$n/classes.jar" -d classes; fi
done
# The API 29 framework has no android:lStar.
sed -i '/<attr name="android:lStar"\/>/d' aars/androidx.core.core/res/values/values.xml
links=() pkgs=()
for d in aars/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "$d/res" -o "res-zips/$n.zip"
    links+=(-R "res-zips/$n.zip")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt2 compile --dir "$app/src/main/res" -o res-zips/app.zip
aapt2 link --auto-add-overlay --non-final-ids -I "$framework_res" \
  --manifest "$app/src/main/AndroidManifest.xml" "${links[@]}" -R res-zips/app.zip \
  -o app.ap_ --java generated-sources/r \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"
rm -rf generated-sources/r/by/cyleza/marketplace
