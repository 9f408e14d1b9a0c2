#!/usr/bin/env python3
"""Build step (run by Maven in generate-sources): puts the AARs' classes on the class path,
links the app's and the libraries' resources with Debian's aapt into R classes and
target/resources.ap_, and tells Robolectric where the manifest and resources are."""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
AARS = os.path.join(TARGET, 'aars')
UNPACKED = os.path.join(TARGET, 'aar-unpacked')
CLASSES = os.path.join(TARGET, 'classes')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGES = ['com.melverix.wifimousefree']


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(UNPACKED, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as j:
                    for member in j.namelist():
                        if member.endswith('.class'):
                            j.extract(member, CLASSES)
    return name, out


def package_of(out):
    rtxt = os.path.join(out, 'R.txt')
    if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
        return None
    with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


ATTR = re.compile(r'<attr\b([^>]*?)(/>|>(.*?)</attr>)', re.S)
NAME = re.compile(r'name="([^"]+)"')


def defined_attrs(res):
    names = set()
    for values in glob.glob(os.path.join(res, 'values*', '*.xml')):
        with open(values, encoding='utf-8') as f:
            for m in ATTR.finditer(f.read()):
                if 'format=' in m.group(1) or m.group(3):
                    names.add(NAME.search(m.group(1)).group(1))
    return names


def without_duplicates(res, taken, out):
    """Copies a support-library res folder, leaving to androidx/material the attrs they define."""
    shutil.copytree(res, out)
    for values in glob.glob(os.path.join(out, 'values*', '*.xml')):
        with open(values, encoding='utf-8') as f:
            text = f.read()
        parts, depth, pos = [], 0, 0
        for m in re.finditer(r'<declare-styleable[^>]*>|</declare-styleable>|' + ATTR.pattern, text, re.S):
            parts.append(text[pos:m.start()])
            token = m.group(0)
            if token.startswith('<declare-styleable'):
                depth += 1
            elif token.startswith('</declare-styleable'):
                depth -= 1
            elif NAME.search(m.group(1)).group(1) in taken and ('format=' in m.group(1) or m.group(3)):
                token = '<attr name="%s"/>' % NAME.search(m.group(1)).group(1) if depth else ''
            parts.append(token)
            pos = m.end()
        parts.append(text[pos:])
        with open(values, 'w', encoding='utf-8') as f:
            f.write(''.join(parts))


def main():
    os.makedirs(CLASSES, exist_ok=True)
    support, androidx, design, packages = [], [], [], []
    for aar in sorted(glob.glob(os.path.join(AARS, '*.aar'))):
        name, out = unpack(aar)
        pkg = package_of(out)
        if pkg:
            packages.append(pkg)
        res = os.path.join(out, 'res')
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        if name.startswith('com.android.support.design'):
            design.append(res)
        elif name.startswith('com.android.support'):
            support.append(res)
        else:
            androidx.append(res)
    taken = set()
    for res in androidx:
        taken |= defined_attrs(res)
    fixed_root = os.path.join(TARGET, 'res-fixed')
    shutil.rmtree(fixed_root, ignore_errors=True)
    fixed = []
    for res in support + design:
        out = os.path.join(fixed_root, os.path.basename(os.path.dirname(res)))
        without_duplicates(res, taken, out)
        fixed.append(out)
    order = [os.path.join(ROOT, 'src', 'main', 'res')] + fixed[:len(support)] + androidx + fixed[len(support):]
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK,
           '--extra-packages', ':'.join(APP_PACKAGES + sorted(set(packages))),
           '-J', gen, '-F', os.path.join(TARGET, 'resources.ap_')]
    for res in order:
        cmd += ['-S', res]
    subprocess.run(cmd, check=True)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\n'
                % (MANIFEST, os.path.join(TARGET, 'resources.ap_')))


if __name__ == '__main__':
    sys.exit(main())
