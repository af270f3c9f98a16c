// Stand-in for the maker's repackaged okio, which no registry serves: each call is handed on to the real okio 1.x.
package com.ss.okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Okio {
    private Okio() {
    }

    public static BufferedSource buffer(Source source) {
        return new BufferedSource(okio.Okio.buffer(source.delegate));
    }

    public static BufferedSink buffer(Sink sink) {
        return new BufferedSink(okio.Okio.buffer(sink.delegate));
    }

    public static Source source(File file) throws FileNotFoundException {
        return new Source(okio.Okio.source(file));
    }

    public static Source source(InputStream in) {
        return new Source(okio.Okio.source(in));
    }

    public static Sink sink(File file) throws FileNotFoundException {
        return new Sink(okio.Okio.sink(file));
    }

    public static Sink sink(OutputStream out) {
        return new Sink(okio.Okio.sink(out));
    }
}
