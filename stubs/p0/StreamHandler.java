// Stand-in for the Flutter engine's stream handler (EventChannel.StreamHandler).
package p0;

public interface StreamHandler {
    void onListen(Object arguments, f_2 sink);

    void onCancel(Object arguments);
}
