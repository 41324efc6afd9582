/*
 * Message holding one optional Config and a repeated list of ConfigItem. Its default instance is
 * registered at class load, and dynamicMethod serves instances, builders and schema on request.
 */
package app.core;

import java.util.List;

/**
 * @see Config
 * @see ConfigItem
 */
public final class ConfigMessage extends GeneratedMessage implements BuilderInterface {
	static final ConfigMessage DEFAULT_INSTANCE = new ConfigMessage();
	private int bitField;
	private Config config;
	private ProtobufList items = GeneratedMessage.emptyProtobufList();

	static {
		GeneratedMessage.registerDefaultInstance(ConfigMessage.class, DEFAULT_INSTANCE);
	}

    private ConfigMessage() {
    }

    public final Config getConfig() {
		// An unset config reads as Config's default instance, so callers never get null here.
		return config == null?Config.getDefaultInstance():config;
	}

    @Override
    protected final Object dynamicMethod(int methodToInvoke, Object arg0, Object arg1) {
        // Codes map as follows: 1 gives byte 1, 3 gives schema info naming ConfigItem as the list
        // element class, 4 gives a new empty message, 5 gives a builder, and 6 gives the shared
        // default. Unlisted codes give null.
        switch (methodToInvoke) {
        	default:
        		return null;
            case 1:
                return (byte)1;
            case 3:
                return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ConfigItem.class, ""});
            case 4:
                return new ConfigMessage();
            case 5:
                return new MessageBuilder(null);
            case 6:
                return DEFAULT_INSTANCE;
        }
    }

	public final List getItemsList() {
	    // Returns the internal list itself, not a copy.
	    return this.items;
    }
}
