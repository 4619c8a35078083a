/*
 * Holds two view identifier constants as static int fields.
 */
package LR;

public abstract class ViewIdRes {
    public static final int report_drawn = 2131297143;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131297491;
}
