/*
 * Abstract factory with a single method that builds work from a list of tags.
 */
package LR;

import java.util.List;

public abstract class WorkFactory {
    public abstract androidx.work.b createWork(List tags);
}
