/*
 * Static helpers that turn numbers into strings.
 */
package VelreLia.Main;

import java.text.DecimalFormat;

public class utils
{
	public static String inttostr(int n)
	{
		return String.valueOf(n);
	}

	/**
	 * Example: d=3.14159 with nd=2 builds a pattern ending ".00", giving "3.14".
	 */
	public static String f2strfixed(double d,int w,int nd)
	{
		String f = "################.";
		for(int i=0;i<nd;i++)
			f = f + "0";
		
		DecimalFormat dec = new DecimalFormat(f);
		return dec.format(d);
	}
}
