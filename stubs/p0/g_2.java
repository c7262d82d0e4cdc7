// Stand-in for the Flutter engine's event channel (EventChannel): its messenger, name and codec.
package p0;

public final class g_2 {
    public final BinaryMessenger a;
    public final String b;
    public final MethodCodec c = new MethodCodec();

    public g_2(BinaryMessenger messenger, String name) {
        this.a = messenger;
        this.b = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        // A null handler is kept here, whereas EventChannel unregisters on null.
        a.streams.put(b, new a0.i_2(this, handler));
    }
}
