/*
 * Each override here discards its arguments, so the single shared INSTANCE, which reports its name
 * as NOP, can be handed out wherever a logger is required but no output is wanted.
 */
package org.alvanex.helpers;

public final class NopLogger extends AbstractLogger {
	public final static NopLogger INSTANCE = new NopLogger();
	protected NopLogger() {}

	@Override
	public final String getName() {
		return "NOP";
	}
	@Override
	public final void debug(final String msg) {}
	@Override
	public final void debug(final String msg, final Throwable t) {}
	@Override
	public final void warn(final String msg) {}
	@Override
	public final void warn(final String msg, final Throwable t) {}
	@Override
	public final void trace(final String msg, final Throwable t) {}
	@Override
	public final void trace(final String format, final Object arg1, final Object arg2) {}
	@Override
	public final void trace(final String msg) {}
}
