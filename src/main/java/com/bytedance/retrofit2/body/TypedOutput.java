package com.bytedance.retrofit2.body;

/**
 * Binary data with an associated mime type.
 */
public interface TypedOutput {

}
