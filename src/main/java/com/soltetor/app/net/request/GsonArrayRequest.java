/*
 * Runs a Volley request whose JSON body is an envelope with a code, a message and a list of T.
 * parseNetworkResponse decodes the bytes, builds the type Response<List<T>> at runtime and lets
 * Gson fill it; only code 200 succeeds, and deliverResponse then passes the list to the listener.
 */
package com.soltetor.app.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soltetor.app.net.StatusError;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class GsonArrayRequest<T> extends Request<List<T>> {
    private Gson mGson;
    /**
     * Kept because erasure hides T at runtime, and Gson needs it to build each list element.
     */
    private Class<T> mTClazz;
    private Response.Listener<List<T>> mListener;

    public GsonArrayRequest(Class<T> tclazz, int method, String url, Response.Listener<List<T>> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mGson = new Gson();
        mTClazz = tclazz;
        mListener = listener;
    }

    @Override
    protected Response<List<T>> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            com.soltetor.app.pojo.Response<List<T>> responsePOJO = fromJsonArray(json, mTClazz);
            // Example: code 200 succeeds with the data list and with cache entries parsed from the
            // headers, while code 404 with message "x" fails with StatusError(404, "x").
            if(responsePOJO != null && responsePOJO.getCode() == 200){
                result = Response.success(responsePOJO.getData(), HttpHeaderParser.parseCacheHeaders(response));
            }else if(responsePOJO != null){
                result = Response.error(new StatusError(responsePOJO.getCode(), responsePOJO.getMessage()));
            }else{
                // Gson returned null, so there is no code to report; 0 marks this case.
                result = Response.error(new StatusError(0, "parse error"));
            }

        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(List<T> response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    // 以 Response<List<T>> 的泛型类型解析 JSON
    public <T> com.soltetor.app.pojo.Response<List<T>> fromJsonArray(String string, Class<T> cls) {
        // Nests List<cls> inside Response so Gson sees the whole generic type, e.g.
        // Response<List<Item>> for Item.class.
        Type listType = new ParameterizedTypeImpl(List.class, new Class[]{cls});
        Type responseType = new ParameterizedTypeImpl(com.soltetor.app.pojo.Response.class, new Type[]{listType});
        return mGson.fromJson(string, responseType);
    }

    public class ParameterizedTypeImpl implements ParameterizedType {

        private final Class raw;
        private final Type[] args;

        public ParameterizedTypeImpl(Class raw, Type[] args) {
            this.raw = raw;
            // Null arguments become an empty array so getActualTypeArguments never returns null.
            this.args = args != null ? args : new Type[0];
        }

        @Override
        public Type[] getActualTypeArguments() {
            return args;
        }

        @Override
        public Type getRawType() {
            return raw;
        }

        @Override
        public Type getOwnerType() {
            // A null owner means the types are treated as top-level.
            return null;
        }
    }
}
