// Stand-in for the maker's repackaged okio, which no registry serves: each call is handed on to the real okio 1.x.
package com.ss.okio;

import java.io.IOException;

public final class BufferedSource extends Source {
    private final okio.BufferedSource source;

    BufferedSource(okio.BufferedSource source) {
        super(source);
        this.source = source;
    }

    public String readUtf8() throws IOException {
        return source.readUtf8();
    }

    public String readUtf8Line() throws IOException {
        return source.readUtf8Line();
    }

    public byte[] readByteArray() throws IOException {
        return source.readByteArray();
    }

    public boolean request(long byteCount) throws IOException {
        return source.request(byteCount);
    }

    public boolean exhausted() throws IOException {
        return source.exhausted();
    }
}
