package com.bumptech.glide.h;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Prevents reading more bytes than the most recent {@link #mark(int)} call marked as
 * available from the wrapped {@link java.io.InputStream}.
 */
public class MarkEnforcingInputStream extends FilterInputStream {
    /**
     * Integer.MIN_VALUE means no mark is active and reads are not limited.
     */
    private int markLimit = Integer.MIN_VALUE;

    public MarkEnforcingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public void mark(int readLimit) {
        super.mark(readLimit);
        markLimit = readLimit;
    }

    @Override
    public int read() throws IOException {
        int result;
        // Once the marked budget is spent, reads report end of stream.
        if (-1 == getAllowedByteCount(1)) {
            result = -1;
        } else {
            result = super.read();
            updateMarkLimit(1);
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int result = -1;
        int nextBytesToRead = (int) getAllowedByteCount(byteCount);
        if (nextBytesToRead != -1) {
            result = super.read(buffer, byteOffset, nextBytesToRead);
            // updateMarkLimit ignores a -1 result, so the budget only drops by the bytes actually
            // read.
            updateMarkLimit(result);
        }
        return result;
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        // After reset the limit is lifted until the next mark.
        markLimit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        byteCount = getAllowedByteCount(byteCount);
        long result;
        if (byteCount == -1) {
            result = 0;
        } else {
            result = super.skip(byteCount);
            updateMarkLimit(result);
        }
        return result;
    }

    @Override
    public int available() throws IOException {
        int result;
        if (markLimit == Integer.MIN_VALUE) {
            result = super.available();
        } else {
            result = Math.min(markLimit, super.available());
        }
        return result;
    }

    /**
     * Example: after mark(10), a request for 16 bytes is cut to 10. Once the limit reaches 0, this
     * returns -1.
     */
    private long getAllowedByteCount(long desiredByteCount) {
        long resultByteCount;
        if (markLimit == 0) {
            resultByteCount = -1;
        } else if (markLimit == Integer.MIN_VALUE || desiredByteCount <= markLimit) {
            resultByteCount = desiredByteCount;
        } else {
            resultByteCount = markLimit;
        }
        return resultByteCount;
    }

    private void updateMarkLimit(long bytesRead) {
        if (markLimit != Integer.MIN_VALUE && bytesRead != -1) {
            markLimit -= bytesRead;
        }
    }
}
