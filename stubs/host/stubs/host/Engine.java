/*
 * Host side of the game engine stand-in (stubs/native/engine.c): not part of the app. The start
 * command and the tests hand game commands to the engine and read back what it received.
 */
package stubs.host;

public final class Engine {

    private Engine() {
    }

    /** Queues a game command (`id@args`) for nativeGetMessage; `state <n>` sets the next input state. */
    public static native void queue(String line);

    /** Everything the engine received so far, one line each (`script <name> <data>`, `result <s>`, ...). */
    public static native String received();
}
