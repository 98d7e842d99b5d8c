package com.bumptech.glide.g;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 * An implementation of {@link Key} that delegates it's implementation of
 * {@link #updateDiskCacheKey(MessageDigest)} to the provided object's
 * {@link #toString()} method.
 */
public final class ObjectKey implements Key {

    private final Object object;

    public ObjectKey(Object object) {
        // A null object is rejected here, so later calls never need a null check.
        this.object = Preconditions.checkNotNull(object);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The disk key comes from toString(), while equals and hashCode use the object itself.
        // Both must agree for memory and disk lookups to match.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public String toString() {
        return "ObjectKey{" + "object=" + object + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }
}
