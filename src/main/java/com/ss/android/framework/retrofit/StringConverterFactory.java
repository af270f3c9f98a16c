/*
 * Retrofit converter factory that sends and receives plain strings. requestBodyConverter returns
 * the String-to-body converter for every parameter type, labeling each body as UTF-8 JSON.
 * responseBodyConverter returns the body-to-String reader only when the declared type is String,
 * and otherwise defers to the base factory, which returns null so Retrofit tries its other
 * converters.
 */
package com.ss.android.framework.retrofit;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class StringConverterFactory extends Converter.Factory {
	private class StringRequestBodyConverter implements
			retrofit2.Converter<String, RequestBody> {
		public StringRequestBodyConverter() {
		}

		@Override
		public RequestBody convert(String value) throws IOException {
			return this.toRequestBody(value);
		}

		public RequestBody toRequestBody(String value) throws IOException {
			// RequestBody.create with this charset encodes the string as UTF-8 bytes.
			return RequestBody.create(
					StringConverterFactory.JSON_MEDIA_TYPE, value);
		}
	}

	private class StringResponseBodyConverter implements Converter<ResponseBody, String> {
		public StringResponseBodyConverter() {
		}

		public String fromResponseBody(ResponseBody response) throws IOException {
			// OkHttp's string() reads the whole body into memory and closes it, so the body cannot
			// be read again.
			return response.string();
		}

		@Override
		public String convert(ResponseBody value) throws IOException {
			return this.fromResponseBody(value);
		}
	}

	private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

	@Override
	public retrofit2.Converter<ResponseBody, ?> responseBodyConverter(Type type,
			Annotation[] annotations, Retrofit retrofit) {
		Type stringType = new TypeToken<String>() {
		}.getType();
		// The identity check works because the TypeToken of a plain class yields String.class
		// itself.
		if (type == stringType) {
			return new StringResponseBodyConverter();
		}
		return super.responseBodyConverter(type, annotations, retrofit);
	}

	@Override
	public retrofit2.Converter<?, RequestBody> requestBodyConverter(
			Type type,
			Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
			Retrofit retrofit) {
		// Returned whatever the parameter type is, and its declared input type is String.
		return new StringRequestBodyConverter();
	}
}
