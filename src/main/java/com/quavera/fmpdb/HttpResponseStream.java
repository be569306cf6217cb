/*
 * Wraps an HttpURLConnection as an InputStream. Every method except close first goes through
 * openStream, so whichever of them runs first fetches the response stream, and later calls reuse
 * it. Once close has run, connection is null, and any further read, skip or similar call throws a
 * bare IOException from openStream.
 */
package com.quavera.fmpdb;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Input stream over the response of an HTTP connection.
 * <p>
 * The connection's input stream is opened on first use; closing this
 * stream also disconnects the connection.
 */

public class HttpResponseStream extends InputStream {
    /**
     * Set by the constructor and nulled by close.
     */
    private HttpURLConnection connection = null;
    private InputStream stream = null;
    /**
     * Guards the one-time assignment of stream in openStream.
     */
    private Object lock = new Object();

    /**
     * Closes the stream before disconnecting, and skips each step already done, so a second close
     * does nothing.
     */
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
        }

        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    public synchronized void reset() throws IOException {
        if (stream == null) {
            this.openStream();
        }
        stream.reset();
    }

    public HttpResponseStream(HttpURLConnection connection) {
        this.connection = connection;
    }

    public int read(byte[] b, int off, int len) throws IOException {

        if (stream == null) {
            this.openStream();
        }
        return stream.read(b, off, len);
    }

    public int read(byte[] b) throws IOException {
        if (stream == null) {
            this.openStream();
        }
        return stream.read(b);
    }

    public int read() throws IOException {
        if (stream == null) {
            this.openStream();
        }
        return stream.read();
    }

    public int available() throws IOException {
        if (stream == null) {
            this.openStream();
        }
        return stream.available();
    }

    /**
     * mark cannot throw IOException, so a failure to open is swallowed and no mark is set.
     */
    public synchronized void mark(int readLimit) {
        try {
            if (stream == null) {
                this.openStream();
            }
            stream.mark(readLimit);
        } catch (IOException e) {
        }
    }

    /**
     * Reports false when the stream cannot be opened.
     */
    public boolean markSupported() {
        try {
            if (stream == null) {
                this.openStream();
            }
            return stream.markSupported();
        } catch (IOException e) {
        }
        return false;
    }

    public long skip(long n) throws IOException {
        if (stream == null) {
            this.openStream();
        }
        return stream.skip(n);
    }

    /**
     * Checks stream again inside the lock so that two threads arriving together do not both call
     * getInputStream; the outer null checks in callers only skip the lock.
     */
    private final void openStream() throws IOException {
        if (connection == null) {
            throw new IOException();
        }
        synchronized (lock) {
            if (stream == null) {
                stream = connection.getInputStream();
            }
        }
    }
}
