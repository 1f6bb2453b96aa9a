/*
 * Turns the AARs named in two path-list files under target into inputs a plain Maven build can
 * use. main does all the work in a fixed order: it extracts each AAR, merges its jar classes into
 * the output folders, rewrites the library resources, runs a single aapt package call, and writes
 * the test properties file. unzip must run before copyClasses, fixResources and manifestPackage,
 * because those read the extracted folder. If aapt exits non-zero, main throws before the
 * properties file is written.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run in generate-sources (PROJECT.md, Build): Maven puts no AAR on a class path, so this unzips each AAR
 * that dependency:build-classpath listed, copies its classes into target/classes (test-only AARs into
 * target/test-classes), makes the library resources readable by aapt 1, runs aapt for the app and every library
 * package, and writes Robolectric's test_config.properties.
 * Arguments: project folder, framework-res.apk.
 */
public class Aars {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        List<Path> mainAars = list(target.resolve("aars-main.txt"));
        // list returns an empty list when a path file is missing, so a build with no AARs still
        // runs aapt on the app's own resources.
        List<Path> testAars = new ArrayList<>(list(target.resolve("aars-test.txt")));
        // An AAR on both lists is treated as main only; e.g. main [a, b] and test [a, c] leave
        // test as [c], so a's classes go only to target/classes.
        testAars.removeAll(mainAars);

        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        List<String> resDirs = new ArrayList<>();
        // Insertion order is kept and repeated package names are dropped, so the colon-joined
        // --extra-packages value names each package once, in the order first seen.
        Set<String> extraPackages = new LinkedHashSet<>();
        for (Path aar : mainAars) {
            Path dir = unzip(aar, target.resolve("aar"));
            copyClasses(dir, classes);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // The rewritten copy goes to a res-aapt1 folder beside the extracted res, and that
                // copy is what aapt reads, as one more -S after the app's own res.
                resDirs.add(fixResources(res, dir.resolve("res-aapt1")).toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // Only an AAR whose R.txt exists and is non-empty gets an R class generated under its
            // own manifest package; an empty or absent R.txt adds no package.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                extraPackages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        for (Path aar : testAars) {
            // Test-only AARs contribute classes alone, with no resources or R classes.
            copyClasses(unzip(aar, target.resolve("aar")), testClasses);
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // -m writes R.java into package folders under -J, -f overwrites earlier outputs, and
        // --auto-add-overlay lets the library -S folders add resource names the app does not
        // define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-J", gen.toString(), "-F", apk.toString(), "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) {
            cmd.add("-S");
            cmd.add(r);
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        if (!extraPackages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", extraPackages));
        }
        // inheritIO sends aapt's output and errors straight into the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // The file sits in test-classes so it is on the test class path, and it points at the app
        // manifest, the resources.ap_ just built, and the package used for R.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.norsalix.schoolmanager\n");
    }

    /**
     * Reads one line of paths joined by the platform path separator; blank pieces are skipped,
     * e.g. "a.aar::b.aar\n" gives [a.aar, b.aar].
     */
    static List<Path> list(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(file)) {
            return out;
        }
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!s.isBlank()) {
                out.add(Paths.get(s));
            }
        }
        return out;
    }

    /**
     * Extracts into a folder named after the file minus ".aar", e.g. foo-1.0.aar goes to
     * target/aar/foo-1.0; reruns overwrite files, but files left from an earlier extraction stay.
     */
    static Path unzip(Path zip, Path into) throws IOException {
        String name = zip.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = into.resolve(name);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside the folder are skipped, as are
                // directory entries, since parents are created per file.
                if (!out.startsWith(dir) || e.isDirectory()) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Files.copy reads only the current entry from the ZipInputStream, then the loop
                // moves to the next one.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dir;
    }

    static void copyClasses(Path aarDir, Path into) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) {
            jars.add(aarDir.resolve("classes.jar"));
        }
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                ds.forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    String n = e.getName();
                    // Each jar's manifest and signature files are skipped, so one jar's signing
                    // data is not merged into the shared class folder.
                    if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) {
                        continue;
                    }
                    Path out = into.resolve(n).normalize();
                    if (!out.startsWith(into)) {
                        continue;
                    }
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Takes the first package="..." found by a regex over the raw text, not by XML parsing, and
     * throws when none is found.
     */
    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    /** The five rewrites aapt 1 needs in resources written for aapt2. */
    static Path fixResources(Path res, Path out) throws IOException {
        // Clears any earlier output; reverse order deletes each child before its parent folder, so
        // the folders are empty when deleted.
        if (Files.exists(out)) {
            try (var walk = Files.walk(out)) {
                walk.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        try (DirectoryStream<Path> folders = Files.newDirectoryStream(res)) {
            for (Path folder : folders) {
                // Folders with a version qualifier above 29 are left out, e.g. values-v31 is
                // skipped and values-v21 is kept; folders without one are kept.
                Matcher v = Pattern.compile("-v(\\d+)").matcher(folder.getFileName().toString());
                if (v.find() && Integer.parseInt(v.group(1)) > 29) {
                    continue;
                }
                Path to = out.resolve(folder.getFileName().toString());
                Files.createDirectories(to);
                boolean layout = folder.getFileName().toString().startsWith("layout");
                try (DirectoryStream<Path> files = Files.newDirectoryStream(folder)) {
                    for (Path f : files) {
                        if (!f.toString().endsWith(".xml")) {
                            // Non-XML files are copied unchanged; no REPLACE_EXISTING is needed
                            // because the output was cleared above.
                            Files.copy(f, to.resolve(f.getFileName().toString()));
                            continue;
                        }
                        String s = Files.readString(f, StandardCharsets.UTF_8);
                        // Turns <id name="x"/> into <item type="id" name="x"/>.
                        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        // Drops format from attr declarations of android: attributes, with format
                        // either after or before name.
                        s = s.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                                .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                        // A dimen whose value ends in % becomes a fraction item, e.g. <dimen
                        // name="w">50%</dimen> becomes <item type="dimen" name="w"
                        // format="fraction">50%</item>.
                        s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                                "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
                        if (layout) {
                            // In layout folders, @id/ references become @+id/, so each id is
                            // declared where it is used.
                            s = s.replace("\"@id/", "\"@+id/");
                        }
                        Files.writeString(to.resolve(f.getFileName().toString()), s, StandardCharsets.UTF_8);
                    }
                }
            }
        }
        return out;
    }
}
