package com.cs.inner.okio;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;

/**
 * A sink that keeps a buffer internally so that callers can do small writes without a performance
 * penalty.
 */
public interface BufferedSink extends Sink, WritableByteChannel {
    /** Returns this sink's internal buffer. */
    Buffer buffer();

    /**
     * Each write returns a BufferedSink, so writes can be chained.
     */
    BufferedSink write(ByteString byteString) throws IOException;

    BufferedSink write(byte[] source) throws IOException;

    BufferedSink write(byte[] source, int offset, int byteCount) throws IOException;

    /**
     * Reads source until it is exhausted and returns the number of bytes read, which is zero for
     * an empty source.
     */
    long writeAll(Source source) throws IOException;

    /**
     * Takes exactly byteCount bytes from source and throws EOFException if source runs out first.
     */
    BufferedSink write(Source source, long byteCount) throws IOException;

    BufferedSink writeUtf8(String string) throws IOException;

    BufferedSink writeUtf8(String string, int beginIndex, int endIndex) throws IOException;

    BufferedSink writeUtf8CodePoint(int codePoint) throws IOException;

    BufferedSink writeString(String string, Charset charset) throws IOException;

    BufferedSink writeString(String string, int beginIndex, int endIndex, Charset charset)
        throws IOException;

    /**
     * Writes only the low 8 bits of b.
     */
    BufferedSink writeByte(int b) throws IOException;

    /**
     * Writes the low 16 bits big-endian; the Le variant below writes them little-endian.
     */
    BufferedSink writeShort(int s) throws IOException;

    BufferedSink writeShortLe(int s) throws IOException;

    BufferedSink writeInt(int i) throws IOException;

    BufferedSink writeIntLe(int i) throws IOException;

    BufferedSink writeLong(long v) throws IOException;

    BufferedSink writeLongLe(long v) throws IOException;

    /**
     * Writes v as ASCII decimal text, e.g. -42 becomes the bytes '-', '4', '2'.
     */
    BufferedSink writeDecimalLong(long v) throws IOException;

    /**
     * Writes v in hex without leading zeros, treating it as unsigned, so -1 gives sixteen 'f'
     * digits.
     */
    BufferedSink writeHexadecimalUnsignedLong(long v) throws IOException;

    /**
     * Writes all buffered data to the underlying sink, if one exists. Then that sink is recursively
     * flushed which pushes data as far as possible towards its ultimate destination.
     */
    @Override
    void flush() throws IOException;

    /**
     * Writes complete segments to the underlying sink, if one exists. Like {@link #flush}, but
     * weaker: the underlying sink is not flushed.
     */
    BufferedSink emitCompleteSegments() throws IOException;

    /** Writes all buffered data to the underlying sink without flushing it. */
    BufferedSink emit() throws IOException;

    /** Returns an output stream that writes to this sink. */
    OutputStream outputStream();
}
