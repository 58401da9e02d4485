/*
 * A Retrofit converter factory that turns a response body whose declared length is zero into null
 * and passes every other body to the converter registered after it.
 */
package com.renbetec.baselib.network.converter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class NullOnEmptyConverterFactory extends Converter.Factory {
    public static NullOnEmptyConverterFactory create() {
        return new NullOnEmptyConverterFactory();
    }

    private NullOnEmptyConverterFactory() {
    }

    // Yields null for an empty body instead of handing it to the next converter
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Looks up the next factory after this one for the same type. This factory must therefore
        // be added before the one that parses, as ServiceFactory does with Gson.
        final Converter<ResponseBody, Object> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                // contentLength() is -1 when the length is unknown, for example with chunked
                // bodies. Such bodies reach the delegate even when they turn out empty.
                return body.contentLength() == 0 ? null : delegate.convert(body);
            }
        };
    }
}
