/*
 * Runs a Volley request that can send form parameters and expects a JSON envelope with a code, a
 * message and one T object. parseNetworkResponse decodes the bytes with the header charset and has
 * Gson read them as Response<T> through a type built at runtime. Only code 200 succeeds, and
 * deliverResponse then hands the object to the listener. Other codes and a null parse give a
 * StatusError, while bad encoding or bad JSON give a ParseError.
 */
package com.soltetor.app.net.request;

import com.android.volley.AuthFailureError;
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
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
    private Gson mGson;
    private Class<T> mTClazz;
    private Response.Listener<T> mListener;
    private Map<String, String> mPostParamMap;

    public GsonRequest(Class<T> tclazz, int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // With no form parameters, getParams returns null, so Volley sends no form body.
        this(tclazz, method, url, null, listener, errorListener);
    }

    public GsonRequest(Class<T> tclazz, int method, String url, Map<String, String> postParamMap, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mGson = new Gson();
        mTClazz = tclazz;
        mListener = listener;
        mPostParamMap = postParamMap;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley reads this map to build the form body for POST or PUT requests; a null map means
        // no body.
        return mPostParamMap;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            com.soltetor.app.pojo.Response<T> responsePOJO = fromJsonObject(json, mTClazz);
            // The data is passed on as is, so a 200 envelope without data delivers null to the
            // listener.
            if(responsePOJO != null && responsePOJO.getCode() == 200){
                result = Response.success(responsePOJO.getData(), HttpHeaderParser.parseCacheHeaders(response));
            }else if(responsePOJO != null){
                result = Response.error(new StatusError(responsePOJO.getCode(), responsePOJO.getMessage()));
            }else{
                // Gson yielded null, so there is no code; 0 marks this case.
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
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    // 以 Response<T> 的泛型类型解析 JSON
    public <T> com.soltetor.app.pojo.Response<T> fromJsonObject(String string, Class<T> cls) {
        // Unlike the array variant, the class goes straight in as the only type argument, e.g.
        // Response<User> for User.class.
        Type responseType = new ParameterizedTypeImpl(com.soltetor.app.pojo.Response.class, new Class[]{cls});
        return mGson.fromJson(string, responseType);
    }

    public class ParameterizedTypeImpl implements ParameterizedType {

        private final Class raw;
        private final Type[] args;

        public ParameterizedTypeImpl(Class raw, Type[] args) {
            this.raw = raw;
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
            return null;
        }
    }
}
