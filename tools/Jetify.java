/*
 * Copies each entry of args[1] into args[2], running .class entries through an ASM remapper whose
 * table is first parsed out of the config in args[0]; other entries are copied unchanged.
 */
import java.io.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Rewrites the android.support types of an AAR's classes.jar to their androidx names, using the
 * type map ("types" of default.generated.config) of jetifier-core.
 * Usage: java -cp asm.jar:asm-commons.jar Jetify.java jetifier-core.jar in.jar out.jar
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        String config;
        try (ZipFile z = new ZipFile(args[0])) {
            config = new String(z.getInputStream(z.getEntry("default.generated.config")).readAllBytes(), "UTF-8");
        }
        int start = config.indexOf("\"types\": {");
        // The slice stops at the first closing brace, so the types object must hold no nested
        // braces, and the regex needs exactly one space after each colon.
        String types = config.substring(start, config.indexOf('}', start));
        Map<String, String> map = new HashMap<>();
        Matcher m = Pattern.compile("\"([^\"]+)\": \"([^\"]+)\"").matcher(types);
        while (m.find()) map.put(m.group(1), m.group(2));
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // The map names outer classes only: X$Inner follows X.
                int i = name.indexOf('$');
                String outer = map.get(i < 0 ? name : name.substring(0, i));
                // A name with no entry, and none for its outer part, is returned as is; with a/X
                // mapped to b/Y, a/X$In becomes b/Y$In.
                return outer == null ? name : i < 0 ? outer : outer + name.substring(i);
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[1]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[2]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flags 0 keep the frames and max sizes as read, which a pure rename leaves
                    // valid, so no other classes have to be loaded.
                    ClassWriter w = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(w, remapper), 0);
                    data = w.toByteArray();
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
