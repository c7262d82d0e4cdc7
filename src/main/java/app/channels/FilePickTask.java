/*
 * Copies up to count content URIs into a new timestamped directory under the cache's pick folder,
 * after first deleting pick directories older than a day. Each URI gets a numbered subdirectory
 * holding a file named after the provider's display name. Each copied file becomes a map of path,
 * name, size, mime and temp=true. The list goes to callback on the UI thread through a tag 0
 * TaskRunner. A URI whose query or copy throws an Exception is left out without any report.
 */
package app.channels;

import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import dev.pocket.pocket_app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public final class FilePickTask implements Runnable {
  public final ArrayList uris;
  public final int count;
  public final o0.k_2 callback;
  public final MainActivity activity;

  public FilePickTask(MainActivity activity, ArrayList uris, int count, o0.k_2 callback) {
    this.activity = activity;
    this.uris = uris;
    this.count = count;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // The millisecond timestamp keeps this run's files apart from files left by earlier runs.
    File dir = new File(activity.getCacheDir(), "pick/" + System.currentTimeMillis());
    dir.mkdirs();

    // Housekeeping: drop pick dirs older than a day so the cache doesn't grow unbounded.
    File base = new File(activity.getCacheDir(), "pick");
    long now = System.currentTimeMillis();
    // listFiles returns null when base is missing or cannot be listed, hence the check.
    File[] old = base.listFiles();
    if (old != null) {
      for (int i = 0; i < old.length; i++) {
        // The directory created above has a fresh timestamp, so it is never swept here.
        if (old[i].lastModified() < now - DateUtils.DAY_IN_MILLIS) {
          // Deletes every file the walk reaches from the expired directory.
          d1.f_2 walk = new d1.f_2(new d1.h_2(old[i]));
          boolean deleted = true;
          while (walk.hasNext()) {
            File file = (File) walk.next();
            // A file that no longer exists counts as deleted.
            deleted = (file.delete() || !file.exists()) && deleted;
          }
        }
      }
    }

    ArrayList result = new ArrayList();
    if (count < 0) {
      h.b_2.d("Requested element count ", count, " is less than zero.");
      return;
    }
    // i counts every URI taken, including failed ones. For example, with count 2 and URIs a, b, c
    // where a fails, only b is copied and c is never reached.
    int i = 0;
    for (Object uri : this.uris) {
      if (i >= count) break;
      Uri u = (Uri) uri;
      String name = "file";
      try {
        // The name stays "file" when there is no cursor, no row, no such column, or a null value.
        Cursor cursor = activity.getContentResolver().query(u, new String[]{"_display_name"}, null, null, null);
        if (cursor != null) {
          try {
            int col = cursor.getColumnIndex("_display_name");
            if (cursor.moveToFirst() && col >= 0) {
              String n = cursor.getString(col);
              if (n != null) name = n;
            }
          } catch (Throwable t) {
            a.a_2.h(cursor, t);
            throw t;
          }
          cursor.close();
        }
        // Per-index subdirectories keep two URIs with the same display name from overwriting each
        // other.
        File out = new File(dir, String.valueOf(i));
        out.mkdirs();
        File dest = new File(out, MainActivity.safeFileName(name, "file"));
        InputStream in = activity.getContentResolver().openInputStream(u);
        // A null stream adds nothing to the result, but the empty subdirectory remains.
        if (in != null) {
          try {
            FileOutputStream fos = new FileOutputStream(dest);
            try {
              a.a_2.l(in, fos);
            } catch (Throwable t) {
              a.a_2.h(fos, t);
              throw t;
            }
            fos.close();
          } catch (Throwable t) {
            a.a_2.h(in, t);
            throw t;
          }
          in.close();
          String mime = activity.getContentResolver().getType(u);
          // size is read from the written file after both streams are closed, so it reflects the
          // full copy.
          result.add(w0.n.b(new v0.b_2[]{new v0.b_2("path", dest.getAbsolutePath()), new v0.b_2("name", dest.getName()), new v0.b_2("size", dest.length()), new v0.b_2("mime", mime != null ? mime : ""), new v0.b_2("temp", Boolean.TRUE)}));
        }
      } catch (Exception ignored) {
      }
      i = i + 1;
    }

    // callback receives the list even when it is empty.
    activity.runOnUiThread(new TaskRunner(0, this.callback, result));
  }
}
