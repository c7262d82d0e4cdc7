// Stand-in for the Flutter engine's key-event response handler: told whether the Dart side
// handled the key event.
package g0;

public interface a0_2 {
    void a(boolean handled);
}
