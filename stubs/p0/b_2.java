// Stand-in for the Flutter engine's message reply (BasicMessageChannel.Reply).
package p0;

public interface b_2 {
    void n(Object reply);
}
