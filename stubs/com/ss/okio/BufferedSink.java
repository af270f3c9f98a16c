// Stand-in for the maker's repackaged okio, which no registry serves: each call is handed on to the real okio 1.x.
package com.ss.okio;

import java.io.IOException;

public final class BufferedSink extends Sink {
    private final okio.BufferedSink sink;

    BufferedSink(okio.BufferedSink sink) {
        super(sink);
        this.sink = sink;
    }

    public BufferedSink writeUtf8(String string) throws IOException {
        sink.writeUtf8(string);
        return this;
    }

    public BufferedSink write(byte[] source) throws IOException {
        sink.write(source);
        return this;
    }

    public BufferedSink emit() throws IOException {
        sink.emit();
        return this;
    }
}
