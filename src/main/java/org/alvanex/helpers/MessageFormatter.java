/*
 * Builds a message by replacing up to two {} placeholders in a pattern with the string forms of
 * two arguments. format scans the pattern from left to right and hands each argument to
 * appendValue, which writes null as null, arrays in bracketed list form and other objects through
 * toString. Object arrays recurse back into appendValue, and a map of the arrays currently being
 * printed cuts cycles.
 */
package org.alvanex.helpers;

import java.util.HashMap;
import java.util.Map;

public final class MessageFormatter {

	public static final String format(final String messagePattern, final Object arg1, final Object arg2){
		final Object[] args={arg1, arg2};
		// A null pattern yields null, and a pattern with no {} is returned unchanged.
		if ( messagePattern==null ) {
			return null;
		} else {
			final StringBuffer sbuf = new StringBuffer( messagePattern.length() + 50 );
			int from=0;
			// Each pass finds the next {} after from and uses up one argument, except in the
			// escaped case, which steps i back.
			for (int i = 0; i < args.length; i++) {
				final int j=messagePattern.indexOf("{}", from);
				if (j == -1)
				{
					// no more variables
					if (from == 0) return messagePattern;
					else {
						sbuf.append(messagePattern.substring(from, messagePattern.length()));
						return sbuf.toString();
					}
				} else {
					// A backslash before {} escapes it: a\{} gives a{} and uses no argument, while
					// a\\{} keeps one backslash and still substitutes, giving a\x for argument x.
					if ((j != 0) && (messagePattern.charAt(j - 1) == '\\'))
					{
						if ((j >= 2) && (messagePattern.charAt(j - 2) == '\\')) {
							sbuf.append(messagePattern.substring(from, j - 1));
							appendValue(sbuf, args[i], new HashMap());
							from = j + 2;
						} else {
							// no variable substitution, literal
							// {}
							// without \\ simply adds {}
							i--;
							sbuf.append(messagePattern.substring(from, j - 1));
							sbuf.append('{');
							from = j + 1;
						}
					} else {
						sbuf.append(messagePattern.substring(from, j));
						appendValue(sbuf, args[i], new HashMap());
						from = j + 2;
					}
				}
			}
			// Text after the last substitution is copied verbatim, so with three {} and two
			// arguments the third stays literal: {} {} {} gives x y {}.
			sbuf.append(messagePattern.substring(from, messagePattern.length()));
			return sbuf.toString();
		}
	}

	private static void appendValue(final StringBuffer buf, final Object m, final Map seenArrays) {
		if(m == null){
			buf.append("null");
			return;
		}
		// A toString that throws is reported on stderr and replaced with [FAILED toString()], so
		// formatting still completes.
		if(!m.getClass().isArray()){
			try {
				buf.append(m.toString());
			} catch(final Throwable t) {
				System.err.println("SLF4J: Failed toString() invocation on an object of type [" + m.getClass().getName() + "]" );
				t.printStackTrace();
				buf.append("[FAILED toString()]");
			}
		}else{
			if(m instanceof boolean[]){
				booleanArrayAppend(buf, (boolean[])m);
			}else {
				if(m instanceof byte[]){
					byteArrayAppend(buf, (byte[])m);
				}else {
					if(m instanceof char[]){
						charArrayAppend(buf, (char[])m);
					}else {
						if(m instanceof short[]){
							shortArrayAppend(buf, (short[])m);
						}else {
							if(m instanceof int[]){
								intArrayAppend(buf, (int[])m);
							}else {
								if(m instanceof long[]){
									longArrayAppend(buf,(long[])m);
								}else {
									if(m instanceof float[]){
										floatArrayAppend(buf, (float[])m);
									}else {
										if(m instanceof double[]){
											doubleArrayAppend(buf, (double[])m);
										}else {
											// Any remaining array type is an Object array, such as
											// String[] or a nested array.
											objectArrayAppend(buf, (Object[])m, seenArrays);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Prints [1, 2, 3], or [] for an empty array; the other primitive appenders use the same form.
	 */
	private static void byteArrayAppend(final StringBuffer b, final byte array[])
	{
		b.append('[');
		final int length = array.length;
		for(int j = 0; j < length; j++)
		{
			b.append(array[j]);
			if(j != length - 1)
				b.append(", ");
		}

		b.append(']');
	}


	private static void charArrayAppend(final StringBuffer b, final char array[])
	{
		b.append('[');
		final int length = array.length;
		for(int j = 0; j < length; j++)
		{
			b.append(array[j]);
			if(j != length - 1)
				b.append(", ");
		}

		b.append(']');
	}

	private static void doubleArrayAppend(final StringBuffer b, final double array[])
	{
		b.append('[');
		final int length = array.length;
		for(int j = 0; j < length; j++)
		{
			b.append(array[j]);
			if(j != length - 1)
				b.append(", ");
		}

		b.append(']');
	}

	private static void floatArrayAppend(final StringBuffer b, final float array[])
	{
		b.append('[');
		final int length = array.length;
		for(int j = 0; j < length; j++)
		{
			b.append(array[j]);
			if(j != length - 1)
				b.append(", ");
		}

		b.append(']');
	}

	private static void intArrayAppend(final StringBuffer b, final int array[])
	{
		b.append('[');
		final int length = array.length;
		for(int j = 0; j < length; j++)
		{
			b.append(array[j]);
			if(j != length - 1)
				b.append(", ");
		}

		b.append(']');
	}

	private static void longArrayAppend(final StringBuffer b, final long array[])
	{
		b.append('[');
		final int length = array.length;
		for(int j = 0; j < length; j++)
		{
			b.append(array[j]);
			if(j != length - 1)
				b.append(", ");
		}

		b.append(']');
	}

	private static void objectArrayAppend(final StringBuffer b, final Object objArray[], final Map seenArrays) {
		b.append('[');
		// An array already being printed further up shows as [...]. Arrays compare by identity,
		// and removing the entry afterwards lets the same array print again as a later sibling.
		if(!seenArrays.containsKey(objArray)) {
			seenArrays.put(objArray, null);
			final int length = objArray.length;
			for(int j = 0; j < length; j++)
			{
				appendValue(b, objArray[j], seenArrays);
				if(j != length - 1)
					b.append(", ");
			}

			seenArrays.remove(objArray);
		} else {
			b.append("...");
		}
		b.append(']');
	}


	private static void shortArrayAppend(final StringBuffer b, final short array[])
	{
		b.append('[');
		final int length = array.length;
		for(int j = 0; j < length; j++)
		{
			b.append(array[j]);
			if(j != length - 1)
				b.append(", ");
		}

		b.append(']');
	}

	private static void booleanArrayAppend(final StringBuffer b, final boolean array[])
	{
		b.append('[');
		final int length = array.length;
		for(int j = 0; j < length; j++)
		{
			b.append(array[j]);
			if(j != length - 1)
				b.append(", ");
		}

		b.append(']');
	}

}
