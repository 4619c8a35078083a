/*
 * Declares a callback that receives a rectangle as four float edges.
 */
package LR;

public interface BoundsSetter {
    void setBounds(float left, float top, float right, float bottom);
}
