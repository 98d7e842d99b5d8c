package com.bumptech.glide.g;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * A {@link com.bumptech.glide.load.Key} implementation that contains no data.
 */
public final class EmptySignature implements Key {

    /**
     * Single shared instance. It writes nothing to the digest, so it leaves any disk cache key
     * unchanged.
     */
    private static final EmptySignature INSTANCE = new EmptySignature();

    public static EmptySignature obtain() {
        return INSTANCE;
    }

    private EmptySignature() { }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
