#!/usr/bin/env python3
"""List the app's concrete Activity classes (extending an Activity class directly or through the
app's own base classes). Prints FQCNs, one a line; '# abstract' lines for the skipped bases."""
import os
import re
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from res_layouts import FileInfo, ROOT  # noqa: E402

ROOTS = {'android.app.Activity', 'android.support.v4.app.FragmentActivity', 'android.support.v7.app.AppCompatActivity',
         'android.support.v7.app.ActionBarActivity', 'android.preference.PreferenceActivity', 'android.app.ListActivity',
         'android.app.ActivityGroup', 'android.app.TabActivity', 'android.app.NativeActivity',
         'android.accounts.AccountAuthenticatorActivity', 'androidx.appcompat.app.AppCompatActivity',
         'androidx.fragment.app.FragmentActivity', 'android.app.AliasActivity', 'android.app.ExpandableListActivity',
         'android.app.LauncherActivity', 'android.support.v4.app.SupportActivity'}

classes = {}  # fqcn -> (super fqcn, abstract)
for d, _, fs in os.walk(ROOT):
    for f in fs:
        if not f.endswith('.java'):
            continue
        fi = FileInfo(os.path.join(d, f))
        for m in re.finditer(r'((?:public|abstract|final|static|\s)*)class\s+(\w+)(?:<[^{]*?>)?\s+extends\s+([\w.]+)', fi.text):
            name, sup = m.group(2), m.group(3)
            outer = os.path.splitext(f)[0]
            fq = fi.package + '.' + (name if name == outer else outer + '$' + name)
            if '.' in sup:
                sfq = sup if sup.split('.')[0] not in fi.imports else fi.imports[sup.split('.')[0]] + sup[len(sup.split('.')[0]):]
            elif sup in fi.imports:
                sfq = fi.imports[sup]
            else:
                sfq = fi.package + '.' + sup
            classes[fq] = (sfq, 'abstract' in m.group(1))


def is_activity(fq, seen=()):
    if fq in ROOTS:
        return True
    if fq not in classes or fq in seen:
        return False
    return is_activity(classes[fq][0], seen + (fq,))


for fq in sorted(classes):
    if is_activity(fq):
        print(('# abstract ' if classes[fq][1] else '') + fq)
