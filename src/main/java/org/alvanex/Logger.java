/*
 * Contract for a named logger with debug, warn and trace messages, each optionally with a
 * Throwable, plus a two-argument trace format.
 */
package org.alvanex;

public interface Logger {
	public String getName();
	public void debug(String msg);
	public void debug(String msg, Throwable t);
	public void warn(String msg);
	public void warn(String msg, Throwable t);
	public void trace(String msg);
	public void trace(String msg, Throwable t);
	public void trace(String format, Object arg1, Object arg2);
}
