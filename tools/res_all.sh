#!/bin/bash
# Regenerate src/main/res (res_gen.py) and the manifest (res_manifest.py) from the code, run aapt
# through the build, and list missing R members. Hand data: res_numeric.tsv, res_strings.tsv,
# res_layout_overrides.txt. assets/license/ and res/xml/file_paths.xml are written by hand.
set -e
cd /work/main/tools
python3 res_gen.py | grep -v 'callers pass' || true
python3 res_manifest.py
cd /work/main
mvn -B -q -o generate-sources
/work/main/tools/gaps2 2>/dev/null | grep -E ' in (R|string|id|layout|drawable|color|dimen|bool|integer|array|style|styleable|anim|menu|mipmap|xml|raw)\b' || echo "no missing R members"
