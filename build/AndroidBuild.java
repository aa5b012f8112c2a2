// Build helper, run by the pom before compiling: unpacks the AARs onto the class paths, merges the
// libraries' manifest entries into the app's manifest, links all resources with Debian's aapt
// (generating R for the app and each library), writes the test config that Robolectric reads, and
// makes the stand-in server's key and trust store with keytool.
// Usage: java build/AndroidBuild.java <project dir> <framework-res.apk>

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AndroidBuild {
    /**
     * Namespace URI of android: attributes; getAttributeNS needs it, with the namespace-aware
     * parser in parse, to read android:name.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final String TOOLS = "http://schemas.android.com/tools";
    /**
     * Subject alternative names for the stub certificate, as comma-separated dns: entries in
     * keytool's -ext SAN syntax, so one key pair serves every listed host.
     */
    static final String HOSTS = "dns:media.example,dns:api.company.example,dns:ads.service.example,dns:calendar-ads.example";

    /**
     * args[0] is the project directory and args[1] the framework resource APK passed to aapt with
     * -I; a failing external tool throws, so the steps after it are skipped.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        // Each list holds AAR paths separated by the platform path separator; a missing file means
        // no AARs.
        List<String> mainAars = readList(target.resolve("aars-main.txt"));
        List<String> testAars = readList(target.resolve("aars-test.txt"));
        // An AAR on both lists counts as main only, so its classes go to classes and its manifest
        // and resources are merged.
        testAars.removeAll(mainAars);

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        List<Path> manifests = new ArrayList<>();
        List<String> all = new ArrayList<>(mainAars);
        all.addAll(testAars);
        // Within one output directory, a later AAR's class file overwrites an earlier one with the
        // same path.
        for (String aar : all) {
            boolean test = testAars.contains(aar);
            // Example: /repo/x/foo-1.2.aar unpacks to target/aar/foo-1.2.
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar").resolve(name);
            // The marker is created only after unpacking, resource fixing and class extraction all
            // succeed, so an interrupted run unpacks that AAR again next time, overwriting the
            // leftovers.
            Path marker = dir.resolve(".unpacked");
            if (!Files.exists(marker)) {
                unzip(Files.newInputStream(Paths.get(aar)), dir);
                fixResources(dir.resolve("res"));
                Path out = target.resolve(test ? "test-classes" : "classes");
                List<Path> jars = new ArrayList<>();
                // classes.jar may be absent, hence the exists check below; jars under libs are
                // extracted into the same output.
                jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                        libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                for (Path jar : jars) {
                    if (Files.exists(jar)) unzipClasses(jar, out);
                }
                Files.createFile(marker);
            }
            // Test-only AARs supply classes alone: no manifest entries, resources or R class.
            if (test) continue;
            Path manifest = dir.resolve("AndroidManifest.xml");
            manifests.add(manifest);
            Path res = dir.resolve("res");
            // Only a non-empty res directory is linked; its library's package goes to
            // --extra-packages so aapt also writes an R class in that package.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                resDirs.add(res.toString());
                packages.add(parse(manifest).getDocumentElement().getAttribute("package"));
            }
        }

        Path mergedManifest = target.resolve("AndroidManifest.xml");
        // Returns the app's package attribute, used below as the config's custom package.
        String appPackage = mergeManifests(base.resolve("src/main/AndroidManifest.xml"), manifests, mergedManifest);
        Path resourcesApk = target.resolve("resources.ap_");
        Path assets = base.resolve("src/main/assets");
        Path res = base.resolve("src/main/res");
        // aapt runs when resources.ap_ is missing or when any file under the app's res or assets,
        // or the app manifest, is newer than it.
        if (newer(res, resourcesApk) || newer(assets, resourcesApk) || newer(base.resolve("src/main/AndroidManifest.xml"), resourcesApk)) {
            // -f overwrites outputs, -m writes R.java under package directories inside -J,
            // --auto-add-overlay accepts resources found only in a library's res, -A adds the
            // assets and -F names the resource package written.
            List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "-M", mergedManifest.toString(), "-I", args[1], "-A", assets.toString(),
                    "-J", target.resolve("generated-sources/r").toString(), "-F", resourcesApk.toString(),
                    "-S", res.toString()));
            for (String dir : resDirs) {
                aapt.add("-S");
                aapt.add(dir);
            }
            aapt.add("--extra-packages");
            // Packages are joined with colons, e.g. a.b:c.d; with no library resources this is an
            // empty argument.
            aapt.add(String.join(":", packages));
            Files.createDirectories(target.resolve("generated-sources/r"));
            run(aapt);
            // The R ids are constants inlined into the classes built from them: those are built anew.
            deleteClasses(base.resolve("src/main/java"), target.resolve("classes"));
            // Test and start sources both compile into test-classes, so both are cleared there.
            deleteClasses(base.resolve("src/test/java"), target.resolve("test-classes"));
            deleteClasses(base.resolve("src/start/java"), target.resolve("test-classes"));
        }

        // Written on every run, under test-classes so it sits on the test class path; the four
        // keys give the merged manifest, the assets directory, the resource APK and the app
        // package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + mergedManifest + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_resource_apk=" + resourcesApk + "\n"
                + "android_custom_package=" + appPackage + "\n");

        Path stubs = target.resolve("stubs");
        // trust.p12 is the last of the three files written, so its presence means all three
        // keytool steps finished.
        if (!Files.exists(stubs.resolve("trust.p12"))) {
            Files.createDirectories(stubs);
            // Makes a 2048-bit RSA key pair with a self-signed certificate valid 3650 days,
            // subject CN=stub and the HOSTS names, in the PKCS12 store server.p12; store and key
            // share one password.
            run(List.of("keytool", "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=stub", "-ext", "SAN=" + HOSTS,
                    "-keystore", stubs.resolve("server.p12").toString(), "-storetype", "PKCS12",
                    "-storepass", "stubpass", "-keypass", "stubpass"));
            run(List.of("keytool", "-exportcert", "-alias", "stub", "-keystore", stubs.resolve("server.p12").toString(),
                    "-storepass", "stubpass", "-file", stubs.resolve("stub.cer").toString()));
            // Imports only the exported certificate, as a trusted entry in trust.p12; -noprompt
            // skips keytool's confirmation.
            run(List.of("keytool", "-importcert", "-noprompt", "-alias", "stub", "-file", stubs.resolve("stub.cer").toString(),
                    "-keystore", stubs.resolve("trust.p12").toString(), "-storetype", "PKCS12", "-storepass", "stubpass"));
        }
    }

    /**
     * Deletes the class files compiled from each source under sources: for a/B.java it removes
     * classes/a/B.class and every classes/a/B$<anything>.class, such as B$1.class, so the compiler
     * rebuilds them; returns at once when either directory is missing.
     */
    static void deleteClasses(Path sources, Path classes) throws IOException {
        if (!Files.isDirectory(sources) || !Files.isDirectory(classes)) return;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(sources)) {
            files = walk.filter(p -> p.toString().endsWith(".java")).toList();
        }
        for (Path source : files) {
            String name = source.getFileName().toString().replace(".java", "");
            // The source's directory relative to sources is its package directory under classes; a
            // package never compiled is skipped.
            Path dir = classes.resolve(sources.relativize(source.getParent()).toString());
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> compiled = Files.list(dir)) {
                // Pattern.quote makes the name literal; the optional $ group catches nested and
                // anonymous classes.
                for (Path file : compiled.filter(p -> p.getFileName().toString().matches(
                        java.util.regex.Pattern.quote(name) + "(\\$.*)?\\.class")).toList()) {
                    Files.delete(file);
                }
            }
        }
    }

    /**
     * Returns a mutable list, since main calls removeAll on it; a missing or blank file gives an
     * empty list, otherwise the trimmed text is split on the platform path separator.
     */
    static List<String> readList(Path file) throws IOException {

        String text = Files.exists(file) ? Files.readString(file).trim() : "";
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(java.io.File.pathSeparator)));
    }

    /**
     * True when output is missing, false when source is missing, otherwise true when any path
     * under source, source itself included, was modified after output; e.g. output at 1000 ms and
     * one file at 1500 ms gives true.
     */
    static boolean newer(Path source, Path output) throws IOException {
        if (!Files.exists(output)) return true;
        if (!Files.exists(source)) return false;
        long built = Files.getLastModifiedTime(output).toMillis();
        try (Stream<Path> files = Files.walk(source)) {
            return files.anyMatch(p -> {
                try {
                    return Files.getLastModifiedTime(p).toMillis() > built;
                } catch (IOException e) {
                    // A file whose time cannot be read counts as newer, so the rebuild happens
                    // rather than being skipped.
                    return true;
                }
            });
        }
    }

    /**
     * Extracts every entry of the stream under dir, replacing existing files; closing the
     * ZipInputStream also closes in.
     */
    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dir, e.g. ../x, are skipped.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Archives may list files without their directory entries, so parents are made
                    // for each file.
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Extracts a jar's files into out, skipping directories and META-INF so only classes and other
     * resources reach the class path; a file with the same path is replaced.
     */
    static void unzipClasses(Path jar, Path out) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path file = out.resolve(e.getName()).normalize();
                if (!file.startsWith(out)) continue;
                Files.createDirectories(file.getParent());
                Files.copy(zip, file, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites the library XML that Debian's aapt rejects into forms it reads. */
    static void fixResources(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(res)) {
            files = walk.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        for (Path file : files) {
            String xml = Files.readString(file, StandardCharsets.UTF_8);
            // Three rewrites: <id name="x"/> becomes <item type="id" name="x"/>, and an <attr
            // name="android:text" format="string"> loses its format attribute whichever of the two
            // attributes comes first.
            String fixed = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
            // Outside values directories, e.g. in layout, each "@id/x" reference becomes "@+id/x",
            // which declares the id where it is used.
            if (!file.getParent().getFileName().toString().startsWith("values")) {
                fixed = fixed.replace("\"@id/", "\"@+id/");
            }
            if (!fixed.equals(xml)) Files.writeString(file, fixed, StandardCharsets.UTF_8);
        }
    }

    /**
     * Namespace awareness is what lets getAttributeNS with ANDROID and TOOLS find android:name and
     * tools:node.
     */
    static Document parse(Path file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file.toFile());
    }

    /** Adds the libraries' permissions and components to the app's manifest; returns its package. */
    static String mergeManifests(Path appManifest, List<Path> libraries, Path out) throws Exception {
        // The app's own application children and root children seed the maps, so a library entry
        // with the same tag and android:name merges into the app's element instead of duplicating
        // it.
        Document doc = parse(appManifest);
        Element root = doc.getDocumentElement();
        String appPackage = root.getAttribute("package");
        Element application = (Element) root.getElementsByTagName("application").item(0);
        Map<String, Element> components = new LinkedHashMap<>();
        Map<String, Element> permissions = new LinkedHashMap<>();
        List<String> removed = new ArrayList<>();
        collect(application, components, removed);
        collect(root, permissions, removed);
        for (Path library : libraries) {
            Element libRoot = parse(library).getDocumentElement();
            for (Node n = libRoot.getFirstChild(); n != null; n = n.getNextSibling()) {
                // Only uses-permission elements directly under a library's root are taken from
                // outside application.
                if (n instanceof Element e && e.getTagName().equals("uses-permission")) {
                    merge(doc, root, permissions, removed, e);
                }
            }
            NodeList apps = libRoot.getElementsByTagName("application");
            if (apps.getLength() == 0) continue;
            for (Node n = apps.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element e) merge(doc, application, components, removed, e);
            }
        }
        // Removal is applied after all libraries are merged, so a tools:node="remove" from the app
        // or any library drops the entry whatever order they came in.
        for (Map<String, Element> map : List.of(components, permissions)) {
            for (Map.Entry<String, Element> entry : map.entrySet()) {
                if (removed.contains(entry.getKey())) entry.getValue().getParentNode().removeChild(entry.getValue());
            }
        }
        var transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        java.io.StringWriter text = new java.io.StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(text));
        Files.createDirectories(out.getParent());
        // Every ${applicationId} placeholder becomes the app package, e.g.
        // "${applicationId}.files" becomes "a.b.files" for package a.b.
        Files.writeString(out, text.toString().replace("${applicationId}", appPackage));
        return appPackage;
    }

    /**
     * Puts each direct child of parent with a non-empty android:name into the map by key, a later
     * duplicate replacing an earlier one, and records keys marked tools:node="remove".
     */
    static void collect(Element parent, Map<String, Element> into, List<String> removed) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && !e.getAttributeNS(ANDROID, "name").isEmpty()) {
                into.put(key(e), e);
                if ("remove".equals(e.getAttributeNS(TOOLS, "node"))) removed.add(key(e));
            }
        }
    }

    /**
     * E.g. "activity a.b.Main"; the tag keeps a permission and a component with the same name
     * apart.
     */
    static String key(Element e) {
        return e.getTagName() + " " + e.getAttributeNS(ANDROID, "name");
    }

    /** Imports one library element, or merges its children into the element of the same name. */
    static void merge(Document doc, Element parent, Map<String, Element> existing, List<String> removed, Element e) {
        // Unnamed elements such as intent-filter are skipped here; they still arrive inside a deep
        // copy when their named parent is new.
        if (e.getAttributeNS(ANDROID, "name").isEmpty()) return;
        // A library's remove mark is recorded, not imported; the matching element is removed
        // later.
        if ("remove".equals(e.getAttributeNS(TOOLS, "node"))) {
            removed.add(key(e));
            return;
        }
        Element known = existing.get(key(e));
        if (known == null) {
            // importNode copies the element and its whole subtree into the app document, which
            // appendChild requires; recording the copy lets a later library merge into it.
            Element copy = (Element) doc.importNode(e, true);
            parent.appendChild(copy);
            existing.put(key(e), copy);
            return;
        }
        // The element already exists: its attributes stay as they are, and the library's named
        // children are merged one level down, e.g. meta-data inside a provider that two libraries
        // declare.
        Map<String, Element> children = new LinkedHashMap<>();
        collect(known, children, removed);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element child) merge(doc, known, children, removed, child);
        }
        for (Map.Entry<String, Element> entry : children.entrySet()) {
            if (removed.contains(entry.getKey()) && entry.getValue().getParentNode() != null) {
                entry.getValue().getParentNode().removeChild(entry.getValue());
            }
        }
    }

    /**
     * Runs a tool with its output on this process's console and waits; a non-zero exit throws with
     * the whole command line.
     */
    static void run(List<String> command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command));
    }
}
