/*
 * A callback with a start hook and a result that carries three strings.
 */
package ava.ringtone.nation.Listener;

public interface ResultListener {
    void onStart();

    void onResult(String result, String response, String msg);
}
