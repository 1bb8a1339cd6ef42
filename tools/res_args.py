#!/usr/bin/env python3
"""For each string resource the code names (R.string.x or a numeric 0x7f0e.... id), find how many
format arguments its callers pass: getString(id, a, b), String.format(...getString(id)..., a, b),
getResources().getString(id, a). Prints name<TAB>maxargs<TAB>where for those with args.
Used by res_gen.py (imported)."""
import os
import re

ROOT = '/work/main/src/main/java'
REF = re.compile(r'(?:(?<![\w.])|(?<=brprint\.)|(?<=edittor\.))R\s*\.\s*string\s*\.\s*(\w+)|(?<![\w.])(21316\d{5}|21[34]\d{7})(?![\w.])')


def split_args(text, start):
    """text[start] is just after '('; return (list of top-level args, index after ')')."""
    depth, i, cur, args = 0, start, [], []
    in_str = None
    while i < len(text):
        c = text[i]
        if in_str:
            cur.append(c)
            if c == '\\':
                cur.append(text[i + 1]); i += 2; continue
            if c == in_str:
                in_str = None
        elif c in '"\'':
            in_str = c; cur.append(c)
        elif c in '([{':
            depth += 1; cur.append(c)
        elif c in ')]}':
            if depth == 0:
                args.append(''.join(cur).strip())
                return [a for a in args if a != ''] if args != [''] else [], i + 1
            depth -= 1; cur.append(c)
        elif c == ',' and depth == 0:
            args.append(''.join(cur).strip()); cur = []
        else:
            cur.append(c)
        i += 1
    return args, i


def enclosing_call(text, pos):
    """Innermost call '(name(' whose argument list contains pos: return (callee_name, open_idx)."""
    depth = 0
    i = pos - 1
    in_str = False
    while i >= 0:
        c = text[i]
        if c == ')' or c == ']':
            depth += 1
        elif c == '(' or c == '[':
            if depth == 0:
                m = re.search(r'([\w.]+)\s*$', text[max(0, i - 80):i])
                return (m.group(1) if m else ''), i
            depth -= 1
        elif c == ';' or c == '{' or c == '}':
            if depth == 0:
                return None, -1
        i -= 1
    return None, -1


def arg_counts():
    """{key: max args} where key is a string name or a numeric id (int)."""
    res = {}
    for d, _, fs in os.walk(ROOT):
        for f in fs:
            if not (f.endswith('.java') or f.endswith('.kt')):
                continue
            text = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
            for m in REF.finditer(text):
                key = m.group(1) or int(m.group(2))
                if isinstance(key, int) and ((key >> 16) & 0xff) != 0x0e:
                    continue
                callee, op = enclosing_call(text, m.start())
                n = 0
                if callee is None:
                    continue
                args, end = split_args(text, op + 1)
                cname = callee.split('.')[-1]
                if cname in ('getString', 'getText') and args and (args[0].endswith(m.group(0))):
                    n = len(args) - 1
                    # String.format(getString(id), a, b)
                    if n == 0:
                        c2, op2 = enclosing_call(text, op)
                        if c2 and c2.split('.')[-1] == 'format':
                            a2, _ = split_args(text, op2 + 1)
                            # String.format(Locale, fmt, args) or String.format(fmt, args)
                            idx = next((k for k, a in enumerate(a2) if m.group(0) in a), 0)
                            if idx == 0 or (idx == 1 and 'Locale' in a2[0]):
                                n = len(a2) - idx - 1
                        elif c2 and c2.split('.')[-1] in ('requireNonNull', 'checkNotNull'):
                            c3, op3 = enclosing_call(text, op2)
                            if c3 and c3.split('.')[-1] == 'format':
                                a3, _ = split_args(text, op3 + 1)
                                idx = next((k for k, a in enumerate(a3) if m.group(0) in a), 0)
                                if idx == 0 or (idx == 1 and 'Locale' in a3[0]):
                                    n = len(a3) - idx - 1
                if n > 0:
                    res[key] = max(res.get(key, 0), n)
    return res


if __name__ == '__main__':
    for k, v in sorted(arg_counts().items(), key=lambda kv: str(kv[0])):
        print('%s\t%d' % (hex(k) if isinstance(k, int) else k, v))
