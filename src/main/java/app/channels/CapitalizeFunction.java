/*
 * Upper-cases only the first character under Locale.ROOT and returns empty strings unchanged, e.g.
 * "pixel" becomes "Pixel".
 */
package app.channels;

import java.util.Locale;

/** 首字母大写(Locale.ROOT)。 */
public final class CapitalizeFunction implements f1.l_2 {
    @Override public Object i(Object v) {
        String s = (String) v;
        if (s.length() > 0) {
            s = String.valueOf(s.charAt(0)).toUpperCase(Locale.ROOT) + s.substring(1);
        }
        return s;
    }
}
