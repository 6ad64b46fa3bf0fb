package VelreLia.Main.util;

/**
 * Stand-in for the hidden-text helper the program ships without. It decodes nothing: toString()
 * gives a short opaque token made from the longs, never the hidden text, so that the dialogs
 * that show such a string still have a title and a button to press.
 */
public final class ObfuscatedString
{
	private final String token;

	public ObfuscatedString(long[] obfuscated)
	{
		long h = 17;
		if (obfuscated != null)
			for (long l : obfuscated)
				h = h * 31 + l;
		token = "#" + Long.toHexString(h & 0xFFFFFFL);
	}

	@Override
	public String toString()
	{
		return token;
	}
}
