/*
 * Prepares Android resources and library classes for a Maven build in the target directory given
 * as the only argument. main clears old output and unpacks each AAR named in dependencies.txt. It
 * copies each AAR's classes.jar contents into classes and adds its res folder as an extra aapt -S
 * source. rewriteValues then edits those folders in place, last to first, sharing one set of kept
 * attribute names, and a single aapt run links everything.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources (see pom.xml): unpacks every AAR dependency, puts
 * its classes into target/classes, and links the app's manifest, res and assets with the AARs'
 * res through Debian's aapt into target/android/resources.ap_, writing R for the app and for each
 * library package that reads its own R. Usage: java build/PrepareAndroid.java TARGET_DIR
 */
public class PrepareAndroid {
    /**
     * Passed with -I so the app's resources can refer to the platform's own resources without
     * packaging them.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Group 2 is an attribute name with no namespace colon, groups 1 and 3 the text around it in
     * the tag, and group 5 the body when the tag is not self-closing; DOTALL lets a body with enum
     * or flag children span lines.
     */
    static final Pattern ATTR = Pattern.compile(
            "<attr\\b([^>]*?)name=\"([^\":]+)\"([^>]*?)(/>|>(.*?)</attr>)", Pattern.DOTALL);
    static final Pattern ID = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]);
        Path classes = target.resolve("classes");
        Path aarDir = target.resolve("aar");
        Path rDir = target.resolve("generated-sources/r");
        Path out = target.resolve("android");
        // Cleared so unpacked folders or R sources from a dependency no longer listed cannot
        // linger; classes is created but never cleared.
        deleteTree(aarDir);
        deleteTree(rDir);
        Files.createDirectories(classes);
        Files.createDirectories(rDir);
        Files.createDirectories(out);

        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK,
                "-A", "src/main/assets", "-J", rDir.toString(), "-F", out.resolve("resources.ap_").toString(),
                "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();

        // The list is one line of paths joined by the platform path separator; trim drops a
        // trailing newline so the last entry still ends in .aar.
        String list = Files.readString(target.resolve("dependencies.txt")).trim();
        for (String file : list.split(File.pathSeparator)) {
            if (!file.endsWith(".aar")) continue;
            String name = Path.of(file).getFileName().toString().replace(".aar", "");
            Path dir = aarDir.resolve(name);
            unzip(Files.newInputStream(Path.of(file)), dir);
            Path jar = dir.resolve("classes.jar");
            if (Files.exists(jar)) unzip(Files.newInputStream(jar), classes);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                resDirs.add(res);
                command.add("-S");
                command.add(res.toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // An empty or absent R.txt means the library has no resource ids to read, so only
            // libraries with one get their own R through --extra-packages, each package once.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }
        // aapt reads the last -S first, so the last definition of an attribute is the one kept.
        Set<String> attrs = new HashSet<>();
        // Because attrs carries names across calls, a formatted attr survives only in the first
        // folder walked that defines it, which lines the kept copy up with aapt's choice.
        for (int i = resDirs.size() - 1; i >= 0; i--) rewriteValues(resDirs.get(i), attrs);
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            command.add(String.join(":", packages));
        }
        // inheritIO sends aapt's output to the build log; a non-zero exit fails the build and
        // prints the full command.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + command);
    }

    /** aapt1 rejects the id shorthand and a second definition of an attribute with another format. */
    static void rewriteValues(Path res, Set<String> attrs) throws IOException {
        List<Path> files;
        // Covers values and every qualified values-* folder; sorting makes the rewrite order
        // repeatable across runs.
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).sorted().toList();
        }
        // Names this folder defines are held back until all its files are done, so two files of
        // the same folder never strip each other's copy.
        Set<String> defined = new HashSet<>();
        for (Path f : files) {
            String xml = Files.readString(f, StandardCharsets.UTF_8);
            // For example <id name="x"/> becomes <item type="id" name="x"/>.
            xml = ID.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
            Matcher m = ATTR.matcher(xml);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                // A bare <attr name="x"/> is a reference and counts as no definition; a format
                // attribute on either side of name, or any non-blank body such as enum values,
                // makes it one.
                boolean hasFormat = (m.group(1) + m.group(3)).contains("format") || (m.group(5) != null && !m.group(5).isBlank());
                String replacement = m.group();
                if (hasFormat) {
                    // A top-level attr without format would define it again, so only a reference in a
                    // declare-styleable is kept.
                    boolean inStyleable = xml.lastIndexOf("<declare-styleable", m.start()) > xml.lastIndexOf("</declare-styleable", m.start());
                    // For example <attr name="tint" format="color"/> inside a declare-styleable
                    // becomes <attr name="tint"/> when tint is already in attrs, and is dropped
                    // when outside one.
                    if (attrs.contains(m.group(2))) replacement = inStyleable ? "<attr name=\"" + m.group(2) + "\"/>" : "";
                    else defined.add(m.group(2));
                }
                // quoteReplacement stops a $ or backslash in the XML from being read as a group
                // reference.
                m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
            m.appendTail(sb);
            // The file is overwritten in place inside the unpacked AAR, which main re-creates on
            // every run.
            Files.writeString(f, sb.toString(), StandardCharsets.UTF_8);
        }
        attrs.addAll(defined);
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                if (e.isDirectory() || e.getName().startsWith("META-INF")) continue;
                Path f = dir.resolve(e.getName()).normalize();
                // Parents are made here because directory entries are skipped above.
                Files.createDirectories(f.getParent());
                // Copying from the ZipInputStream reads only the current entry; REPLACE_EXISTING
                // lets a later jar's file of the same path overwrite an earlier one in classes.
                Files.copy(zip, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every child path before its parent, so each directory is empty
            // when deleted.
            for (Path f : s.sorted((a, b) -> b.compareTo(a)).toList()) Files.delete(f);
        }
    }
}
