/*
 * Holds two fixed integer identifiers, named as style attributes, as constants.
 */
package LR;

public abstract class AttrIds {
    public static final int drawerLayoutStyle = 2130969040;
    public static final int elevation = 2130969051;
}
