/*
 * Holds the shared state of a view attribute (order, rank, pattern, kind, extras) and the
 * conversion helpers that subclasses use when applying values. Subclasses supply tag collection,
 * inflation, application and duplication, and copyFrom carries the shared fields into a duplicate.
 */
package LR;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.HashSet;

public abstract class ViewAttribute
{
    /**
     * Sentinel that order and rank start with until they are assigned.
     */
    public static int UNSET = -1;

    public int order = UNSET;
    public int rank = UNSET;
    public String pattern = null;
    public int kind;
    public HashMap extras;

    public void setRank(int original_index)
    {
        this.rank = original_index;
    }

    /**
     * Both pattern and key must be non-null, or this returns false.
     */
    public boolean matchesPattern(String key)
    {
        if(pattern == null || key == null)
            return false;
        // String.matches needs the whole key to match, so "a.*" matches "abc" but "b" does not.
        return key.matches(pattern);
    }

    public abstract void collectTags(HashSet tags);
    public abstract void inflateAttributes(Context c, AttributeSet attrs);
    public abstract void apply(HashMap map);
    public abstract ViewAttribute duplicate();

    public ViewAttribute copyFrom(ViewAttribute other) {
        this.rank = other.rank;
        this.order = other.order;
        this.pattern = other.pattern;
        this.kind = other.kind;
        // Only the reference is copied, so the copy and the source share one extras map.
        this.extras = other.extras;
        return this;
    }

    public boolean toBoolean(Object v)
    {
        // Other types go through toString, and parseBoolean is true only for "true" in any case. A
        // null value throws NullPointerException.
        return v instanceof Boolean ? (boolean)v : Boolean.parseBoolean(v.toString());
    }

    public float toFloat(Object v)
    {
        return v instanceof Float ? (float)v : Float.parseFloat(v.toString());
    }

    public int toInt(Object v)
    {
        // A Long 7 becomes "7" and then 7, but a Double 3.0 becomes "3.0" and throws
        // NumberFormatException.
        return v instanceof Integer ? (int)v : Integer.parseInt(v.toString());
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public ViewAttribute withOrder(int order) {
        this.order = order;
        return this;
    }

    public void fillExtras(HashMap extras) {}
}
