#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource defined under src/main/res
to its value in src/main/java/cn/obtezo/changanhud/R.java (the ids the code was built with).
Exits 1 and names the resources that R.java lacks: give each a new field there first."""
import os, re, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(root, 'src/main/res')
rjava = os.path.join(root, 'src/main/java/cn/obtezo/changanhud/R.java')

ids = {}
for m in re.finditer(r'public static final class (\w+)\s*\{(.*?)\n    \}', open(rjava, encoding='utf-8').read(), re.S):
    for f in re.finditer(r'public static final int (\w+)\s*=\s*(-?\w+);', m.group(2)):
        ids[(m.group(1), f.group(1))] = int(f.group(2), 0)

found = set()
value_ids = set()  # ids a values file defines; every other id comes only from an @+id
value_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'integer': 'integer',
              'bool': 'bool', 'drawable': 'drawable'}
for d in sorted(os.listdir(res)):
    kind = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        path = os.path.join(res, d, f)
        text = open(path, encoding='utf-8', errors='replace').read() if f.endswith('.xml') else ''
        if kind == 'values':
            if f == 'public.xml':
                continue
            for tag, name in re.findall(r'<([\w-]+)\s+[^>]*?name="([^"]+)"', text):
                if tag == 'item':
                    t = re.search(r'<item\s+[^>]*type="(\w+)"[^>]*name="%s"|<item\s+[^>]*name="%s"[^>]*type="(\w+)"'
                                  % (re.escape(name), re.escape(name)), text)
                    if t:
                        found.add((t.group(1) or t.group(2), name))
                        if (t.group(1) or t.group(2)) == 'id':
                            value_ids.add(name)
                elif tag in value_tags:
                    found.add((value_tags[tag], name))
        else:
            found.add((kind, f.split('.')[0]))
        for name in re.findall(r'@\+id/(\w+)', text):
            found.add(('id', name))

missing = sorted(k for k in found if (k[0], k[1].replace('.', '_')) not in ids)
if missing:
    print('R.java lacks these resources; add a field for each:', file=sys.stderr)
    for t, n in missing:
        print('  R.%s.%s' % (t, n), file=sys.stderr)
    sys.exit(1)
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_resources.py: each resource at its R.java value. -->\n<resources>\n')
    # aapt wants a pinned id defined in values; one that only layouts give with @+id is defined here.
    for t, n in sorted(k for k in found if k[0] == 'id' and k[1] not in value_ids):
        out.write('    <item type="id" name="%s" />\n' % n)
    for t, n in sorted(found, key=lambda k: ids[(k[0], k[1].replace('.', '_'))]):
        out.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (t, n, ids[(t, n.replace('.', '_'))]))
    out.write('</resources>\n')
print('pinned %d resources' % len(found))
