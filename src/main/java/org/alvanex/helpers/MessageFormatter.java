package org.alvanex.helpers;

import java.util.HashMap;
import java.util.Map;

public final class MessageFormatter {

	/**
	 * Fills at most two "{}" placeholders. Extra placeholders stay as written, and extra arguments
	 * are ignored. A null pattern gives null.
	 */
	public static final String format(final String messagePattern, final Object arg1, final Object arg2){
		final Object[] args={arg1, arg2};
		if ( messagePattern==null ) {
			return null;
		} else {
			final StringBuffer sbuf = new StringBuffer( messagePattern.length() + 50 );
			int L=0;
			for (int i = 0; i < args.length; i++) {
				final int j=messagePattern.indexOf("{}", L);
				if (j == -1)
				{
					// no more variables
					if (L == 0) return messagePattern;
					else {
						sbuf.append(messagePattern.substring(L, messagePattern.length()));
						return sbuf.toString();
					}
				} else {
					// "\{}" yields a literal "{}" and consumes no argument. "\\{}" yields one
					// backslash followed by the value. Example: "a \{} {}" with 1, 2 gives "a {}
					// 1".
					if ((j != 0) && (messagePattern.charAt(j - 1) == '\\'))
					{
						if ((j >= 2) && (messagePattern.charAt(j - 2) == '\\')) {
							sbuf.append(messagePattern.substring(L, j - 1));
							appendValue(sbuf, args[i], new HashMap());
							L = j + 2;
						} else {
							// no variable substitution, literal
							// {}
							// without \\ simply adds {}
							i--;
							sbuf.append(messagePattern.substring(L, j - 1));
							sbuf.append('{');
							L = j + 1;
						}
					} else {
						sbuf.append(messagePattern.substring(L, j));
						appendValue(sbuf, args[i], new HashMap());
						L = j + 2;
					}
				}
			}
			sbuf.append(messagePattern.substring(L, messagePattern.length()));
			return sbuf.toString();
		}
	}

	/**
	 * A failing toString is reported to stderr and replaced by "[FAILED toString()]" rather than
	 * thrown.
	 */
	private static void appendValue(final StringBuffer buf, final Object m, final Map seens_un_objects) {
		if(m == null){
			buf.append("null");
			return;
		}
		if(!m.getClass().isArray()){
			try {
				final String m_str = m.toString();
				buf.append(m_str);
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
											objectArrayAppend(buf, (Object[])m, seens_un_objects);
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
	 * Elements are joined with ", " inside brackets. An empty array gives "[]".
	 */
	private static void byteArrayAppend(final StringBuffer b, final byte ai[])
	{
		b.append('[');
		final int i1 = ai.length;
		for(int j = 0; j < i1; j++)
		{
			b.append(ai[j]);
			if(j != i1 - 1)
				b.append(", ");
		}

		b.append(']');
	}


	private static void charArrayAppend(final StringBuffer b, final char ai[])
	{
		b.append('[');
		final int i1 = ai.length;
		for(int j = 0; j < i1; j++)
		{
			b.append(ai[j]);
			if(j != i1 - 1)
				b.append(", ");
		}

		b.append(']');
	}

	private static void doubleArrayAppend(final StringBuffer b, final double ad[])
	{
		b.append('[');
		final int i1 = ad.length;
		for(int j = 0; j < i1; j++)
		{
			b.append(ad[j]);
			if(j != i1 - 1)
				b.append(", ");
		}

		b.append(']');
	}

	private static void floatArrayAppend(final StringBuffer b, final float af[])
	{
		b.append('[');
		final int i1 = af.length;
		for(int j = 0; j < i1; j++)
		{
			b.append(af[j]);
			if(j != i1 - 1)
				b.append(", ");
		}

		b.append(']');
	}

	private static void intArrayAppend(final StringBuffer b, final int ai[])
	{
		b.append('[');
		final int i1 = ai.length;
		for(int j = 0; j < i1; j++)
		{
			b.append(ai[j]);
			if(j != i1 - 1)
				b.append(", ");
		}

		b.append(']');
	}

	private static void longArrayAppend(final StringBuffer b, final long al[])
	{
		b.append('[');
		final int i1 = al.length;
		for(int j = 0; j < i1; j++)
		{
			b.append(al[j]);
			if(j != i1 - 1)
				b.append(", ");
		}

		b.append(']');
	}

	private static void objectArrayAppend(final StringBuffer b, final Object objArray[], final Map seens_un_objects) {
		b.append('[');
		// Arrays already on the current path print as "...". If array a holds 1 and itself, it
		// prints "[1, [...]]".
		if(!seens_un_objects.containsKey(objArray)) {
			seens_un_objects.put(objArray, null);
			final int i1 = objArray.length;
			for(int j = 0; j < i1; j++)
			{
				appendValue(b, objArray[j], seens_un_objects);
				if(j != i1 - 1)
					b.append(", ");
			}

			// Removed afterwards, so the same array appearing twice side by side prints in full
			// both times. Only cycles are cut.
			seens_un_objects.remove(objArray);
		} else {
			b.append("...");
		}
		b.append(']');
	}


	private static void shortArrayAppend(final StringBuffer b, final short ai[])
	{
		b.append('[');
		final int i1 = ai.length;
		for(int j = 0; j < i1; j++)
		{
			b.append(ai[j]);
			if(j != i1 - 1)
				b.append(", ");
		}

		b.append(']');
	}

	private static void booleanArrayAppend(final StringBuffer b, final boolean ai[])
	{
		b.append('[');
		final int i1 = ai.length;
		for(int j = 0; j < i1; j++)
		{
			b.append(ai[j]);
			if(j != i1 - 1)
				b.append(", ");
		}

		b.append(']');
	}

}
