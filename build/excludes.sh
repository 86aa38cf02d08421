#!/usr/bin/env bash
# Recomputes the compiler's exclude list in pom.xml: the files of src/main/java that do not compile yet.
# Compiles what is not excluded, leaves out each file with an error, and repeats until the rest compiles.
# Files named in build/excludes-kept.txt (left out on purpose, see the README) stay out.
set -eu
cd "$(dirname "$0")/.."
mvn -q -B generate-sources >/dev/null
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
cp="$(cat target/cp.txt)$(find target/aar -name '*.jar' -printf ':%p')"
out=target/excludes; rm -rf $out; mkdir -p $out
( cd src/main/java && find . -name '*.java' | sed 's#^\./##' | sort ) > $out/all
touch build/excludes-kept.txt
grep -v '^#' build/excludes-kept.txt | sed '/^$/d' | sort > $out/bad
while :; do
  comm -23 $out/all $out/bad | sed 's#^#src/main/java/#' > $out/files
  find target/generated-sources stubs/libs -name '*.java' >> $out/files 2>/dev/null || true
  rm -rf $out/classes; mkdir -p $out/classes
  javac -nowarn -encoding UTF-8 -proc:none -source 8 -target 8 -Xmaxerrs 100000 -d $out/classes \
    -cp "$cp" @$out/files > $out/log 2>&1 && break
  grep -oE '^src/main/java/[^:]+\.java:[0-9]+: error' $out/log | sed -E 's#^src/main/java/##; s#:[0-9]+: error##' | sort -u > $out/new
  if [ ! -s $out/new ]; then echo "errors outside src/main/java:"; grep -E ': error' $out/log | head -20; exit 1; fi
  sort -u $out/bad $out/new -o $out/bad
  echo "left out: $(wc -l < $out/bad)"
done
python3 - "$out/bad" <<'PY'
import sys,re
bad=[l.strip() for l in open(sys.argv[1]) if l.strip()]
p=open('pom.xml').read()
body="".join("            <exclude>%s</exclude>\n"%b.replace("$","?") for b in bad)
p=re.sub(r'(<!-- EXCLUDES:BEGIN -->\n).*?(<!-- EXCLUDES:END -->)', lambda m: m.group(1)+body+m.group(2), p, flags=re.S)
open('pom.xml','w').write(p)
PY
echo "compiles: $(( $(wc -l < $out/all) - $(wc -l < $out/bad) )) of $(wc -l < $out/all); left out: $(wc -l < $out/bad)"
