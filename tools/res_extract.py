#!/usr/bin/env python3
"""List the resources the app's code names: R.<type>.<name> and numeric ids (0x7fTTEEEE).

Usage: res_extract.py [--json OUT] ; run from anywhere. Scans /work/main/src/main/java (java + kt).
Prints a summary; with --json writes {named: {type: {name: [where...]}}, numeric: {value: [where...]}}.
"""
import json
import os
import re
import sys

ROOT = '/work/main/src/main/java'
# R.<type>.<name> not preceded by a dot (so android.R.* and appcompat R.* are left out),
# or fully qualified with the app's packages.
NAMED = re.compile(r'(?:(?<![\w.])|(?<=com\.obvovan\.mfc\.brprint\.)|(?<=com\.obvovan\.mfc\.edittor\.))'
                   r'R\s*\.\s*([a-z]+)\s*\.\s*(\w+)')
NUM = re.compile(r'(?<![\w.])(21[34]\d{7})(?![\w.])')


def strip_code(text):
    """Blank out comments, string literals and import lines (keeping line breaks)."""
    out, i, n = [], 0, len(text)
    while i < n:
        c = text[i]
        if c == '"' or c == "'":
            j = i + 1
            while j < n and text[j] != c and text[j] != '\n':
                j += 2 if text[j] == '\\' else 1
            out.append(c + ' ' * (j - i - 1) + (text[j] if j < n else '')); i = j + 1
        elif text.startswith('//', i) or text.startswith('import ', i) and (i == 0 or text[i - 1] == '\n'):
            j = text.find('\n', i)
            j = n if j < 0 else j
            out.append(' ' * (j - i)); i = j
        elif text.startswith('/*', i):
            j = text.find('*/', i + 2)
            j = n if j < 0 else j + 2
            out.append(re.sub(r'[^\n]', ' ', text[i:j])); i = j
        else:
            out.append(c); i += 1
    return ''.join(out)


def files():
    for d, _, fs in os.walk(ROOT):
        for f in fs:
            if f.endswith('.java') or f.endswith('.kt'):
                yield os.path.join(d, f)


def scan():
    named, numeric = {}, {}
    for p in files():
        rel = os.path.relpath(p, ROOT)
        text = strip_code(open(p, encoding='utf-8', errors='replace').read())
        for m in NAMED.finditer(text):
            t, n = m.group(1), m.group(2)
            named.setdefault(t, {}).setdefault(n, []).append('%s:%d' % (rel, text.count('\n', 0, m.start()) + 1))
        for m in NUM.finditer(text):
            v = int(m.group(1))
            if 0x7f000000 <= v <= 0x7fffffff:
                numeric.setdefault(v, []).append('%s:%d' % (rel, text.count('\n', 0, m.start()) + 1))
    return named, numeric


if __name__ == '__main__':
    named, numeric = scan()
    for t in sorted(named):
        print('%-10s %d' % (t, len(named[t])))
    print('numeric    %d' % len(numeric))
    if '--json' in sys.argv:
        out = sys.argv[sys.argv.index('--json') + 1]
        with open(out, 'w') as fh:
            json.dump({'named': named, 'numeric': {str(k): v for k, v in sorted(numeric.items())}},
                      fh, indent=1, sort_keys=True)
