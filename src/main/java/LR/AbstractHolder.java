/*
 * Declares an empty abstract holder base nested inside an abstract outer class.
 */
package LR;

public abstract class AbstractHolder {
    public abstract static class HolderBase {

    }
}
