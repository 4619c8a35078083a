package LR;

public abstract class MainDispatcher extends BaseDispatcher {

    public abstract MainDispatcher getImmediate();

    /**
     * Returns the name of this dispatcher if it is the main dispatcher or its immediate
     * variant, otherwise null.
     */
    public final String describeMain() {
        MainDispatcher main = DispatcherProvider.getMain();
        if (this == main) {
            return "Dispatchers.Main";
        } else {
            MainDispatcher immediate;
            // getImmediate may throw UnsupportedOperationException; that counts as having no
            // immediate variant, so the method then returns null.
            try {
                immediate = main.getImmediate();
            } catch (UnsupportedOperationException ignored) {
                immediate = null;
            }
            return this == immediate ? "Dispatchers.Main.immediate" : null;
        }
    }

}
