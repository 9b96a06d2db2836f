package com.brivodex.shipin.http;

import com.squareup.okhttp.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class BaseDelegate {

    /**
     * Answer of one request, called on the main thread. The type argument of the subclass tells
     * what the body is turned into: String keeps the body, any other type is read from its JSON.
     */
    public static abstract class ResultCallback<T> {

        final Type mType;

        public ResultCallback() {
            Type superclass = getClass().getGenericSuperclass();
            // Only the direct superclass is read. An anonymous new
            // ResultCallback<UserInfoModel>(){} gives UserInfoModel. A class extending another
            // subclass without type arguments gives String.
            mType = superclass instanceof ParameterizedType
                    ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
        }

        public abstract void onError(Request request, Object tag, Exception e);

        public abstract void onResponse(T response, Object tag);
    }
}
