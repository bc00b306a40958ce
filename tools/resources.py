#!/usr/bin/env python3
"""Links the app's resources with the libraries' through Debian's aapt (v1), as Android's build would.

usage: resources.py <src/main> <dir of unpacked AARs> <target dir> <checked-in binding dir> [stubs dir]
Writes <target>/resources.ap_ (the resource APK Robolectric loads), <target>/generated-sources/r
(R for the app and one R per library package, and a view binding for each layout whose binding is
not checked in) and <target>/test-classes/com/android/tools/test_config.properties.
A stand-in library without an AAR declares the R fields its package uses in an R.txt beside its
classes in the stubs dir (the package is the folder).
"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP = "com.renrafen.vending"
ANDROID = "{http://schemas.android.com/apk/res/android}"


def copy_tree(src, dst):
    if os.path.isdir(src):
        shutil.copytree(src, dst, dirs_exist_ok=True)


def parse_r_java(path):
    text = open(path, encoding="utf-8").read()
    table = {}
    for cls in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", text, re.S):
        kind = table.setdefault(cls.group(1), {})
        for m in re.finditer(r"public static final int(\[\])? (\w+)\s*=\s*([^;]*);", cls.group(2), re.S):
            kind[m.group(2)] = " ".join(m.group(3).split())
    return table


def library_r(package, entries, merged):
    """An R for one library package: the fields its R.txt lists, with the merged values."""
    out = ["package %s;\n\npublic final class R {" % package]
    by_type = {}
    for kind, name, value in entries:
        by_type.setdefault(kind, []).append((name, value))
    for kind in sorted(by_type):
        fields, table = [], merged.get(kind, {})
        if kind == "styleable":
            arrays, current = [], None
            for name, value in by_type[kind]:
                if value.startswith("{"):
                    current = (name, [x.strip() for x in value.strip("{} ").split(",") if x.strip()], [])
                    arrays.append(current)
                elif current:
                    current[2].append((int(value), name[len(current[0]) + 1:]))
            for name, txt_ids, children in arrays:
                merged_ids = [x.strip() for x in table.get(name, "{}").strip("{} ").split(",") if x.strip()]
                slots = []
                for index, child in children:
                    field = "%s_%s" % (name, child)
                    if field in table and int(table[field]) < len(merged_ids):
                        slots.append((int(merged_ids[int(table[field])], 16), child))
                    elif child.startswith("android_") and index < len(txt_ids):
                        slots.append((int(txt_ids[index], 16), child))
                slots.sort()
                fields.append("    public static int[] %s = { %s };" % (
                    name, ", ".join("0x%08x" % i for i, _ in slots)))
                for i, (_, child) in enumerate(slots):
                    fields.append("    public static int %s_%s = %d;" % (name, child, i))
        else:
            for name, _ in by_type[kind]:
                if name in table:
                    fields.append("    public static int %s = %s;" % (name, table[name]))
        if fields:
            out.append("  public static final class %s {" % kind)
            out.extend(fields)
            out.append("  }")
    out.append("}")
    return "\n".join(out) + "\n"


def read_r_txt(path):
    entries = []
    for line in open(path, encoding="utf-8"):
        m = re.match(r"int(\[\])? (\w+) (\w+) (.*)", line.strip())
        if m:
            entries.append((m.group(2), m.group(3), m.group(4)))
    return entries


VIEW_PACKAGES = {"View": "android.view", "ViewStub": "android.view", "SurfaceView": "android.view",
                 "TextureView": "android.view", "WebView": "android.webkit"}


def camel(name, upper=False):
    parts = [p for p in re.split(r"[_\W]+", name) if p]
    text = "".join(p[:1].upper() + p[1:] for p in parts)
    return text if upper else name[:1] + text[1:]


def view_class(element):
    tag = element.tag
    if tag == "include":
        return camel(element.get("layout").split("/")[-1], True) + "Binding"
    if tag in ("fragment", "merge", "view"):
        return "android.view.View"
    if "." in tag:
        return tag
    return "%s.%s" % (VIEW_PACKAGES.get(tag, "android.widget"), tag)


def binding(layout, name):
    root = ET.parse(layout).getroot()
    cls = camel(name, True) + "Binding"
    root_type = view_class(root)
    views = []
    for element in root.iter():
        view_id = element.get(ANDROID + "id", "")
        if view_id.startswith(("@+id/", "@id/")):
            views.append((camel(view_id.split("/")[-1]), view_id.split("/")[-1], view_class(element),
                          element is root, element.tag == "include"))
    lines = ["package %s.databinding;\n" % APP,
             "/** View binding of R.layout.%s, generated by the build from the layout. */" % name,
             "public final class %s implements androidx.viewbinding.ViewBinding {" % cls,
             "  private final %s rootView;" % root_type]
    lines += ["  public final %s %s;" % (t, f) for f, _, t, _, _ in views]
    params = ", ".join(["%s rootView" % root_type] + ["%s %s" % (t, f) for f, _, t, _, _ in views])
    lines.append("  private %s(%s) {" % (cls, params))
    lines.append("    this.rootView = rootView;")
    lines += ["    this.%s = %s;" % (f, f) for f, _, _, _, _ in views]
    lines.append("  }")
    lines.append("  @Override public %s getRoot() { return rootView; }" % root_type)
    lines.append("  public static %s inflate(android.view.LayoutInflater inflater) {"
                 " return inflate(inflater, null, false); }" % cls)
    lines.append("  public static %s inflate(android.view.LayoutInflater inflater,"
                 " android.view.ViewGroup parent, boolean attachToParent) {" % cls)
    lines.append("    android.view.View root = inflater.inflate(%s.R.layout.%s, parent, false);" % (APP, name))
    lines.append("    if (attachToParent) { parent.addView(root); }")
    lines.append("    return bind(root);\n  }")
    lines.append("  public static %s bind(android.view.View rootView) {" % cls)
    if all(is_root for _, _, _, is_root, _ in views):
        casts = ", ".join("(%s) rootView" % t for t in [root_type] + [v[2] for v in views])
        lines.append("    return new %s(%s);\n  }\n}" % (cls, casts))
        return cls, "\n".join(lines) + "\n"
    lines.append("    int id;\n    missingId: {")
    for field, view_id, view_type, is_root, included in views:
        lines.append("      id = %s.R.id.%s;" % (APP, view_id))
        if is_root:
            lines.append("      %s %s = (%s) rootView;" % (view_type, field, view_type))
            continue
        found = "androidx.viewbinding.ViewBindings.findChildViewById(rootView, id)"
        if included:
            lines.append("      android.view.View %sView = %s;" % (field, found))
            lines.append("      if (%sView == null) { break missingId; }" % field)
            lines.append("      %s %s = %s.bind(%sView);" % (view_type, field, view_type, field))
        else:
            lines.append("      %s %s = %s;" % (view_type, field, found))
            lines.append("      if (%s == null) { break missingId; }" % field)
    lines.append("      return new %s(%s);" % (cls, ", ".join(["(%s) rootView" % root_type] + [v[0] for v in views])))
    lines.append("    }")
    lines.append("    String missingId = rootView.getResources().getResourceName(id);")
    lines.append('    throw new NullPointerException("Missing required view with ID: ".concat(missingId));')
    lines.append("  }\n}")
    return cls, "\n".join(lines) + "\n"


def main(src, aar_root, target, bindings_dir, stubs=None):
    work = os.path.join(target, "aapt")
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(work, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    res, assets, java = os.path.join(work, "res"), os.path.join(work, "assets"), os.path.join(work, "java")
    os.makedirs(res)
    os.makedirs(assets)
    os.makedirs(java)
    copy_tree(os.path.join(src, "res"), res)
    graphs = []
    navigation = os.path.join(res, "navigation")
    if os.path.isdir(navigation):
        os.makedirs(os.path.join(res, "xml"), exist_ok=True)
        for f in os.listdir(navigation):
            graphs.append(f[:-4])
            shutil.move(os.path.join(navigation, f), os.path.join(res, "xml", f))
        os.rmdir(navigation)
    copy_tree(os.path.join(src, "assets"), assets)
    libraries = sorted(d for d in os.listdir(aar_root) if os.path.isdir(os.path.join(aar_root, d)))
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(src, "AndroidManifest.xml"),
               "-I", FRAMEWORK, "-J", java, "-F", os.path.join(target, "resources.ap_"), "-S", res]
    for lib in libraries:
        lib_res = os.path.join(aar_root, lib, "res")
        if os.path.isdir(lib_res) and os.listdir(lib_res):
            command += ["-S", lib_res]
        copy_tree(os.path.join(aar_root, lib, "assets"), assets)
    command += ["-A", assets]
    subprocess.run(command, check=True)

    app_r = os.path.join(java, *APP.split("."), "R.java")
    merged = parse_r_java(app_r)
    text = open(app_r, encoding="utf-8").read()
    if graphs:
        aliases = "".join("        public static final int %s = xml.%s;\n" % (g, g) for g in graphs)
        text = text.rstrip().rstrip("}") + "    public static final class navigation {\n" + aliases + "    }\n}\n"
    out = os.path.join(gen, *APP.split("."))
    os.makedirs(out)
    open(os.path.join(out, "R.java"), "w", encoding="utf-8").write(text)

    packages = {}
    for lib in libraries:
        package = open(os.path.join(aar_root, lib, "package")).read().strip()
        r_txt = os.path.join(aar_root, lib, "R.txt")
        if package != APP and os.path.isfile(r_txt):
            entries, seen, skipping = packages.setdefault(package, []), set(), False
            seen.update((k, n) for k, n, _ in entries)
            for kind, name, value in read_r_txt(r_txt):
                if kind == "styleable" and value.startswith("{"):
                    skipping = (kind, name) in seen
                if (kind, name) not in seen and not (skipping and kind == "styleable"):
                    seen.add((kind, name))
                    entries.append((kind, name, value))
    for root, _, files in os.walk(stubs) if stubs else []:
        if "R.txt" in files:
            package = os.path.relpath(root, stubs).replace(os.sep, ".")
            packages.setdefault(package, []).extend(read_r_txt(os.path.join(root, "R.txt")))
    for package, entries in packages.items():
        if entries:
            folder = os.path.join(gen, *package.split("."))
            os.makedirs(folder, exist_ok=True)
            open(os.path.join(folder, "R.java"), "w", encoding="utf-8").write(library_r(package, entries, merged))

    checked_in = set(os.listdir(bindings_dir)) if os.path.isdir(bindings_dir) else set()
    layouts = os.path.join(src, "res", "layout")
    binding_out = os.path.join(out, "databinding")
    os.makedirs(binding_out)
    for f in sorted(os.listdir(layouts)) if os.path.isdir(layouts) else []:
        cls, code = binding(os.path.join(layouts, f), f[:-4])
        if cls + ".java" not in checked_in:
            open(os.path.join(binding_out, cls + ".java"), "w", encoding="utf-8").write(code)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.abspath(os.path.join(target, "resources.ap_")))
        f.write("android_merged_manifest=%s\n" % os.path.abspath(os.path.join(src, "AndroidManifest.xml")))
        f.write("android_custom_package=%s\n" % APP)


if __name__ == "__main__":
    main(*sys.argv[1:6])
