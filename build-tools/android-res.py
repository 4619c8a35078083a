#!/usr/bin/env python3
"""Build step (run by Maven in generate-sources): brings the AAR libraries onto the classpath and
makes the R classes and the resources file with Debian's aapt.

- unzips each .aar in target/aar-files, and its classes.jar and libs/*.jar into target/classes;
- copies each library's res/ with the patches aapt 10 needs (BUILD-NOTES.md);
- runs aapt over src/main/res and the library res: R.java for the app and for each library
  package into target/generated-sources/r, and target/resources.ap_ for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(root, "target")
aar_dir = os.path.join(target, "aar-files")
classes = os.path.join(target, "classes")
work = os.path.join(target, "aar")
r_out = os.path.join(target, "generated-sources", "r")
framework = "/usr/share/android-framework-res/framework-res.apk"

shutil.rmtree(work, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
os.makedirs(work)
res_dirs, packages, ids = [], [], set()
id_ref = re.compile(r'@\+id/([A-Za-z0-9_.]+)')


def collect_ids(folder):
    for base, _, files in os.walk(folder):
        for f in files:
            if f.endswith(".xml"):
                with open(os.path.join(base, f), encoding="utf-8", errors="replace") as x:
                    ids.update(id_ref.findall(x.read()))


def extract_jar(data):
    with zipfile.ZipFile(data) as jar:
        for entry in jar.namelist():
            if (entry.endswith(".class") and not entry.startswith("META-INF/")) or entry.endswith(".kotlin_module"):
                jar.extract(entry, classes)


for name in sorted(os.listdir(aar_dir) if os.path.isdir(aar_dir) else []):
    if not name.endswith(".aar"):
        continue
    out = os.path.join(work, name[:-4])
    with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
        aar.extractall(out)
    libs = os.path.join(out, "libs")
    jars = ["classes.jar"] + (["libs/" + j for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
                              if os.path.isdir(libs) else [])
    for jar in jars:
        if os.path.exists(os.path.join(out, jar)):
            extract_jar(os.path.join(out, jar))
    res = os.path.join(out, "res")
    if not os.path.isdir(res) or not any(os.scandir(res)):
        continue
    for base, _, files in os.walk(res):
        for f in files:
            path = os.path.join(base, f)
            if not f.endswith(".xml"):
                continue
            with open(path, encoding="utf-8") as x:
                text = x.read()
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            fixed = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', fixed)
            fixed = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', fixed)
            if fixed != text:
                with open(path, "w", encoding="utf-8") as x:
                    x.write(fixed)
    collect_ids(res)
    with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as m:
        packages.append(re.search(r'package="([^"]+)"', m.read()).group(1))
    res_dirs.append(res)

app_res = os.path.join(root, "src", "main", "res")
collect_ids(app_res)
gen = os.path.join(work, "generated-ids", "res", "values")
os.makedirs(gen)
with open(os.path.join(gen, "ids.xml"), "w", encoding="utf-8") as x:
    x.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")

shutil.rmtree(r_out, ignore_errors=True)
os.makedirs(r_out)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(root, "src", "main", "AndroidManifest.xml"),
       "-S", app_res]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-S", os.path.dirname(gen)]
assets = os.path.join(root, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-I", framework, "-J", r_out, "-F", os.path.join(target, "resources.ap_")]
extra = sorted(set(p for p in packages if p != "com.welrolix.LifeReminders"))
if extra:
    cmd += ["--extra-packages", ":".join(extra)]
subprocess.run(cmd, check=True)
