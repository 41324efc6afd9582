package app.core;

import java.util.ArrayList;

/**
 * 消息中的重复字段
 */
public final class ProtobufList<E> extends ArrayList<E> {
}
