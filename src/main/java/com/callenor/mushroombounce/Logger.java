package com.callenor.mushroombounce;

public final class Logger
{
	public static StringBuffer buffer = new StringBuffer();
	public static boolean verbose = false;

	/**
	 * Each %s takes the next argument; an argument left over after the last token is appended.
	 * Example: "a=%s" splits to ["a=", ""], so content[0] fills the last %s. Too few arguments
	 * throw ArrayIndexOutOfBoundsException.
	 */
	static void logFormat(String pattern, String... content)
	{
		String[] tokens = pattern.split("%s", -1);

		StringBuffer text = new StringBuffer();

		for (int i = 0; i < tokens.length - 1; i++)
		{
			text.append(tokens[i]);
			text.append(content[i]);
		}

		text.append(tokens[tokens.length - 1]);

		if (content.length == tokens.length)
		{
			text.append(content[content.length-1]);
		}

		if (verbose)
		{
			System.out.print(text.toString() + "\n");
		}

		buffer.append(text.toString());

		buffer.append("\n");
	}
}
