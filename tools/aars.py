#!/usr/bin/env python3
"""Unpacks the AARs Maven copied: classes into one class tree, resources for Debian's aapt (v1).

usage: aars.py <dir of .aar files> <class tree> <resource dir>
Each AAR's res/, assets/, R.txt and package name go to <resource dir>/<aar name>/. The res copies
are rewritten where aapt v1 rejects aapt2-only syntax or an attribute the API 29 framework lacks.
"""
import os, re, shutil, sys, zipfile, io

FRAMEWORK_API = 29


def macros_of(res):
    found = {}
    for root, _, files in os.walk(res):
        for f in files:
            if f.endswith(".xml") and "values" in os.path.basename(root):
                text = open(os.path.join(root, f), encoding="utf-8").read()
                for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    found[name] = value
    return found


def rewrite(path, text, macros):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    for _ in range(3):
        text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
    if "android:lStar" in text:
        text = text.replace("android:lStar", "app:lStar")
        if "xmlns:app=" not in text:
            text = text.replace("xmlns:android=", 'xmlns:app="http://schemas.android.com/apk/res-auto" xmlns:android=', 1)
    if os.path.basename(os.path.dirname(path)).startswith("layout"):
        text = re.sub(r'"@id/', '"@+id/', text)
    return text


def unpack(aar, classes, out):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(out, name)
    shutil.rmtree(dest, ignore_errors=True)
    os.makedirs(dest)
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(z.read(entry))) as jar:
                    for member in jar.namelist():
                        if not member.endswith("/") and not member.startswith("META-INF/MANIFEST"):
                            jar.extract(member, classes)
            elif entry.startswith(("res/", "assets/")) or entry in ("R.txt", "AndroidManifest.xml"):
                parts = entry.split("/")
                level = re.search(r"-v(\d+)$", parts[1]) if len(parts) > 2 and parts[0] == "res" else None
                if level and int(level.group(1)) > FRAMEWORK_API:
                    continue
                if not entry.endswith("/"):
                    z.extract(entry, dest)
    res = os.path.join(dest, "res")
    if os.path.isdir(res):
        macros = macros_of(res)
        for root, _, files in os.walk(res):
            for f in files:
                if f.endswith(".xml"):
                    p = os.path.join(root, f)
                    text = open(p, encoding="utf-8").read()
                    new = rewrite(p, text, macros)
                    if new != text:
                        open(p, "w", encoding="utf-8").write(new)
    manifest = os.path.join(dest, "AndroidManifest.xml")
    package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
    open(os.path.join(dest, "package"), "w").write(package)


def main(aars, classes, out):
    os.makedirs(classes, exist_ok=True)
    for f in sorted(os.listdir(aars)):
        if f.endswith(".aar"):
            unpack(os.path.join(aars, f), classes, out)


if __name__ == "__main__":
    main(*sys.argv[1:4])
