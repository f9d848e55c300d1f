// Rewrites an old support-library jar to AndroidX names (what the Android build's "jetifier" does),
// for libraries whose classes still name android.support.*. Run by tools/android-res.sh:
//   java -cp asm.jar:asm-commons.jar tools/Jetify.java in.jar out.jar
import java.io.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class Jetify {
    /**
     * Prefixes are tried in order and the first match wins; only RecyclerView and names beginning
     * with it leave the v7 package, so other v7 classes keep their old names.
     */
    static final String[][] MAP = {
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // For example, android/support/v4/view/ViewCompat becomes
                // androidx/core/view/ViewCompat: the prefix is swapped and the rest is kept.
                for (String[] m : MAP) if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            // Every entry is copied in order under its own name; only the bytes of .class entries
            // change.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // With flags 0, ASM recomputes no frames or stack sizes, so it needs no
                    // referenced class to be loadable.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                // A fresh entry carries only the name, because the old entry's sizes would not fit
                // the rewritten bytes.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
