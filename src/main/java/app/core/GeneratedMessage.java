/*
 * Base for generated messages: subclasses answer dynamicMethod by method number, register their
 * default instance in a shared per-class map, and describe their fields through MessageInfo.
 */
package app.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息基类（protobuf-lite 形式）
 */
public abstract class GeneratedMessage {
    /**
     * A ConcurrentHashMap shared by all message classes, so registrations from several threads
     * need no lock; a second registration for the same class replaces the first, and null keys or
     * values throw.
     */
    private static final Map<Class<?>, GeneratedMessage> defaultInstances = new ConcurrentHashMap<>();

    /**
     * 按方法号返回消息的信息、新实例、构建器或默认实例
     */
    protected abstract Object dynamicMethod(int methodToInvoke, Object arg0, Object arg1);

    protected static <E> ProtobufList<E> emptyProtobufList() {
        return new ProtobufList<>();
    }

    protected static void registerDefaultInstance(Class<?> clazz, GeneratedMessage defaultInstance) {
        defaultInstances.put(clazz, defaultInstance);
    }

    protected static Object newMessageInfo(GeneratedMessage defaultInstance, String info, Object[] objects) {
        return new MessageInfo(defaultInstance, info, objects);
    }

    /**
     * 消息的字段信息
     */
    static final class MessageInfo {
        final GeneratedMessage defaultInstance;
        final String info;
        final Object[] objects;

        MessageInfo(GeneratedMessage defaultInstance, String info, Object[] objects) {
            this.defaultInstance = defaultInstance;
            this.info = info;
            this.objects = objects;
        }
    }
}
