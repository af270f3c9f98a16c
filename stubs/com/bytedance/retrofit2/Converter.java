// Stand-in for the maker's retrofit-like network library, which no registry serves: turns a response body into an object.
package com.bytedance.retrofit2;

import java.io.IOException;
import java.lang.reflect.Type;

public interface Converter<F, T> {
    T convert(F value) throws IOException;

    abstract class Factory {
        /** A converter from the body text to the given type, or null if this factory has none. */
        public Converter<String, ?> responseBodyConverter(Type type) {
            return null;
        }
    }
}
