#!/usr/bin/env python3
"""Lists each Activity of the first commit that src/main/AndroidManifest.xml does not declare.
Run from the worktree root after a compile (reads target/classes and the class path of /work/tools/cp.txt)."""
import re, subprocess, sys

FIRST = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[0]
files = subprocess.run(['git', 'ls-tree', '-r', '--name-only', FIRST], capture_output=True, text=True).stdout.split('\n')
classes = [f[len('src/main/java/'):-5].replace('/', '.') for f in files if f.startswith('src/main/java/') and f.endswith('.java')]
cp = 'target/classes:target/aar-classes:' + open('/work/tools/cp.txt').read().strip()

supers, abstract = {}, set()
def load(names):
    out = subprocess.run(['javap', '-cp', cp] + names, capture_output=True, text=True).stdout
    while re.search(r'<[^<>]*>', out):
        out = re.sub(r'<[^<>]*>', '', out)  # type parameters
    for m in re.finditer(r'^[\w ]*?(?:class|interface) ([\w.$]+)(?: extends ([\w.$]+))?', out, re.M):
        supers[m.group(1)] = m.group(2) or 'java.lang.Object'
        if 'abstract' in m.group(0):
            abstract.add(m.group(1))

load(classes)
def is_activity(name):
    while name not in ('android.app.Activity', 'java.lang.Object', None):
        if name not in supers:
            load([name])
        name = supers.get(name)
    return name == 'android.app.Activity'

manifest = open('src/main/AndroidManifest.xml').read()
declared = set(re.findall(r'<activity[^>]*android:name="([\w.$]+)"', manifest))
activities = [c for c in classes if c in supers and c not in abstract and is_activity(c)]
missing = [c for c in activities if c not in declared]
print('%d activities of the first commit, %d missing from the manifest' % (len(activities), len(missing)))
for c in missing:
    print('missing: ' + c)
sys.exit(1 if missing else 0)
