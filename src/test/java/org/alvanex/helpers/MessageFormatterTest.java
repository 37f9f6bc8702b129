/*
 * Checks MessageFormatter.format with a pattern and two arguments: placeholders fill left to
 * right, spare placeholders stay as {}, spare arguments are dropped and a null pattern gives null.
 * A backslash keeps a placeholder literal, arrays print element by element with a self-reference
 * shown as [...], and NameRecordingFactory hands out the shared NopLogger while recording every
 * name, repeats included.
 */
package org.alvanex.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class MessageFormatterTest {

	@Test
	public void fillsUpToTwoPlaceholders() {
		assertEquals("a 1 b 2", MessageFormatter.format("a {} b {}", 1, 2));
		assertEquals("1 2 {}", MessageFormatter.format("{} {} {}", 1, 2));
		assertEquals("x 1.", MessageFormatter.format("x {}.", 1, 2));
		assertEquals("none", MessageFormatter.format("none", 1, 2));
		assertEquals("null null", MessageFormatter.format("{} {}", null, null));
		assertNull(MessageFormatter.format(null, 1, 2));
	}

	@Test
	public void keepsEscapes() {
		assertEquals("a {} 1", MessageFormatter.format("a \\{} {}", 1, 2));
		// In the source "\\\\" is two backslashes in the pattern; the first escapes the second, so
		// one backslash prints and the placeholder still takes 1.
		assertEquals("a \\1 2", MessageFormatter.format("a \\\\{} {}", 1, 2));
	}

	@Test
	public void printsArraysAndCutsCycles() {
		assertEquals("[1, 2] []", MessageFormatter.format("{} {}", new int[] {1, 2}, new double[0]));
		assertEquals("[a, null, [3]]", MessageFormatter.format("{}", new Object[] {"a", null, new Object[] {3}}, null));
		final Object[] self = {1, null};
		self[1] = self;
		assertEquals("[1, [...]]", MessageFormatter.format("{}", self, null));
	}

	@Test
	public void factoryRecordsNamesAndHandsOutNopLogger() {
		final NameRecordingFactory factory = new NameRecordingFactory();
		assertSame(NopLogger.INSTANCE, factory.getLogger("a"));
		assertSame(NopLogger.INSTANCE, factory.getLogger("b"));
		factory.getLogger("a");
		assertEquals(Arrays.asList("a", "b", "a"), factory.getNames());
		assertEquals("NOP", NopLogger.INSTANCE.getName());
	}
}
