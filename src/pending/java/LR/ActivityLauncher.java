/*
 * Abstract launcher; submit(input) calls submitWith with a null callback.
 */
package LR;

public abstract class ActivityLauncher {
    public abstract void reset();

    public abstract void submitWith(Object input, Callback callback);

    public void submit(Object input) {
        submitWith(input, null);
    }
}
