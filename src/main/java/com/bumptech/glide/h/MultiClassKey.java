package com.bumptech.glide.h;

import com.bumptech.glide.util.Util;

/**
 * A hashable class that uses up to two/three other classes to determine if it is
 * equal to another instance.
 */
public class MultiClassKey {
    /**
     * The fields can be changed through set() so that one instance can be reused as a lookup key.
     * It must not change while stored in a map.
     */
    private Class<?> first;
    private Class<?> second;
    private Class<?> third;

    public MultiClassKey() {
    }

    public MultiClassKey(Class<?> first, Class<?> second) {
        set(first, second);
    }

    public MultiClassKey(Class<?> first, Class<?> second, Class<?> third) {
        set(first, second, third);
    }

    public void set(Class<?> first, Class<?> second) {
        set(first, second, null);
    }

    public void set(Class<?> first, Class<?> second, Class<?> third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public String toString() {
        return "MultiClassKey{" + "first=" + first + ", second=" + second + '}';
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                result = false;
            } else {
                MultiClassKey that = (MultiClassKey) o;

                // first and second must be non-null; only third may be null.
                if (!first.equals(that.first)) {
                    result = false;
                } else if (!second.equals(that.second)) {
                    result = false;
                } else if (!Util.bothNullOrEqual(third, that.third)) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // For classes hashing to a, b and c this gives 31*(31*a + b) + c, with c taken as 0 when
        // third is null.
        int result = 31 * (31 * first.hashCode() + second.hashCode());
        return result + (third != null ? third.hashCode() : 0);
    }
}
