#!/usr/bin/env python3
"""Write src/main/res from what the code names (res_extract), the numeric id table
(res_numeric.tsv), string texts (res_strings.tsv), layout analysis (res_layouts) and the layout
overrides (res_layout_overrides.txt). Run: python3 /work/main/tools/res_gen.py  (rewrites the files it owns)."""
import hashlib
import os
import re
import struct
import sys
import zlib

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import res_extract  # noqa: E402
import res_args  # noqa: E402
import res_layouts  # noqa: E402

TOOLS = os.path.dirname(os.path.abspath(__file__))
RES = '/work/main/src/main/res'
JAVA = '/work/main/src/main/java'
A = 'http://schemas.android.com/apk/res/android'
HEAD = '<?xml version="1.0" encoding="utf-8"?>\n'

warnings = []


def write(path, text):
    p = os.path.join(RES, path)
    if os.path.exists(p) and 'hand-written' in open(p).read():
        return  # a file written by hand stays as it is
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'w') as fh:
        fh.write(text)


def xml_text(s):
    raw = s.startswith('"') and s.endswith('"') and len(s) > 1
    body = s[1:-1] if raw else s
    body = body.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')
    body = body.replace('\\', '\\\\').replace("'", "\\'").replace('"', '\\"')
    if body[:1] in ('@', '?'):
        body = '\\' + body
    if raw or body != body.strip():
        return '"%s"' % body
    return body


def attr(s):
    return s.replace('&', '&amp;').replace('"', '&quot;').replace('<', '&lt;')


def human(name):
    toks = [t for t in re.split(r'_|(?<=[a-z])(?=[A-Z])', name) if t]
    while len(toks) > 1 and toks[0].lower() in ('dlg', 'cmn', 'txt', 'str', 'lbl', 'btn', 'msg', 'v1', 'v2'):
        toks = toks[1:]
    s = ' '.join(t.lower() for t in toks)
    return s[:1].upper() + s[1:]


# ---------------------------------------------------------------- inputs
def load_numeric():
    num = {}
    for line in open(os.path.join(TOOLS, 'res_numeric.tsv')):
        if not line.startswith('0x'):
            continue
        p = line.rstrip('\n').split('\t')
        num[int(p[0], 16)] = (p[1], p[2], p[3] if len(p) > 3 else None)
    return num


def load_strings():
    s = {}
    for line in open(os.path.join(TOOLS, 'res_strings.tsv')):
        if line.startswith('#') or '\t' not in line:
            continue
        k, v = line.rstrip('\n').split('\t', 1)
        s[k] = v
    return s


def dimen_ids():
    """resources/DimenIds.java: support-library dimens whose ids the code writes as numbers."""
    p = os.path.join(JAVA, 'resources/DimenIds.java')
    res = []
    if os.path.exists(p):
        for m in re.finditer(r'int\s+(\w+)\s*=\s*(\d+)\s*;', open(p).read()):
            res.append((m.group(1), int(m.group(2))))
        for m in re.finditer(r'\b(\w+)\s*=\s*(\d{10})\s*;', open(p).read()):
            if (m.group(1), int(m.group(2))) not in res:
                res.append((m.group(1), int(m.group(2))))
    # only those the support libraries that aapt sees define (androidx ones are left out)
    lib = ''
    aar = '/work/main/target/aar'
    for d in os.listdir(aar) if os.path.isdir(aar) else []:
        man = os.path.join(aar, d, 'AndroidManifest.xml')
        vals = os.path.join(aar, d, 'res/values/values.xml')
        if os.path.exists(man) and os.path.exists(vals) and 'package="androidx.' not in open(man).read():
            lib += open(vals).read()
    return [(n, v) for n, v in res if '<dimen name="%s"' % n in lib]


# ---------------------------------------------------------------- values
def gen_strings(named, num, texts, argc):
    out = {}
    for n in named.get('string', {}):
        t = texts.get(n)
        if t is None:
            t = n if n.startswith('pref_key_') else human(n)
            # a name with no written text that callers format: one placeholder an argument
            t += ''.join(' %%%d$s' % (k + 1) for k in range(argc.get(n, 0)))
        out[n] = t
    for v, (typ, n, t) in num.items():
        if typ == 'string':
            out[n] = t
    for n, t in out.items():
        need = argc.get(n, 0)
        have = len(set(re.findall(r'%(\d)\$', t)))
        if need > have and need:
            warnings.append('string %s: callers pass %d args, text has %d' % (n, need, have))
    for v, k in ((v, v) for v in argc if isinstance(v, int)):
        if v in num:
            n = num[v][1]
            have = len(set(re.findall(r'%(\d)\$', out[n])))
            if argc[v] > have:
                warnings.append('string %s (%s): callers pass %d args, text has %d' % (n, hex(v), argc[v], have))
    lines = [HEAD, '<resources>\n']
    for n in sorted(out):
        fmt = '' if '%' in out[n] else ''
        lines.append('    <string name="%s"%s>%s</string>\n' % (n, fmt, xml_text(out[n])))
    lines.append('</resources>\n')
    write('values/strings.xml', ''.join(lines))
    return out


COLORS = {
    'action_text': '#FFFFFF', 'actionbarText': '#FFFFFF', 'cccccc': '#CCCCCC',
    'color_number_active': '#1565C0', 'color_text_active': '#212121', 'color_text_inactive': '#9E9E9E',
    'common_headerText': '#FFFFFF', 'theme_action_bar_text_color': '#FFFFFF',
    'user_guide_title_gray_bg': '#E0E0E0', 'setting_text_enabled': '#212121',
    'setting_text_disabled': '#9E9E9E', 'sign_in_button_text': '#1565C0',
    'colorPrimary': '#1E4E8C', 'colorPrimaryDark': '#163A69', 'colorAccent': '#F28C28',
}


def gen_values(named, num):
    # bools: every flag the code reads is a tablet/landscape/rotation switch: false on a phone
    bools = set(named.get('bool', {})) | {n for t, n, _ in num.values() if t == 'bool'}
    write('values/bools.xml', HEAD + '<resources>\n' + ''.join(
        '    <bool name="%s">false</bool>\n' % b for b in sorted(bools)) + '</resources>\n')
    colors = set(named.get('color', {})) | {n for t, n, _ in num.values() if t == 'color'}
    colors |= {'colorPrimary', 'colorPrimaryDark', 'colorAccent'}
    write('values/colors.xml', HEAD + '<resources>\n' + ''.join(
        '    <color name="%s">%s</color>\n' % (c, COLORS.get(c, '#757575')) for c in sorted(colors)) + '</resources>\n')
    dimens = {'shenlong_new_firm_margin_right': '32dp', 'shenlong_normal_margin_right': '8dp',
              'finddevice_item_check_marginRight': '40dp', 'finddevice_item_check_only_marginRight': '8dp',
              'top_func_button_icon_padding': '8dp', 'touch_grid_checkbox_margetop': '4dp'}
    for d in named.get('dimen', {}):
        dimens.setdefault(d, '8dp')
    write('values/dimens.xml', HEAD + '<resources>\n' + ''.join(
        '    <dimen name="%s">%s</dimen>\n' % (d, dimens[d]) for d in sorted(dimens)) + '</resources>\n')
    # styles
    styles = [
        ('AppTheme', 'Theme.AppCompat.Light.DarkActionBar',
         [('colorPrimary', '@color/colorPrimary'), ('colorPrimaryDark', '@color/colorPrimaryDark'),
          ('colorAccent', '@color/colorAccent')]),
        ('BrAlertDialog', 'Theme.AppCompat.Light.Dialog.Alert', []),
        ('DialogFragmentNoTitle', 'Theme.AppCompat.Light.Dialog', [('windowNoTitle', 'true')]),
        ('ImageDialogFragment', 'Theme.AppCompat.Light.Dialog', [('windowNoTitle', 'true')]),
        ('MyDialogFragmentNoFrame', 'Theme.AppCompat.Light.Dialog', [('windowNoTitle', 'true')]),
        ('Theme.Brother.Dialog', 'Theme.AppCompat.Light.Dialog', [('windowNoTitle', 'true')]),
        ('MessageDialogTheme', 'Theme.AppCompat.Light.Dialog', [('windowNoTitle', 'true')]),
        ('PopupAnimationStyle', None, [('android:windowEnterAnimation', '@anim/slide_up'),
                                       ('android:windowExitAnimation', '@anim/number_inout_anim')]),
    ]
    have = {s[0].replace('.', '_') for s in styles}
    for s in named.get('style', {}):
        if s not in have:
            warnings.append('style %s has no definition' % s)
    lines = [HEAD, '<resources>\n']
    for n, parent, items in styles:
        lines.append('    <style name="%s"%s>\n' % (n, ' parent="%s"' % parent if parent else ''))
        for k, v in items:
            lines.append('        <item name="%s">%s</item>\n' % (k, v))
        lines.append('    </style>\n')
    lines.append('</resources>\n')
    write('values/styles.xml', ''.join(lines))
    # styleables the code reads through R.styleable: one attr per X_attr, its format from the getter
    getters = {}
    for d, _, fs in os.walk(JAVA):
        for f in fs:
            if f.endswith('.java'):
                t = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
                for m in re.finditer(r'\.(get\w+)\s*\(\s*R\s*\.\s*styleable\s*\.\s*(\w+)', t):
                    getters[m.group(2)] = m.group(1)
    fmt = {'getInteger': 'integer', 'getInt': 'integer', 'getBoolean': 'boolean', 'getDimension': 'dimension',
           'getDimensionPixelSize': 'dimension', 'getDimensionPixelOffset': 'dimension', 'getString': 'string',
           'getText': 'string', 'getColor': 'color', 'getFloat': 'float', 'getResourceId': 'reference',
           'getDrawable': 'reference'}
    sty = named.get('styleable', {})
    parents = sorted(n for n in sty if '_' not in n)
    lines = [HEAD, '<resources>\n']
    done = set()
    for par in parents:
        lines.append('    <declare-styleable name="%s">\n' % par)
        for n in sorted(sty):
            if n.startswith(par + '_'):
                a = n[len(par) + 1:]
                lines.append('        <attr name="%s" format="%s" />\n' % (a, fmt.get(getters.get(n), 'integer')))
                done.add(n)
        lines.append('    </declare-styleable>\n')
        done.add(par)
    lines.append('</resources>\n')
    write('values/attrs.xml', ''.join(lines))
    for s_ in sty:
        if s_ not in done:
            warnings.append('styleable %s not declared' % s_)


def gen_public(num):
    lines = [HEAD, '<resources>\n',
             '    <!-- resource ids that the code writes as numbers keep their values -->\n']
    for v in sorted(num):
        typ, n, _ = num[v]
        lines.append('    <public type="%s" name="%s" id="0x%08x" />\n' % (typ, n, v))
    lines.append('    <!-- support library dimens named in resources/DimenIds -->\n')
    for n, v in dimen_ids():
        lines.append('    <public type="dimen" name="%s" id="0x%08x" />\n' % (n, v))
    lines.append('</resources>\n')
    write('values/public.xml', ''.join(lines))


# ---------------------------------------------------------------- drawables
PALETTE = ['#1E88E5', '#43A047', '#FB8C00', '#8E24AA', '#00897B', '#5E35B1', '#6D4C41', '#3949AB',
           '#C0CA33', '#00ACC1', '#D81B60', '#7CB342']


def colour_for(name):
    n = name.lower()
    rules = [
        (('error', '_red', 'alert', 'immobilizer_red'), '#E53935'),
        (('warning', 'orange', 'warn'), '#FB8C00'),
        (('offline', 'gray', 'grey', 'inactive', 'disabled', 'not_marked', 'uncheck', 'none', 'dot_'), '#9E9E9E'),
        (('online', 'success', 'normal', 'ready', 'check', 'marked', 'selectmark', 'active'), '#43A047'),
        (('info',), '#1E88E5'),
        (('cyan',), '#00BCD4'), (('magenta',), '#E91E63'), (('yellow',), '#FDD835'),
        (('black', 'white'), '#424242'),
    ]
    for keys, c in rules:
        if any(k in n for k in keys):
            return c
    h = int(hashlib.md5(name.encode()).hexdigest(), 16)
    return PALETTE[h % len(PALETTE)]


def is_background(name):
    return bool(re.match(r'(bg_|box_|gen_border|popup_|tile_|on_screen|cloud_search_background|cloud_search_button)', name))


def png(path, rgb, size=24):
    raw = b''.join(b'\x00' + bytes(rgb) * size for _ in range(size))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
    p = os.path.join(RES, path)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, 'wb').write(data)


def shape(colour, background=False, oval=False):
    size = '' if background else '    <size android:width="24dp" android:height="24dp" />\n'
    if background:
        colour = lighten(colour)
    return HEAD + '<shape xmlns:android="%s" android:shape="%s">\n    <solid android:color="%s" />\n%s</shape>\n' % (
        A, 'oval' if oval else 'rectangle', colour, size)


def lighten(c):
    r, g, b = int(c[1:3], 16), int(c[3:5], 16), int(c[5:7], 16)
    return '#%02X%02X%02X' % tuple(int(x + (255 - x) * 0.8) for x in (r, g, b))


def darken(c):
    r, g, b = int(c[1:3], 16), int(c[3:5], 16), int(c[5:7], 16)
    return '#%02X%02X%02X' % tuple(int(x * 0.6) for x in (r, g, b))


def selector(colour):
    item = '    <item %s>\n        <shape android:shape="rectangle">\n            <solid android:color="%s" />\n' \
           '            <size android:width="24dp" android:height="24dp" />\n        </shape>\n    </item>\n'
    return HEAD + '<selector xmlns:android="%s">\n' % A + \
        item % ('android:state_enabled="false"', '#BDBDBD') + \
        item % ('android:state_pressed="true"', darken(colour)) + \
        item % ('android:state_selected="true"', '#FB8C00') + \
        item % ('android:state_checked="true"', '#43A047') + \
        (item % ('', colour)).replace('<item >', '<item>') + '</selector>\n'


BITMAP_DRAWABLES = {'document_ic_check', 'ink_level_area_or_ic', 'ink_level_area_warning_ic', 'icon_camera',
                    # TopFuncButton measures these as BitmapDrawables
                    'top_02_copy_ic_n', 'top_06_setting_ic_n', 'top_02_copy_badge', 'top_03_plugin_badge', 'top_06_setting_badge', 'top_04_fax_badge'}


def gen_drawables(named, num):
    names = set(named.get('drawable', {})) | {n for t, n, _ in num.values() if t == 'drawable'}
    for n in sorted(names):
        c = colour_for(n)
        if n in BITMAP_DRAWABLES:
            png('drawable/%s.png' % n, [int(c[i:i + 2], 16) for i in (1, 3, 5)])
        elif 'selector' in n:
            write('drawable/%s.xml' % n, selector(c))
        else:
            write('drawable/%s.xml' % n, shape(c, is_background(n), n.startswith(('badge', 'dot'))))
    for n in named.get('mipmap', {}):
        png('mipmap/%s.png' % n, [0xEE, 0xEE, 0xEE], 48)
    return names


def gen_anim_menu(named, num):
    anims = {
        'slide_up': '<translate xmlns:android="%s" android:duration="300" android:fromYDelta="100%%" android:toYDelta="0%%" />\n' % A,
        'file_filer_list_item_enter': '<alpha xmlns:android="%s" android:duration="200" android:fromAlpha="0.0" android:toAlpha="1.0" />\n' % A,
        'fileexplorer_main_view_item_anim': '<alpha xmlns:android="%s" android:duration="200" android:fromAlpha="0.0" android:toAlpha="1.0" />\n' % A,
        'number_inout_anim': '<alpha xmlns:android="%s" android:duration="1500" android:fromAlpha="1.0" android:toAlpha="0.0" />\n' % A,
    }
    for n in set(named.get('anim', {})) | {n for t, n, _ in num.values() if t == 'anim'}:
        if n not in anims:
            warnings.append('anim %s has no definition' % n)
    for n, body in anims.items():
        write('anim/%s.xml' % n, HEAD + body)
    menus = {
        'menu_preview': [('menu_view_control', 'View')],
        'menu_history_item': [('delete', 'Delete'), ('edit', 'Edit')],
    }
    for n in set(named.get('menu', {})) | {n for t, n, _ in num.values() if t == 'menu'}:
        if n not in menus:
            warnings.append('menu %s has no definition' % n)
    for n, items in menus.items():
        write('menu/%s.xml' % n, HEAD + '<menu xmlns:android="%s">\n' % A + ''.join(
            '    <item android:id="@+id/%s" android:title="%s" />\n' % (i, t) for i, t in items) + '</menu>\n')
    return {i for items in menus.values() for i, _ in items}


# ---------------------------------------------------------------- layouts
ABSTRACT = {
    'android.view.View': 'View', 'android.view.ViewGroup': 'LinearLayout', 'android.widget.AbsListView': 'ListView',
    'android.widget.AdapterView': 'ListView', 'android.widget.CompoundButton': 'CheckBox',
    'android.widget.AbsSeekBar': 'SeekBar', 'android.webkit.WebView': 'WebView', 'android.widget.WebView': 'WebView',
    'android.widget.AbsoluteLayout': 'FrameLayout', 'android.widget.ViewAnimator': 'ViewFlipper',
}
LISTY = ('ListView', 'GridView', 'RecyclerView', 'ViewPager', 'WebView', 'ExpandableListView', 'TouchPreviewView',
         'TouchPagerView', 'TouchGridView', 'CustomViewPager', 'CustomWebView', 'ScrollView')


def guess_type_by_name(i):
    n = str(i).lower()
    for keys, t in ((('button', 'btn'), 'android.widget.Button'), (('image', 'icon', 'img', 'icn'), 'android.widget.ImageView'),
                    (('text', 'title', 'label', 'name', 'msg', 'message', 'url', 'date', 'path', 'code'), 'android.widget.TextView'),
                    (('layout', 'panel', 'container', 'header', 'frame', 'bar', 'box', 'base'), 'android.widget.LinearLayout'),
                    (('list',), 'android.widget.ListView')):
        if any(k in n for k in keys):
            return t
    return 'android.view.View'


def tag_for(fq, classes):
    if fq is None:
        return None
    if fq.startswith('fragment:'):
        return 'fragment'
    if fq in ABSTRACT:
        return ABSTRACT[fq]
    if fq.startswith(('android.widget.', 'android.view.', 'android.webkit.')) and fq.count('.') == 2:
        return fq.split('.')[-1]
    if '.' not in fq:
        # unresolved simple name: an android widget?
        for pkg in ('android.widget.', 'android.view.', 'android.webkit.'):
            if pkg + fq in res_layouts.ANDROID_VIEWS:
                return fq
        warnings.append('unresolved view type %s' % fq)
        return 'View'
    return fq


def load_overrides():
    ov = {'bind': [], 'add': [], 'drop': [], 'root': {}, 'main': [], 'parent': []}
    p = os.path.join(TOOLS, 'res_layout_overrides.txt')
    for line in open(p):
        line = line.split('#', 1)[0].strip()
        if not line:
            continue
        w = line.split()
        if w[0] == 'root':
            ov['root'][w[1]] = w[2]
        else:
            ov[w[0]].append(w[1:])
    return ov


def key_of(s, num_by_name):
    """layout/id key from an override word: a name, or a name from the numeric table."""
    if s in num_by_name:
        return num_by_name[s]
    return s


def gen_layouts(named, num, string_texts):
    numeric_types = {v: t for v, (t, n, _) in num.items()}
    num_by_name = {}
    for v, (t, n, _) in num.items():
        if t in ('layout', 'id'):
            num_by_name[n] = v
    ov = load_overrides()
    res_layouts.OVERRIDE_BIND = [(f, var, key_of(l, num_by_name)) for f, var, l in ov['bind']]
    res_layouts.OVERRIDE_MAIN = [(f, key_of(l, num_by_name)) for f, l in ov['main']]
    layouts, placed, mentioned, notes = res_layouts.analyse(numeric_types)
    classes = res_layouts.all_classes()
    for n in notes:
        if n.startswith(('conflict', 'nomain')):
            warnings.append(n)
    layouts.pop('<main>', None)
    for l in named.get('layout', {}):
        layouts.setdefault(l, [])
    for l, i in ov['drop']:
        lk, ik = key_of(l, num_by_name), key_of(i, num_by_name)
        layouts[lk] = [x for x in layouts.get(lk, []) if x[0] != ik]
    parents = {}
    for a in ov['add']:
        lk, ik, t = key_of(a[0], num_by_name), key_of(a[1], num_by_name), a[2]
        lst = layouts.setdefault(lk, [])
        lst[:] = [x for x in lst if x[0] != ik]
        lst.append((ik, t, 'override'))
        if len(a) > 3:
            parents[(lk, ik)] = key_of(a[3], num_by_name)
    for a in ov['parent']:
        parents[(key_of(a[0], num_by_name), key_of(a[1], num_by_name))] = key_of(a[2], num_by_name)

    def name_of(k, typ):
        if isinstance(k, int):
            return num[k][1]
        return k

    placed_ids = set()
    for lk, views in sorted(layouts.items(), key=lambda kv: str(kv[0])):
        lname = name_of(lk, 'layout')
        root = ov['root'].get(lname) or (tag_for(res_layouts.ROOTS[lk], classes) if lk in res_layouts.ROOTS else None)
        rows = []
        for ik, fq, where in views:
            if fq is None:
                fq = guess_type_by_name(name_of(ik, 'id'))
            rows.append((name_of(ik, 'id'), tag_for(fq, classes), fq))
            check_view_type(fq, lname)
            placed_ids.add(ik)
        global layout_name
        layout_name = lname
        write('layout/%s.xml' % lname, layout_xml(lname, rows, root, parents, lk, num_by_name, num))
    return placed_ids, mentioned


def is_text_view(fq):
    sup = res_layouts.supers(fq, res_layouts.all_classes())
    return 'android.widget.TextView' in sup or any(x.endswith('.Button') for x in sup)


def check_view_type(fq, where):
    if fq is None or fq.startswith('fragment:') or fq.startswith('android.'):
        return
    sup = res_layouts.supers(fq, res_layouts.all_classes())
    p = os.path.join(JAVA, fq.replace('.', '/') + '.java')
    if not os.path.exists(p):
        warnings.append('view class not in the tree: %s (%s)' % (fq, where))
    elif not any(x.startswith(('android.', 'com.viewpagerindicator')) for x in sup):
        warnings.append('view class %s does not reach an android view (%s)' % (fq, where))


def button_words(idname, layout_name):
    """A word for a control the code gives no text: its id, less the layout's words and btn/button."""
    skip = set(layout_name.lower().split('_')) | {'btn', 'button', 'v2'}
    toks = [t for t in re.split(r'_|(?<=[a-z])(?=[A-Z])', idname) if t]
    keep = [t for t in toks if t.lower() not in skip] or toks
    return human('_'.join(keep))


layout_name = ''


def view_xml(idname, tag, fq, indent, children_xml='', weight=False):
    pad = '    ' * indent
    if idname.startswith('@android:id/'):
        idattr = idname
    else:
        idattr = '@+id/%s' % idname
    if tag == 'fragment':
        return '%s<fragment\n%s    android:id="%s"\n%s    android:name="%s"\n%s    android:layout_width="match_parent"\n' \
               '%s    android:layout_height="wrap_content" />\n' % (pad, pad, idattr, pad, fq.split(':', 1)[1], pad, pad)
    h = '0dp' if weight else 'wrap_content'
    w = 'match_parent'
    extra = ''
    simple = tag.split('.')[-1]
    words = button_words(idname, layout_name) if not idname.startswith('@') else ''
    if simple in ('Button', 'ToggleButton') or (simple.endswith('Button') and 'Image' not in simple and is_text_view(fq)):
        extra += '%s    android:text="%s"\n' % (pad, attr(words))
    elif simple in ('CheckBox', 'RadioButton', 'Switch'):
        extra += '%s    android:text="%s"\n' % (pad, attr(words))
    elif simple in ('ImageButton',):
        extra += '%s    android:contentDescription="%s"\n' % (pad, attr(words))
    elif simple in ('LinearLayout', 'RadioGroup') or simple.endswith('LinearLayout'):
        extra += '%s    android:orientation="vertical"\n' % pad
    if weight:
        extra += '%s    android:layout_weight="1"\n' % pad
    head = '%s<%s\n%s    android:id="%s"\n%s    android:layout_width="%s"\n%s    android:layout_height="%s"\n%s' % (
        pad, tag, pad, idattr, pad, w, pad, h, extra)
    if children_xml:
        return head.rstrip('\n') + '>\n' + children_xml + '%s</%s>\n' % (pad, tag)
    return head.rstrip('\n') + ' />\n'


def layout_xml(lname, rows, root, parents, lk, num_by_name, num):
    listy = any(r[1].split('.')[-1] in LISTY for r in rows)
    byname = {r[0]: r for r in rows}
    kids = {}
    top = []
    for r in rows:
        pk = parents.get((lk, num_by_name.get(r[0], r[0])))
        if pk is not None:
            pname = num[pk][1] if isinstance(pk, int) else pk
            if pname in byname:
                kids.setdefault(pname, []).append(r)
                continue
        top.append(r)

    def render(r, indent, weight):
        inner = ''.join(render(c, indent + 1, False) for c in kids.get(r[0], []))
        return view_xml(r[0], r[1], r[2], indent, inner, weight)

    if root and root not in ('LinearLayout', 'ScrollView'):
        # the whole layout is one view the code casts to this type
        if len(top) == 0:
            return HEAD + '<%s xmlns:android="%s"\n    android:layout_width="match_parent"\n    android:layout_height="wrap_content"%s />\n' % (
                root, A, '\n    android:orientation="vertical"' if 'Linear' in root else '')
        body = ''.join(render(r, 1, False) for r in top)
        return HEAD + '<%s xmlns:android="%s"\n    android:layout_width="match_parent"\n    android:layout_height="match_parent"%s>\n%s</%s>\n' % (
            root, A, '\n    android:orientation="vertical"' if 'Linear' in root else '', body, root)
    if listy or len(top) <= 6 or root == 'LinearLayout':
        body = ''.join(render(r, 1, r[1].split('.')[-1] in LISTY) for r in top)
        return HEAD + '<LinearLayout xmlns:android="%s"\n    android:layout_width="match_parent"\n    android:layout_height="match_parent"\n    android:orientation="vertical"%s\n</LinearLayout>\n' % (
            A, '>\n' + body if body else '>')
    body = ''.join(render(r, 2, False) for r in top)
    return HEAD + '<ScrollView xmlns:android="%s"\n    android:layout_width="match_parent"\n    android:layout_height="match_parent">\n\n    <LinearLayout\n        android:layout_width="match_parent"\n        android:layout_height="wrap_content"\n        android:orientation="vertical">\n%s    </LinearLayout>\n</ScrollView>\n' % (A, body)


def gen_ids(named, num, placed_ids, menu_ids):
    ids = set(named.get('id', {})) | {n for t, n, _ in num.values() if t == 'id'}
    placed_names = {num[i][1] if isinstance(i, int) else i for i in placed_ids}
    # ids that only the code names, and every id public.xml pins (aapt v1 wants those in values)
    rest = sorted(i for i in ids if (i not in placed_names and i not in menu_ids)
                  or i in {n for t, n, _ in num.values() if t == 'id'})
    write('values/ids.xml', HEAD + '<resources>\n' + ''.join(
        '    <item name="%s" type="id" />\n' % i for i in rest) + '</resources>\n')
    return rest


def main():
    named, _ = res_extract.scan()
    num = load_numeric()
    texts = load_strings()
    argc = res_args.arg_counts()
    gen_strings(named, num, texts, argc)
    gen_values(named, num)
    gen_public(num)
    gen_drawables(named, num)
    menu_ids = gen_anim_menu(named, num)
    placed, mentioned = gen_layouts(named, num, texts)
    rest = gen_ids(named, num, placed, menu_ids)
    print('ids only in ids.xml: %d' % len(rest))
    for w in warnings:
        print('WARN', w)


if __name__ == '__main__':
    main()
