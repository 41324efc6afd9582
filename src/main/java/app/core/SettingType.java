package app.core;

/**
 * 设置的类型
 *
 * @see Settings
 */
public final class SettingType {
}
