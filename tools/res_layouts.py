#!/usr/bin/env python3
"""Work out which views each layout must hold: for every R.layout (or numeric layout id) the code
inflates, the ids the code looks up in it (findViewById on the inflated view or the screen,
@AndroidView fields) with the type the code casts them to.

analyse() -> (layouts, placed, mentioned, notes)
  layouts:   {layout_key: [(id_key, java_type_fqcn), ...]}    (keys: name or int)
  placed:    set of id keys placed in some layout
  mentioned: {id_key: [where]} every id the code names
  notes:     list of strings (guesses, conflicts)
"""
import os
import re

ROOT = '/work/main/src/main/java'
NUMERIC_TYPES = {}  # filled by caller: int value -> type name ('id', 'layout', ...)
OVERRIDE_BIND = []  # (file suffix, receiver var, layout key): the var holds that layout
OVERRIDE_MAIN = []  # (file suffix, layout key): the screen layout of that file
ROOTS = {}          # layout key -> view type the code casts the inflated root to

RREF = r'(?:(?<![\w.])|(?<=brprint\.)|(?<=edittor\.))R\s*\.\s*%s\s*\.\s*(\w+)'
NUM = r'(?<![\w.])(21[34]\d{7})(?![\w.])'


def strip_comments(text):
    out, i, n = [], 0, len(text)
    while i < n:
        c = text[i]
        if c == '"' or c == "'":
            j = i + 1
            while j < n and text[j] != c:
                j += 2 if text[j] == '\\' else 1
            out.append(text[i:j + 1]); i = j + 1
        elif text.startswith('//', i):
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


def refs(text, rtype):
    """[(pos, end, key)] for R.<rtype>.x and numeric ids of that type."""
    res = [(m.start(), m.end(), m.group(1)) for m in re.finditer(RREF % rtype, text)]
    for m in re.finditer(NUM, text):
        v = int(m.group(1))
        if NUMERIC_TYPES.get(v) == rtype:
            res.append((m.start(), m.end(), v))
    return sorted(res)


DECL = re.compile(r'(?<![\w.])((?:[A-Z]\w*\.)*[A-Z]\w*)(?:<[^<>;(){}=]*(?:<[^<>;(){}=]*>)?[^<>;(){}=]*>)?(?:\[\])?\s+(\w+)\s*(?=[=;,)])')


class FileInfo:
    def __init__(self, path):
        self.path = path
        self.rel = os.path.relpath(path, ROOT)
        raw = open(path, encoding='utf-8', errors='replace').read()
        self.text = strip_comments(raw)
        m = re.search(r'^\s*package\s+([\w.]+)', self.text, re.M)
        self.package = m.group(1) if m else ''
        self.imports = {}
        for m in re.finditer(r'^\s*import\s+([\w.]+)\s*;', self.text, re.M):
            fq = m.group(1)
            self.imports[fq.split('.')[-1]] = fq
        self.decls = {}  # var -> [(pos, type)]
        for m in DECL.finditer(self.text):
            t, v = m.group(1), m.group(2)
            if t in ('R', 'String', 'Override') or v in ('return', 'new', 'instanceof'):
                continue
            self.decls.setdefault(v, []).append((m.start(), t))

    def line(self, pos):
        return self.text.count('\n', 0, pos) + 1

    def where(self, pos):
        return '%s:%d' % (self.rel, self.line(pos))

    def decl_type(self, var, pos):
        ds = self.decls.get(var)
        if not ds:
            return None
        before = [d for d in ds if d[0] <= pos]
        return (before[-1] if before else ds[0])[1]


def resolve_type(fi, t, classes):
    """Simple or qualified java type -> FQCN (best effort)."""
    if t is None:
        return None
    if '.' in t:
        head = t.split('.')[0]
        if head in fi.imports:  # Outer.Inner
            return fi.imports[head] + t[len(head):]
        return t
    if t in fi.imports:
        return fi.imports[t]
    cand = fi.package + '.' + t
    if cand in classes:
        return cand
    for pkg in ('android.widget.', 'android.view.', 'android.webkit.'):
        if pkg + t in ANDROID_VIEWS:
            return pkg + t
    if t[:1].isupper() and fi.package:
        return fi.package + '.' + t  # a class of the same package (maybe not written yet)
    return t


ANDROID_VIEWS = set('''android.view.View android.view.ViewGroup android.view.SurfaceView android.view.TextureView
android.view.ViewStub android.widget.TextView android.widget.Button android.widget.ImageView android.widget.ImageButton
android.widget.EditText android.widget.CheckBox android.widget.RadioButton android.widget.RadioGroup
android.widget.ToggleButton android.widget.Switch android.widget.ProgressBar android.widget.SeekBar
android.widget.RatingBar android.widget.ListView android.widget.GridView android.widget.ScrollView
android.widget.HorizontalScrollView android.widget.LinearLayout android.widget.RelativeLayout
android.widget.FrameLayout android.widget.TableLayout android.widget.TableRow android.widget.Spinner
android.widget.CheckedTextView android.widget.AutoCompleteTextView android.widget.ExpandableListView
android.widget.VideoView android.widget.WebView android.webkit.WebView android.widget.ViewFlipper
android.widget.ViewSwitcher android.widget.TextSwitcher android.widget.ImageSwitcher android.widget.Chronometer
android.widget.SearchView android.widget.Toolbar android.widget.NumberPicker android.widget.DatePicker
android.widget.TimePicker android.widget.CompoundButton android.widget.AbsListView android.widget.AdapterView
android.widget.AbsSeekBar android.widget.GridLayout android.widget.MultiAutoCompleteTextView
android.widget.QuickContactBadge android.widget.ViewAnimator android.widget.AbsoluteLayout
android.widget.TabHost android.widget.TabWidget android.widget.Gallery android.widget.CalendarView
android.widget.ZoomButton android.widget.AnalogClock android.widget.TextClock android.widget.Space'''.split())


def all_classes():
    res = set()
    for d, _, fs in os.walk(ROOT):
        for f in fs:
            if f.endswith('.java') or f.endswith('.kt'):
                rel = os.path.relpath(os.path.join(d, f), ROOT)
                res.add(rel.rsplit('.', 1)[0].replace('/', '.'))
    return res


LAYOUT_BIND = re.compile(r'(?:\b(\w+)\s*=\s*(?:\([\w.<>]+\)\s*)?(?:[\w.]*\(\s*)*(?:\([\w.<>]+\)\s*)?[\w.()\s]*?)?'
                         r'(inflate|setContentView|setCustomView|setupActionBar|\bt|setLayoutResource|AndroidLayout|inflateView|inflateLayout)\s*\(\s*[^;]*?$')


def analyse(numeric_types):
    NUMERIC_TYPES.update(numeric_types)
    classes = all_classes()
    layouts = {}
    mentioned = {}
    notes = []
    placed = set()

    def add(layout, idk, jtype, where):
        if layout == '-':
            return
        lst = layouts.setdefault(layout, [])
        for k, (i, t, w) in enumerate(lst):
            if i == idk:
                if t != jtype and jtype and t:
                    lst[k] = (i, more_specific(t, jtype, classes, notes, where), w)
                elif not t:
                    lst[k] = (i, jtype, w)
                return
        lst.append((idk, jtype, where))
        placed.add(idk)

    for d, _, fs in os.walk(ROOT):
        for f in sorted(fs):
            if not f.endswith('.java'):
                continue
            fi = FileInfo(os.path.join(d, f))
            text = fi.text
            lrefs = refs(text, 'layout')
            irefs = refs(text, 'id')
            if not lrefs and not irefs:
                continue
            for l in lrefs:
                layouts.setdefault(l[2], [])
            # layout bindings
            main = None
            binds = []  # (pos, var, layout)
            for pos, end, key in lrefs:
                pre = text[max(0, pos - 200):pos]
                stmt = pre[pre.rfind(';') + 1:] if ';' in pre else pre
                stmt = stmt[stmt.rfind('{') + 1:] if '{' in stmt else stmt
                if re.search(r'@AndroidLayout\s*\(\s*$', pre) or re.search(r'setContentView\s*\(\s*$', pre):
                    if main is None:
                        main = key
                    continue
                m = re.search(r'inflate\s*\(\s*(?:[\w.()]+\s*,\s*)?$', pre)
                if m:
                    rm = re.search(r'\(\s*([A-Z][\w.]*)\s*\)\s*(?:[\w.]+\s*\(\s*)*[\w.()\s]*?inflate\s*\(\s*(?:[\w.()]+\s*,\s*)?$', stmt)
                    dm = re.search(r'\b([A-Z]\w*)\s+\w+\s*=\s*[^=;]*inflate\s*\(\s*(?:[\w.()]+\s*,\s*)?$', stmt)
                    rt = rm.group(1) if rm else (dm.group(1) if dm else None)
                    if rt and rt not in ('View', 'Checks', 'Preconditions', 'Objects', 'NullChecks', 'Shared'):
                        ROOTS[key] = resolve_type(fi, rt, classes)
                    post = text[end:end + 60]
                    if re.match(r'\s*,\s*this\b', post) and main is None:
                        main = key
                    am = re.search(r'(?:\b(\w+)\s*=|return)\s*[^=;]*$', stmt)
                    if am and am.group(1):
                        binds.append((pos, am.group(1), key))
                    elif am:
                        binds.append((pos, '<return>', key))
                    continue
                if re.search(r'(?:inflateView|inflateLayout)\s*\(\s*\w+\s*,\s*$', pre):
                    if main is None:
                        main = key
                    continue
                # ButtonListAdapter(this, items, R.layout.x, from, new int[]{R.id...})
                m2 = re.match(r'\s*,[^;]*?new\s+int\s*\[\s*\]\s*\{([^}]*)\}', text[end:end + 600])
                if m2:
                    for im in re.finditer(RREF % 'id', m2.group(1)):
                        add(key, im.group(1), None, fi.where(pos))
            for suf, lk in OVERRIDE_MAIN:
                if ('/' + fi.rel).endswith(suf):
                    main = lk
            obind = [(v, l) for suf, v, l in OVERRIDE_BIND if ('/' + fi.rel).endswith(suf)]
            # ids
            for pos, end, key in irefs:
                mentioned.setdefault(key, []).append(fi.where(pos))
                pre = text[max(0, pos - 300):pos]
                post = text[end:end + 200]
                layout = None
                jtype = None
                if re.search(r'@AndroidView\s*\(\s*$', pre):
                    m = re.match(r'\s*\)\s*((?:@[\w.]+(?:\([^)]*\))?\s+|(?:private|public|protected|static|final|transient|volatile)\s+)*)'
                                 r'([\w.]+)(?:<[^;=]*>)?\s+(\w+)', post)
                    jtype = m.group(2) if m else None
                    layout = main or '<main>'
                else:
                    m = re.search(r'(?:(\w+)\s*(?:\(\s*\))?\s*(?:\)\s*)?\.\s*)?(?:<\s*([\w.]+)\s*>\s*)?findViewById\s*\(\s*$', pre)
                    if m and m.group(2):
                        jtype = m.group(2)
                    if not m:
                        m3 = re.search(r'(?:(\w+)\s*\.\s*)?(?:requireViewById|findViewById)\s*<\s*([\w.]+)\s*>\s*\(\s*$', pre)
                        if not m3:
                            continue
                        recv, jtype = m3.group(1), m3.group(2)
                    else:
                        recv = m.group(1)
                    # receiver -> layout
                    ob = [l for v, l in obind if v == recv or (v == '*' and recv is None)]
                    if ob:
                        layout = ob[-1]
                    elif recv and recv not in ('this', 'super', 'getActivity', 'requireActivity', 'activity', 'getView', 'requireView', 'getWindow', 'getDecorView'):
                        b = [x for x in binds if x[1] == recv and x[0] < pos]
                        if b:
                            layout = b[-1][2]
                        else:
                            # receiver might itself come from findViewById in a known layout
                            layout = lookup_view_var(fi, recv, pos, binds, placed_vars)
                            if layout is None:
                                layout = main or '<main>'
                                notes.append('guess %s: %s.findViewById(%s) -> %s' % (fi.where(pos), recv, key, layout))
                    else:
                        layout = main or '<main>'
                    # type
                    if jtype is None:
                        cm = re.search(r'\(\s*([\w.]+)\s*\)\s*(?:\(?\s*\w+\s*\)?\s*\.\s*)?(?:\w+\s*\(\s*\)\s*\.\s*)?findViewById\s*\(\s*$', pre)
                        if cm:
                            jtype = cm.group(1)
                        else:
                            stmt = pre[max(pre.rfind(';'), pre.rfind('{'), pre.rfind('}')) + 1:]
                            am = re.search(r'(?:([\w.]+)(?:<[^=;]*>)?\s+)?(\w+(?:\s*\.\s*\w+)?)(?:\[[^\]]*\])?\s*=\s*[^=]*$', stmt)
                            if am:
                                if am.group(1) and am.group(1) not in ('final', 'return'):
                                    jtype = am.group(1)
                                else:
                                    var = am.group(2).split('.')[-1].strip()
                                    jtype = fi.decl_type(var, pos) or fi.decl_type(var + '[]', pos)
                                    if jtype is None:
                                        jtype = field_type_elsewhere(var, classes)
                        if jtype and jtype.split('.')[-1] in ('View',):
                            jtype = jtype
                    # var bound to this view, for nested lookups
                    stmt = pre[max(pre.rfind(';'), pre.rfind('{'), pre.rfind('}')) + 1:]
                    am = re.search(r'(\w+)\s*=\s*[^=]*$', stmt)
                    if am:
                        placed_vars.append((fi.rel, pos, am.group(1), layout))
                fq = resolve_type(fi, jtype, classes) if jtype else None
                if layout == '<main>':
                    notes.append('nomain %s: %s' % (fi.where(pos), key))
                add(layout, key, fq, fi.where(pos))
    return layouts, placed, mentioned, notes


placed_vars = []


def lookup_view_var(fi, var, pos, binds, pv):
    c = [x for x in pv if x[0] == fi.rel and x[2] == var and x[1] < pos]
    return c[-1][3] if c else None


def field_type_elsewhere(var, classes):
    return None


HIER = {
    'android.widget.Button': 'android.widget.TextView',
    'android.widget.EditText': 'android.widget.TextView',
    'android.widget.CheckBox': 'android.widget.CompoundButton',
    'android.widget.RadioButton': 'android.widget.CompoundButton',
    'android.widget.Switch': 'android.widget.CompoundButton',
    'android.widget.ToggleButton': 'android.widget.CompoundButton',
    'android.widget.CompoundButton': 'android.widget.Button',
    'android.widget.CheckedTextView': 'android.widget.TextView',
    'android.widget.ImageButton': 'android.widget.ImageView',
    'android.widget.ListView': 'android.widget.AbsListView',
    'android.widget.GridView': 'android.widget.AbsListView',
    'android.widget.AbsListView': 'android.widget.AdapterView',
    'android.widget.Spinner': 'android.widget.AdapterView',
    'android.widget.AdapterView': 'android.view.ViewGroup',
    'android.widget.SeekBar': 'android.widget.ProgressBar',
    'android.widget.RadioGroup': 'android.widget.LinearLayout',
    'android.widget.LinearLayout': 'android.view.ViewGroup',
    'android.widget.RelativeLayout': 'android.view.ViewGroup',
    'android.widget.FrameLayout': 'android.view.ViewGroup',
    'android.widget.ScrollView': 'android.widget.FrameLayout',
    'android.widget.HorizontalScrollView': 'android.widget.FrameLayout',
    'android.view.ViewGroup': 'android.view.View',
    'android.widget.TextView': 'android.view.View',
    'android.widget.ImageView': 'android.view.View',
    'android.widget.ProgressBar': 'android.view.View',
    'android.webkit.WebView': 'android.widget.AbsoluteLayout',
    'android.widget.AbsoluteLayout': 'android.view.ViewGroup',
}


def supers(t, classes):
    seen = []
    while t and t not in seen:
        seen.append(t)
        t = HIER.get(t) or app_super(t, classes)
    return seen


_super_cache = {}


def app_super(fq, classes):
    if fq in _super_cache:
        return _super_cache[fq]
    res = None
    p = os.path.join(ROOT, fq.replace('.', '/') + '.java')
    if os.path.exists(p):
        fi = FileInfo(p)
        m = re.search(r'class\s+%s\b[^{]*?\bextends\s+([\w.]+)' % re.escape(fq.split('.')[-1]), fi.text)
        if m:
            res = resolve_type(fi, m.group(1), classes)
    _super_cache[fq] = res
    return res


def more_specific(a, b, classes, notes, where):
    if a == b:
        return a
    if b in supers(a, classes):
        return a
    if a in supers(b, classes) or a == 'android.view.View':
        return b
    if b == 'android.view.View':
        return a
    notes.append('conflict %s: %s vs %s' % (where, a, b))
    return a
