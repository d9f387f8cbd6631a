#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the resources defined under src/main/res.

Every resource the project defines that R.java (com/telronor/holstebro) names is pinned to R.java's id,
so the compiled resources keep the numeric ids the code was compiled with. Ids that layouts and menus
create with @+id/... are declared in ids.xml, as aapt only pins declared ids.
Run it from the project's root after adding or removing a resource.
"""
import os
import re

RES = 'src/main/res'
R_JAVA = 'src/main/java/com/telronor/holstebro/R.java'
VALUE_TAGS = {'string', 'color', 'bool', 'integer', 'dimen', 'style', 'drawable', 'array', 'string-array',
              'integer-array', 'plurals', 'attr'}


def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA):
        m = re.search(r'class (\w+)', line)
        if m and 'static' in line:
            kind = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
        if m:
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined():
    found, created = set(), set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            text = open(path, encoding='utf-8', errors='ignore').read() if not name.endswith('.png') else ''
            if kind == 'values':
                if name in ('public.xml', 'ids.xml'):
                    continue
                for item_type, tag, res in re.findall(r'<(?:item type="(\w+)"|([\w-]+))\s+name="([^"]+)"', text):
                    tag = item_type or tag
                    if tag in VALUE_TAGS or tag == 'id':
                        found.add(('array' if tag.endswith('array') else tag, res))
            else:
                found.add((kind, name.split('.')[0]))
            created.update(re.findall(r'@\+id/(\w+)', text))
    return found, created


def main():
    ids = r_ids()
    found, created = defined()
    created -= {n for k, n in found if k == 'id'}
    with open(os.path.join(RES, 'values', 'ids.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for name in sorted(created):
            f.write('    <item type="id" name="%s"/>\n' % name)
        f.write('</resources>\n')
    found |= {('id', n) for n in created}
    with open(os.path.join(RES, 'values', 'public.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind, name in sorted(found):
            if (kind, name) in ids:
                f.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, ids[(kind, name)]))
        f.write('</resources>\n')


if __name__ == '__main__':
    main()
