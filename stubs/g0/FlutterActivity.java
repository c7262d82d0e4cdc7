// Stand-in for the Flutter engine's activity base (FlutterActivity): it makes the messenger and
// hands it to the app when the engine is set up, as configureFlutterEngine does.
package g0;

import android.app.Activity;
import android.os.Bundle;

import p0.BinaryMessenger;

public class FlutterActivity extends Activity {
    private final BinaryMessenger messenger = new BinaryMessenger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The messenger itself is passed here, whereas FlutterActivity passes a FlutterEngine.
        configureFlutterEngine(messenger);
    }

    public void configureFlutterEngine(BinaryMessenger messenger) {
    }

    public BinaryMessenger getMessenger() {
        return messenger;
    }
}
