#!/usr/bin/env python3
"""Copies into <out> the staged Kotlin/Java files that Room's processor reads (those importing
androidx.room) and the app files they name, so that kapt analyses a handful of files instead of
the whole app. Room's own output (*_Impl.java) is left out: kapt writes it anew.
Usage: kapt-sources.py <staged-src> <out> <app-package>"""
import os, re, shutil, sys

src, out, pkg = sys.argv[1:4]
files = {}
for root, _, names in os.walk(src):
    for n in names:
        if n.endswith(('.kt', '.java')):
            p = os.path.join(root, n)
            files[os.path.relpath(p, src)] = open(p, encoding='utf-8', errors='replace').read()

def named(rel, text):
    """App files that rel refers to: by import, or by a capitalised name in its own package."""
    d = os.path.dirname(rel)
    refs = set()
    for imp in re.findall(r'^import\s+' + re.escape(pkg) + r'\.([\w.]+)', text, re.M):
        parts = imp.split('.')
        for i in range(len(parts), 0, -1):
            refs.add('/'.join(pkg.split('.') + parts[:i]))
    for word in set(re.findall(r'\b[A-Z]\w*', text)):
        refs.add(os.path.join(d, word))
    return {r + ext for r in refs for ext in ('.kt', '.java') if r + ext in files}

todo = [r for r, t in files.items() if 'import androidx.room' in t and not r.endswith('_Impl.java')]
chosen = set()
while todo:
    r = todo.pop()
    if r in chosen or r.endswith('_Impl.java'):
        continue
    chosen.add(r)
    todo.extend(named(r, files[r]) - chosen)
shutil.rmtree(out, ignore_errors=True)
os.makedirs(out)
for r in sorted(chosen):
    os.makedirs(os.path.join(out, os.path.dirname(r)), exist_ok=True)
    shutil.copy(os.path.join(src, r), os.path.join(out, r))
print('kapt sources: ' + (', '.join(sorted(os.path.basename(r) for r in chosen)) or 'none'))
