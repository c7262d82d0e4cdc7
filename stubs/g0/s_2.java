// Stand-in for the Flutter view (FlutterView): a plain View, as the engine draws nothing here.
package g0;

import android.content.Context;
import android.view.View;

public class s_2 extends View {
    public s_2(Context context) {
        super(context);
    }
}
