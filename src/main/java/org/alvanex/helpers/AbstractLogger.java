/*
 * Abstract base for Logger implementations; it adds no members itself.
 */
package org.alvanex.helpers;

import org.alvanex.Logger;

public abstract class AbstractLogger implements Logger {
}
