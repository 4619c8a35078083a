/*
 * Static helpers for null-safe equality, null fallback, hashing several values and building
 * readable toString output. d cuts a class name down to its last segment, and e and f use it to
 * start a ToStringHelper. The helper collects name/value pairs in a singly linked list and joins
 * them in toString as Name{k=v, v}.
 */
package com.google.common.base;

import com.google.common.annotations.GwtCompatible;

import java.util.Arrays;

@GwtCompatible
public final class Objects {
    private Objects() {
    }

    public static boolean a(Object obj, Object obj2) {
        // True when both are the same reference, including both null; otherwise the first object's
        // equals decides, and a null first with a non-null second gives false.
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }

    public static <T> T b(T t, T t2) {
        // Returns t unless it is null; then t2 is returned, and checkNotNull throws
        // NullPointerException if t2 is null too.
        if (t == null) {
            Preconditions.checkNotNull(t2);
            t = t2;
        }
        return t;
    }

    public static int c(Object... objArr) {
        return Arrays.hashCode(objArr);
    }

    public static String d(Class<?> cls) {
        // Numeric segments after a dollar sign collapse to a bare dollar sign, then everything up
        // to the last '$' (36), or failing that the last '.' (46), is cut off: com.x.Outer$Inner
        // gives Inner, com.x.Foo gives Foo.
        String name = cls.getName().replaceAll("\\$[0-9]+", "\\$");
        int lastIndexOf = name.lastIndexOf(36);
        if (lastIndexOf == -1) {
            lastIndexOf = name.lastIndexOf(46);
        }
        return name.substring(lastIndexOf + 1);
    }

    public static ToStringHelper e(Class<?> cls) {
        return new ToStringHelper(d(cls));
    }

    public static ToStringHelper f(Object obj) {
        return new ToStringHelper(d(obj.getClass()));
    }

    public static final class ToStringHelper {
        public final String a;
        /**
         * When set, toString skips entries whose value is null; it starts false.
         */
        public boolean d = false;
        public ValueHolder b;
        /**
         * b is an empty sentinel head and c is the tail; both start at the same holder, and d
         * appends after the tail.
         */
        public ValueHolder c = (this.b = new ValueHolder());

        public static final class ValueHolder {
            public String a;
            public ValueHolder c;
            public Object b;

            private ValueHolder() {
            }
        }

        private ToStringHelper(String str) {
            Preconditions.checkNotNull(str);
            this.a = str;
        }

        public final ValueHolder d() {
            ValueHolder valueHolder = new ValueHolder();
            this.c.c = valueHolder;
            this.c = valueHolder;
            return valueHolder;
        }

        public final ToStringHelper e(Object obj) {
            d().b = obj;
            return this;
        }

        public final ToStringHelper f(String str, Object obj) {
            ValueHolder addHolder = d();
            addHolder.b = obj;
            Preconditions.checkNotNull(str);
            addHolder.a = str;
            return this;
        }

        public ToStringHelper g(Object obj) {
            return e(obj);
        }

        public ToStringHelper c(String str, Object obj) {
            return f(str, obj);
        }

        public ToStringHelper a(String str, int i) {
            return f(str, String.valueOf(i));
        }

        public ToStringHelper b(String str, long j) {
            return f(str, String.valueOf(j));
        }

        @Override
        public String toString() {
            boolean omitNulls = this.d;
            StringBuilder stringBuilder = new StringBuilder(32);
            stringBuilder.append(this.a);
            stringBuilder.append('{');
            // Starting at b.c skips the sentinel; names are optional, so f("x", 1) followed by
            // e(2) on helper Foo renders Foo{x=1, 2}.
            ValueHolder valueHolder = this.b.c;
            String str = "";
            while (valueHolder != null) {
                if (!omitNulls || valueHolder.b != null) {
                    stringBuilder.append(str);
                    str = ", ";
                    String name = valueHolder.a;
                    if (name != null) {
                        stringBuilder.append(name);
                        stringBuilder.append('=');
                    }
                    stringBuilder.append(valueHolder.b);
                }
                valueHolder = valueHolder.c;
            }
            stringBuilder.append('}');
            return stringBuilder.toString();
        }
    }
}
