/*
 * Hands out the shared no-op logger for every request, while recording each requested name in
 * order, duplicates included, for reading through getNames.
 */
package org.alvanex.helpers;

import java.util.ArrayList;
import java.util.List;

import org.alvanex.Logger;
import org.alvanex.LoggerFactory;

public final class NameRecordingFactory implements LoggerFactory {
	final List names = new ArrayList();

	public NameRecordingFactory() {
	}

	public final List getNames() {
		return names;
	}

	@Override
	public final Logger getLogger(final String name) {
		names.add(name);
		return NopLogger.INSTANCE;
	}
}
