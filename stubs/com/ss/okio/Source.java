// Stand-in for the maker's repackaged okio, which no registry serves: each call is handed on to the real okio 1.x.
package com.ss.okio;

import java.io.Closeable;
import java.io.IOException;

public class Source implements Closeable {
    final okio.Source delegate;

    Source(okio.Source delegate) {
        this.delegate = delegate;
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }
}
