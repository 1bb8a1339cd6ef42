#!/usr/bin/env python3
# Fixpoint like .ci/update-excludes, recording why each file fell; then prints the chain for given files.
import os, re, subprocess, sys, tempfile, glob
os.chdir('/work/main')
tmp = tempfile.mkdtemp(prefix="trace")
cp = [p for p in open('/tmp/excl_cp.txt').read().strip().split(os.pathsep) if not p.endswith(".aar")] if os.path.exists('/tmp/excl_cp.txt') else None
if cp is None:
    subprocess.run(["mvn","-q","-o","dependency:build-classpath","-Dmdep.outputFile=/tmp/excl_cp.txt","-DincludeScope=compile"],check=True)
    cp = [p for p in open('/tmp/excl_cp.txt').read().strip().split(os.pathsep) if not p.endswith(".aar")]
cp += sorted(glob.glob("target/aar/*/classes.jar")) + ["target/classes"]
src = sorted(os.path.join(d, f) for d, _, fs in os.walk("src/main/java") for f in fs if f.endswith(".java"))
fixed = [os.path.join(d, f) for root in ("stubs", "target/generated-sources/r") for d, _, fs in os.walk(root) for f in fs if f.endswith(".java")]
lombok = [p for p in cp if "/lombok/" in p]
good = set(src); why = {}
while True:
    open(os.path.join(tmp, "s.txt"), "w").write("\n".join(sorted(good) + fixed))
    r = subprocess.run(["javac", "-nowarn", "-Xmaxerrs", "100000", "-encoding", "UTF-8", "-XDshould-stop.ifError=FLOW", "-d", os.path.join(tmp, "o"),
                        "-cp", os.pathsep.join(cp), "-processorpath", lombok[0], "@" + os.path.join(tmp, "s.txt")], capture_output=True, text=True)
    blocks = re.split(r"\n(?=\S+\.java:\d+: error: )", r.stderr)
    bad = {}
    for b in blocks:
        m = re.match(r"(\S+\.java):(\d+): error: (.*)", b)
        if m:
            sym = re.search(r"symbol:\s+(.*)", b)
            bad.setdefault(m.group(1), []).append(m.group(3) + (" " + sym.group(1) if sym else ""))
    if not bad: break
    for f, e in bad.items(): why[f] = e
    good -= set(bad)
import collections
if sys.argv[1:] == ["--roots"]:
    def root(f, seen):
        for e in why[f]:
            for m in re.finditer(r"class (\w+)", e):
                c = [x for x in why if x.endswith("/" + m.group(1) + ".java") and x not in seen]
                if c:
                    seen.add(c[0]); return root(c[0], seen)
        return f
    g = collections.defaultdict(list)
    for f in why:
        g[root(f, {f})].append(f)
    for r, fs in sorted(g.items(), key=lambda x: -len(x[1])):
        print(len(fs), r.replace("src/main/java/", ""), "::", "; ".join(sorted(set(why[r])))[:200])
    sys.exit(0)
for t in sys.argv[1:]:
    f = "src/main/java/" + t
    seen = set()
    while f in why and f not in seen:
        seen.add(f)
        print(f.replace("src/main/java/", ""), "::", "; ".join(sorted(set(why[f])))[:300])
        nxt = None
        for e in why[f]:
            m = re.search(r"class (\w+)", e)
            if m:
                c = [x for x in why if x.endswith("/" + m.group(1) + ".java")]
                if c: nxt = c[0]; break
        if not nxt: break
        f = nxt
    print("--")
