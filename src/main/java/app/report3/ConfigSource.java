/*
 * Marker interface with no members, implemented by ServerConfig alongside ConfigProvider.
 */
package app.report3;

public interface ConfigSource {
}
