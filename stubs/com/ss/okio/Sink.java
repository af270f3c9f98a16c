// Stand-in for the maker's repackaged okio, which no registry serves: each call is handed on to the real okio 1.x.
package com.ss.okio;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public class Sink implements Closeable, Flushable {
    final okio.Sink delegate;

    Sink(okio.Sink delegate) {
        this.delegate = delegate;
    }

    @Override
    public void flush() throws IOException {
        delegate.flush();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }
}
