#!/usr/bin/env python3
"""Write src/main/AndroidManifest.xml: the app's activities (res_activities.py), the share and
plugin intent filters, the FileProvider and the permissions the code asks for."""
import os
import subprocess

TOOLS = os.path.dirname(os.path.abspath(__file__))
PKG = 'com.obvovan.mfc.brprint'
BASES = {'ActivityBase', 'EasySetupActivityBase', 'FragmentActivityBase', 'GATrackedActivityBase',
         'IntentActivityBase', 'RemoteCopyBaseActivity'}
# activities whose base class is not in the tree yet (MaskedActivity, TrackedActivityBase)
EXTRA = ['com.obvovan.mfc.brprint.v2.ui.top.AboutActivity', 'com.obvovan.mfc.brprint.v2.ui.top.AccountManagementActivity',
         'com.obvovan.mfc.brprint.v2.ui.top.GoogleAccountActivity', 'com.obvovan.mfc.brprint.v2.ui.top.LicenseActivity']
OFFICE = ['application/msword', 'application/vnd.openxmlformats-officedocument.wordprocessingml.document',
          'application/vnd.ms-excel', 'application/vnd.openxmlformats-officedocument.spreadsheetml.sheet',
          'application/vnd.ms-powerpoint', 'application/vnd.openxmlformats-officedocument.presentationml.presentation',
          'message/rfc822']
PERMS = ['INTERNET', 'ACCESS_NETWORK_STATE', 'ACCESS_WIFI_STATE', 'NFC', 'ACCESS_COARSE_LOCATION', 'ACCESS_FINE_LOCATION',
         'BLUETOOTH_CONNECT', 'BLUETOOTH_SCAN', 'NEARBY_WIFI_DEVICES', 'GET_ACCOUNTS', 'READ_CONTACTS',
         'READ_EXTERNAL_STORAGE', 'WRITE_EXTERNAL_STORAGE']


def share_filter(mimes, view=True):
    out = []
    for action in ('SEND', 'SEND_MULTIPLE') + (('VIEW',) if view else ()):
        out.append('            <intent-filter>\n                <action android:name="android.intent.action.%s" />\n'
                   '                <category android:name="android.intent.category.DEFAULT" />\n' % action)
        out += ['                <data android:mimeType="%s" />\n' % m for m in mimes]
        out.append('            </intent-filter>\n')
    return ''.join(out)


def plugin_filter(host):
    return ('            <intent-filter>\n                <action android:name="android.intent.action.VIEW" />\n'
            '                <category android:name="android.intent.category.DEFAULT" />\n'
            '                <category android:name="android.intent.category.BROWSABLE" />\n'
            '                <data android:scheme="ipsplugin" android:host="%s" />\n            </intent-filter>\n' % host)


FILTERS = {
    'v2.ui.top.SplashActivity': '            <intent-filter>\n                <action android:name="android.intent.action.MAIN" />\n'
                                '                <category android:name="android.intent.category.LAUNCHER" />\n            </intent-filter>\n',
    'v2.ui.print.ImageIntentActivity': share_filter(['image/*']),
    'v2.ui.print.PdfIntentActivity': share_filter(['application/pdf']),
    'v2.ui.print.OfficeIntentActivity': share_filter(OFFICE),
    'v2.ui.print.PluginPrintIntentActivity': plugin_filter('print'),
    'v2.ui.scan.PluginScanIntentActivity': plugin_filter('scan'),
}


def main():
    out = subprocess.run(['python3', os.path.join(TOOLS, 'res_activities.py')], capture_output=True, text=True).stdout
    acts = [l.strip() for l in out.splitlines() if l.strip() and not l.startswith('#')]
    acts = [a for a in acts if '$' not in a]
    # base classes: extended by another activity and never started by name (X.class)
    started = set()
    supers = set()
    import re
    for d, _, fs in os.walk('/work/main/src/main/java'):
        for f in fs:
            if f.endswith(('.java', '.kt')):
                t = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
                started |= set(re.findall(r'\b(\w+)(?:\.class|::class)', t))
                supers |= set(re.findall(r'class\s+\w+(?:<[^>]*>)?\s+extends\s+(\w+)', t))
    acts = [a for a in acts if not (a.split('.')[-1] in supers and a.split('.')[-1] not in started)
            and a.split('.')[-1] not in BASES]
    acts = sorted(set(acts + EXTRA))
    body = []
    for a in acts:
        name = a[len(PKG):] if a.startswith(PKG + '.') else a
        f = FILTERS.get(name.lstrip('.'))
        if f:
            body.append('        <activity android:name="%s" android:exported="true">\n%s        </activity>\n' % (name, f))
        else:
            body.append('        <activity android:name="%s" />\n' % name)
    text = '''<?xml version="1.0" encoding="utf-8"?>
<manifest xmlns:android="http://schemas.android.com/apk/res/android"
    package="%s">
    <uses-sdk android:minSdkVersion="21" android:targetSdkVersion="34" />
%s
    <application
        android:name="com.obvovan.mfc.brprint.TheApp"
        android:label="@string/app_name"
        android:theme="@style/AppTheme">
%s
        <provider
            android:name="android.support.v4.content.FileProvider"
            android:authorities="com.obvovan.mfc.brprint.fileProvider"
            android:exported="false"
            android:grantUriPermissions="true">
            <meta-data
                android:name="android.support.FILE_PROVIDER_PATHS"
                android:resource="@xml/file_paths" />
        </provider>
    </application>
</manifest>
''' % (PKG, ''.join('    <uses-permission android:name="android.permission.%s" />\n' % p for p in PERMS), ''.join(body))
    open('/work/main/src/main/AndroidManifest.xml', 'w').write(text)
    print('%d activities' % len(acts))


if __name__ == '__main__':
    main()
