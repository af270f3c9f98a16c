// Stand-in for the maker's retrofit-like network library, which no registry serves: its client under the short name that some callers use.
package com.bytedance.retrofit2;

public class c extends Retrofit {
    public c(String baseUrl, Object options, Converter.Factory converterFactory) {
        super(baseUrl, options, converterFactory);
    }
}
