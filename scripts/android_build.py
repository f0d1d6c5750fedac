#!/usr/bin/env python3
"""Android step of the Maven build (run by exec-maven-plugin in generate-sources).

Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go into
target/classes, their res is linked with src/main/res by Debian's aapt into target/resources.ap_
(the apk Robolectric loads) and R.java for sutv.blueradar. Each library whose R.txt is not empty
also gets its own R, with only its own symbols and the linked values."""
import glob, os, re, shutil, subprocess, zipfile

TARGET = "target"
AARS, UNPACKED = TARGET + "/aars", TARGET + "/aar"
GEN = TARGET + "/generated-sources/r"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(aar):
    out = os.path.join(UNPACKED, os.path.basename(aar)[:-4])
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [out + "/classes.jar"] + glob.glob(out + "/libs/*.jar"):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(TARGET + "/classes", [n for n in z.namelist() if not n.startswith("META-INF")])
    return out


def make_aapt1_readable(res):
    """Rewrites the three bits of aapt2-only syntax that the libraries' res uses."""
    for path in glob.glob(res + "/*/*.xml"):
        with open(path, encoding="utf-8") as f:
            text = orig = f.read()
        if "/values" in path:
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr [^>]*name="android:[^>]*>',
                          lambda tag: re.sub(r'\s+format="[^"]*"', "", tag.group(0)), text)
        if "/layout" in path:
            text = text.replace('"@id/', '"@+id/')
        if text != orig:
            with open(path, "w", encoding="utf-8") as f:
                f.write(text)


def read_symbols(path):
    """R.txt lines ("int id title 0x7f0a0001"), keyed by type and name."""
    symbols = {}
    with open(path) as f:
        for line in f:
            kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
            symbols[(rtype, name)] = (kind, value)
    return symbols


def write_library_r(package, own, linked):
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted({t for t, _ in own}):
        lines.append("  public static final class %s {" % rtype)
        for (t, name) in sorted(own):
            if t == rtype and (t, name) in linked:
                kind, value = linked[(t, name)]
                lines.append("    public static final %s %s = %s;" % (kind, name, value))
        lines.append("  }")
    lines.append("}")
    path = os.path.join(GEN, package.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("\n".join(lines) + "\n")


def main():
    os.makedirs(TARGET + "/classes", exist_ok=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    libraries = [unpack(aar) for aar in sorted(glob.glob(AARS + "/*.aar"))]
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
               "-I", FRAMEWORK, "-S", "src/main/res"]
    for library in libraries:
        if os.path.isdir(library + "/res"):
            make_aapt1_readable(library + "/res")
            command += ["-S", library + "/res"]
    command += ["-J", GEN, "-F", TARGET + "/resources.ap_", "--output-text-symbols", TARGET]
    subprocess.run(command, check=True)
    linked = read_symbols(TARGET + "/R.txt")
    for library in libraries:
        r_txt = library + "/R.txt"
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            with open(library + "/AndroidManifest.xml") as f:
                package = re.search(r'package="([^"]+)"', f.read()).group(1)
            write_library_r(package, read_symbols(r_txt), linked)


if __name__ == "__main__":
    main()
