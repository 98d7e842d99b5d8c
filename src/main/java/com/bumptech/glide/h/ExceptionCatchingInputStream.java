package com.bumptech.glide.h;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

import com.bumptech.glide.util.Util;

/**
 * Wraps a stream so that read and skip failures are stored instead of thrown. Callers must check
 * getException() after reading.
 */
public class ExceptionCatchingInputStream extends InputStream {
    private static final Queue<ExceptionCatchingInputStream> POOL = Util.createQueue(0);
    private InputStream inputStream;
    private IOException exception;

    /**
     * Instances come from a pool shared across threads. Only the poll is locked; a new instance is
     * built outside the lock.
     */
    public static ExceptionCatchingInputStream obtain(InputStream toWrap) {
        ExceptionCatchingInputStream result;
        synchronized (POOL) {
            result = POOL.poll();
        }
        if (result == null) {
            result = new ExceptionCatchingInputStream();
        }
        result.setInputStream(toWrap);
        return result;
    }

    ExceptionCatchingInputStream() {
    }

    void setInputStream(InputStream toWrap) {
        this.inputStream = toWrap;
    }

    public int available() throws IOException {
        return this.inputStream.available();
    }

    public void close() throws IOException {
        this.inputStream.close();
    }

    public void mark(int readlimit) {
        this.inputStream.mark(readlimit);
    }

    public boolean markSupported() {
        return this.inputStream.markSupported();
    }

    public int read(byte[] buffer) throws IOException {
        int read;
        try {
            read = this.inputStream.read(buffer);
        } catch (IOException e) {
            // The reader sees an IOException as end of stream (-1), and the cause is kept for
            // getException().
            this.exception = e;
            read = -1;
        }
        return read;
    }

    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int read;
        try {
            read = this.inputStream.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            this.exception = e;
            read = -1;
        }
        return read;
    }

    public synchronized void reset() throws IOException {
        this.inputStream.reset();
    }

    public long skip(long byteCount) throws IOException {
        long read;
        try {
            read = this.inputStream.skip(byteCount);
        } catch (IOException e) {
            this.exception = e;
            // A failed skip reports 0 bytes skipped.
            read = 0;
        }
        return read;
    }

    public int read() throws IOException {
        int read;
        try {
            read = this.inputStream.read();
        } catch (IOException e) {
            this.exception = e;
            read = -1;
        }
        return read;
    }

    public IOException getException() {
        return this.exception;
    }

    /**
     * Clears the wrapped stream and the stored error before pooling. The instance must not be used
     * after this call.
     */
    public void release() {
        this.exception = null;
        this.inputStream = null;
        synchronized (POOL) {
            POOL.offer(this);
        }
    }
}
