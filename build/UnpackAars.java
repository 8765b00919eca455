/*
 * Copies compiled classes out of AAR dependencies into the build output. main visits the three
 * scope folders in table order, opens each AAR as a zip and passes the stream of its inner
 * classes.jar to unpack. unpack writes every non-directory entry under the scope's output folder
 * and creates parent folders as needed.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Unpacks the classes.jar of each AAR that maven-dependency-plugin copied under TARGET/aar/SCOPE:
 * compile and runtime ones into TARGET/classes, test ones into TARGET/test-classes.
 * Usage: java UnpackAars.java TARGET
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path target = Paths.get(args[0]);
        String[][] scopes = {{"compile", "classes"}, {"runtime", "classes"}, {"test", "test-classes"}};
        for (String[] scope : scopes) {
            File[] aars = target.resolve("aar").resolve(scope[0]).toFile().listFiles();
            // listFiles gives null when the scope folder does not exist, so that scope is skipped.
            if (aars == null) continue;
            for (File aar : aars) {
                try (ZipFile zip = new ZipFile(aar)) {
                    ZipEntry jar = zip.getEntry("classes.jar");
                    if (jar == null) continue;
                    unpack(zip.getInputStream(jar), target.resolve(scope[1]));
                }
            }
        }
    }

    private static void unpack(InputStream in, Path dir) throws IOException {
        try (ZipInputStream classes = new ZipInputStream(in)) {
            for (ZipEntry e; (e = classes.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                // Later jars overwrite files with the same path, so runtime entries win over
                // compile ones in classes.
                Files.copy(classes, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
