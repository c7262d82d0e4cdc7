// Stand-in for the iterator of Kotlin's file tree walk (see h_2).
package d1;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class f_2 implements Iterator<File> {
    private final Iterator<File> files;

    public f_2(h_2 walk) {
        // The whole tree is collected at construction, whereas Kotlin walks lazily.
        List<File> out = new ArrayList<>();
        walk.collect(walk.root, out);
        files = out.iterator();
    }

    @Override public boolean hasNext() {
        return files.hasNext();
    }

    @Override public File next() {
        return files.next();
    }
}
