/*
 * Builder for ClientInfo, seeded from its default instance.
 */
package app.core;

/**
 * @see ClientInfo
 */
public final class ClientInfoBuilder extends GeneratedBuilder implements BuilderInterface {
	/**
	 * The source argument is ignored and only selects this constructor.
	 */
	ClientInfoBuilder(ClientInfoSource unused) {
	    super(ClientInfo.DEFAULT_INSTANCE);
	}
}
