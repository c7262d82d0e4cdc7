// Stand-in for Kotlin's file tree walk, bottom-up: children come before their directory.
package d1;

import java.io.File;
import java.util.List;

public final class h_2 {
    public final File root;

    public h_2(File root) {
        this.root = root;
    }

    void collect(File file, List<File> out) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) collect(child, out);
        }
        if (file.exists()) out.add(file);
    }
}
