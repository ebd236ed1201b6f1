/*
 * An immutable event with public final fields; toString prints type and value but leaves out
 * started.
 */
package ava.ringtone.nation.Item;

/**
 * A download event: type 0 next file started, 1 progress (value is the percent), 2 all downloads finished.
 */
public class MessageEvent {
    public final boolean started;
    public final int type;
    public final String value;

    public MessageEvent(boolean started, int type, String value) {
        this.started = started;
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return "MessageEvent{type=" + type + ", value=" + value + "}";
    }
}
