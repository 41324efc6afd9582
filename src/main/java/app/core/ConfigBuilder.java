/*
 * Builder for ConfigRecord, seeded from its default instance.
 */
package app.core;

/**
 * @see ConfigRecord
 */
public final class ConfigBuilder extends GeneratedBuilder implements BuilderInterface{
	/**
	 * The source argument is ignored and only selects this constructor.
	 */
	ConfigBuilder(ConfigSource unused) {
	    super(ConfigRecord.DEFAULT_INSTANCE);
	}
}
