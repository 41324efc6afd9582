/*
 * Encodes a value through JSONObject.wrap and returns its JSON text, or null when wrap returns
 * null.
 */
package app.core;

import org.json.JSONObject;

/**
 * 消息编解码：以JSON文本编码消息
 */
public class MessageCodec<T> {
    public static final MessageCodec<Object> INSTANCE = new MessageCodec<>();

    public String encodeMessage(T message) {
        Object json = JSONObject.wrap(message);
        return json == null ? null : json.toString();
    }
}
