package com.jaltano.basecompose.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The callback for the server's replies {"ret":int,"msg":String,"content":...}. Use it as an
 * anonymous subclass, new BnHttpCallBack&lt;Entity&gt;() {...}: content is parsed with Gson into
 * that type argument.
 * <ul>
 * <li>A 2xx answer in that form gives onSuccess(content, ret, msg) whatever ret is; the callers
 * test ret. When content is missing, null, or does not fit the type (an error reply often carries
 * "" or []), the entity is null.</li>
 * <li>Any other answer gives onError(null, HTTP status, HTTP message): so an HTTP 200 with another
 * body gives code 200.</li>
 * <li>A network failure gives onError(null, 0, message).</li>
 * </ul>
 * With String as the type, content is given as text: a JSON string as its value, an object or
 * array as its JSON text. All callbacks run on the main thread.
 */
public abstract class BnHttpCallBack<T> extends BaseCallBack<T> {

    private static final String TAG = "BnHttpCallBack";

    private static final Gson GSON = new Gson();

    private final Type contentType;

    public BnHttpCallBack() {
        contentType = getContentType();
    }

    /**
     * The type argument given where the anonymous subclass is made; Object when there is none.
     */
    private Type getContentType() {
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type type = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (!(type instanceof TypeVariable)) {
                return type;
            }
        }
        return Object.class;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final int status = response.code();
        final String message = response.message();
        String body = "";
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            try {
                body = responseBody.string();
            } finally {
                responseBody.close();
            }
        }
        JsonObject reply = null;
        if (status >= 200 && status < 300) {
            reply = parseReply(body);
        }
        if (reply == null) {
            SmallLog.show(TAG, "reply is not the server's form , status : " + status + " , body : " + body);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onError(null, status, message);
                }
            });
            return;
        }

        final int ret = reply.get("ret").getAsInt();
        JsonElement msgElement = reply.get("msg");
        final String msg = msgElement == null || msgElement.isJsonNull() ? "" : getText(msgElement);
        T content = null;
        try {
            content = parseContent(reply.get("content"));
        } catch (Exception e) {
            SmallLog.show(TAG, "content does not fit " + contentType + " : " + e.getMessage());
        }
        final T entity = content;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onSuccess(entity, ret, msg);
            }
        });
    }

    /**
     * @return the reply as a JSON object when it is one with a numeric "ret", otherwise null
     */
    private JsonObject parseReply(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                JsonObject reply = element.getAsJsonObject();
                JsonElement ret = reply.get("ret");
                if (ret != null && ret.isJsonPrimitive()) {
                    ret.getAsInt();
                    return reply;
                }
            }
        } catch (Exception e) {
            // not JSON, or "ret" is not a number
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private T parseContent(JsonElement content) {
        if (content == null || content.isJsonNull()) {
            return null;
        }
        if (contentType == String.class) {
            return (T) getText(content);
        }
        return GSON.fromJson(content, contentType);
    }

    /**
     * A JSON string or other primitive as its value, an object or array as its JSON text.
     */
    private static String getText(JsonElement element) {
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
