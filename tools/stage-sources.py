#!/usr/bin/env python3
"""The staged compile: copy the parts of src/main/java that tools/compile-list.txt names into
target/staged-src, which is all that kapt, kotlinc and javac see.

compile-list.txt: one path under src/main/java a line (a folder takes everything below it, a file
itself); a line "!pattern" leaves out what matches the glob (fnmatch on the path under src/main/java).
The hand-kept R$*.java files always stay out: aapt writes those classes (see README)."""
import fnmatch, os, shutil, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src', 'main', 'java')
OUT = os.path.join(ROOT, 'target', 'staged-src')

includes, excludes = [], ['*/R$*.java', 'net/solmedex/sdk/R.java']
for line in open(os.path.join(ROOT, 'tools', 'compile-list.txt'), encoding='utf-8'):
    line = line.split('#', 1)[0].strip()
    if not line:
        continue
    (excludes if line.startswith('!') else includes).append(line.lstrip('!').strip('/'))

shutil.rmtree(OUT, ignore_errors=True)
# The project's classes from an earlier build go too (target/classes also holds the AARs' classes, which
# android-prep keeps): a class or top-level function whose source is gone would otherwise still resolve.
# So do the tests' and stand-ins' classes: javac recompiles only changed files, and an unchanged one keeps
# the resource ids it inlined from an R that aapt has since renumbered.
import glob
for src, out in [(SRC, 'classes')] + [(d, 'test-classes') for d in
        [os.path.join(ROOT, 'src', 'test', 'java')] + glob.glob(os.path.join(ROOT, 'stubs', '*', 'java'))]:
    if not os.path.isdir(src):
        continue
    for top in os.listdir(src):
        if not os.path.isdir(os.path.join(src, top)):
            continue
        roots = [os.path.join(top, sub) for sub in os.listdir(os.path.join(src, top))] if top in ('com', 'net', 'org') else [top]
        for root in roots:
            shutil.rmtree(os.path.join(ROOT, 'target', out, root), ignore_errors=True)
CLASSES = os.path.join(ROOT, 'target', 'classes')
for meta in ('smartspaces.kotlin_module',):
    try:
        os.remove(os.path.join(CLASSES, 'META-INF', meta))
    except FileNotFoundError:
        pass
count = 0
for inc in includes:
    base = os.path.join(SRC, inc)
    if os.path.isfile(base):
        files = [inc]
    elif os.path.isdir(base):
        files = [os.path.relpath(os.path.join(d, f), SRC) for d, _, fs in os.walk(base) for f in fs]
    else:
        sys.exit(f'compile-list.txt: no such path under src/main/java: {inc}')
    for rel in files:
        if any(fnmatch.fnmatch(rel, pat) or rel.startswith(pat + '/') or rel == pat for pat in excludes):
            continue
        dst = os.path.join(OUT, rel)
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        shutil.copy2(os.path.join(SRC, rel), dst)
        count += 1
os.makedirs(OUT, exist_ok=True)
print(f'staged compile: {count} files from {len(includes)} entries of tools/compile-list.txt')
