// Stand-in for the maker's retrofit-like network library, which no registry serves: its call type under the short name that some services declare.
package com.bytedance.retrofit2;

public interface a_2<T> extends Call<T> {
}
