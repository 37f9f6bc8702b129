/*
 * Returns the Logger to use for a given name.
 */
package org.alvanex;

public interface LoggerFactory {
	public Logger getLogger(String name);
}
