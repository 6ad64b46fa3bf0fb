/*
 * Holds the default interface strings and a table of translations read from a text file.
 * LoadStrings reads the file twice: the first pass, in UTF-8, looks only for the code page line to
 * choose a charset; the second decodes in that charset, reads the name, version and language
 * fields, and stores every text line into rss in file order. rs then treats rss as consecutive
 * original/translation pairs. Until LoadStrings has stored entries, or when the file is missing,
 * NumStrings is 0 and rs returns its argument unchanged.
 */
package VelreLia.Main;

import VelreLia.Main.util.ObfuscatedString;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class rs {
    /**
     * Originals sit at even indices and their translations at the following odd index.
     */
    static String rss[] = new String[1500];
    static int NumStrings=0;

    static String NoValue = "no value";
	static String Deleted = "Deleted";
	static String NoMapImage = "Map Image not Loaded";
	static String Page = "Page";

	static String NewVersion = "There is a new VelreLia version available. Visit www.mapviewer.example to download.";
	static String TrialVersion = new ObfuscatedString(new long[] {8966050091681927421L, 1990827250740236769L,
		      -102094199104212975L}).toString();
	static String NagString = new ObfuscatedString(new long[]{-3466442226899081896L,
		      -2334664265211938382L,
		      4876376200602341354L,
		      8214343333017915938L,
		      -2528822659971458525L,
		      7012650743136634935L,
		      3088603128925807637L,
		      -7150075679310836605L,
		      -6717929267950629116L,
		      -1044651366022513401L
		    })
		    .toString();
	
	
	static String ResetMaxSpeed = "Reset Max Speed";
	static String ResetMaxAcceleration = "Reset Max Acceleration";
	static String ResetMinAcceleration = "Reset Min Acceleration";
	static String ResetMinAltitude = "Reset Min Altitude";
	static String ResetMaxAltitude = "Reset Max Altitude";
	static String ResetAverageSpeed = "Reset Average Speed";
	static String ResetOdometer = "Reset Odometer";
	static String OdometerReset = "Odometer has been Reset";
	static String OdometerOn = "Odometer is On";
	static String OdometerOFF = "Odometer is Off";
	
	static String Always ="Always", Never ="Never";
	
	public static String rs(String s)
	{
		// s must not be null, since s.length() is called before the try.
		if(NumStrings==0 || s.length()==0) return s;
		try
		{
		// entries are stored as pairs: original text followed by its translation
		for(int i=0;i<NumStrings;i++,i++)
		{
			if(s.equals(rss[i]))
			{
				// An empty translation keeps the original text. Only the first matching pair is
				// used, so for example rss[4]="Name" with rss[5]="" returns "Name".
				if(rss[i+1].length()>0)
				{
					s = rss[i+1];
				}
				break;
			}	
		}
		return s;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return s;
		}
	}

		/**
		 * Reads bytes up to a carriage return (13), also consuming the byte after it, and returns
		 * at most 1000 bytes decoded in the translation charset. Each read failure is printed and
		 * uses up one of the 1000 attempts, so at end of stream it returns "".
		 */
		public static String readString(DataInputStream dis)
		{
		byte[] ba = new byte[1000];
		int i,k=0;
		byte b;
		
				for(i=0;i<1000;i++)
				{
			try {
					b = dis.readByte();
					if(b==13)
					{
						b = dis.readByte();
						// Bytes are decoded with the file's charset, re-encoded as UTF-8, and then
						// decoded with the platform default charset.
						byte[] b3 = new String(ba, 0, k, Global.transLanguageID).getBytes("UTF8");
						return new String(b3);
					}
					else
					{
						ba[k]=b;
						k++;
					}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
				}
		return "";
	}
		
public static void LoadStrings(String fn)
{
	FileInputStream is;
	InputStreamReader reader;
	BufferedReader br;
	
	String s,sa;

	// Defaults are reset before the existence check, so a missing file leaves English, UTF-8 and
	// an empty table.
	Global.transName1="";
	Global.transName2="";
	Global.transName3="";
	Global.transVersion="";
	Global.transLanguageName="English";
	Global.transLanguageID="UTF-8";
	NumStrings = 0;
	if(!Global.FileExists(fn)) return;
	
try
{
	

//----------------------------------------------------
	
		
 		is = new FileInputStream(fn);
 		reader = new InputStreamReader(is,"UTF-8");
 		br = new BufferedReader(reader);

 		while ((s=br.readLine()) != null)
 		{
 			s = s.trim();
 			sa = Global.CommaReadString(s, 1, "");
 			// The code page value is matched by substring in order, and a later match overrides an
 			// earlier one: "ANSI 1251" gives windows-1251, and "UTF-8" gives UTF-8. A value that
 			// matches nothing is kept as the charset name itself.
 			if(sa.equals("Language Code Page"))
 			{	
 				s = Global.CommaReadString(s, 2, "");
 				Global.transLanguageID=s;
 				
 		if(s.indexOf("1250")>=0)	Global.transLanguageID="windows-1250";//Central European
 		if(s.indexOf("1251")>=0)	Global.transLanguageID="windows-1251";//Cyrillic (Windows)
 		if(s.indexOf("1252")>=0)	Global.transLanguageID="windows-1252";//Windows US
 		if(s.indexOf("1253")>=0)	Global.transLanguageID="windows-1253";//Greek
 		if(s.indexOf("1254")>=0)	Global.transLanguageID="windows-1254";//Turkish
 		if(s.indexOf("1255")>=0)	Global.transLanguageID="windows-1255";//Hebrew
 		if(s.indexOf("1256")>=0)	Global.transLanguageID="windows-1256";//Arabic
 		if(s.indexOf("1257")>=0)	Global.transLanguageID="windows-1257";//Estonian/Latvian/Lithuanian (Windows)
 		if(s.indexOf("1258")>=0)	Global.transLanguageID="windows-1258";//Vietnam
 		
 		if(s.indexOf("874")>=0)		Global.transLanguageID="Cp874";//Thai
 		if(s.indexOf("932")>=0)		Global.transLanguageID="Cp932";//Japanese (Shift-JIS)
 		if(s.indexOf("936")>=0)		Global.transLanguageID="Cp936";//GBK (simple Chinese)
 		if(s.indexOf("949")>=0)		Global.transLanguageID="MS949";//Korean
 		if(s.indexOf("950")>=0)		Global.transLanguageID="Cp950";//Big5 (Traditional Chinese)
 		
 		if(s.indexOf("UNICODE")>=0) Global.transLanguageID="UTF-8";
 		if(s.indexOf("UTF-8")>=0) 	Global.transLanguageID="UTF-8";
 		
 		// Only the first code page line counts.
 		break;
 			}
 			
 		}
 		
 		is.close();
 		reader.close();
 		br.close();
	
}
catch(FileNotFoundException ex)
{
	ex.printStackTrace();
}
catch(IOException ex)
{
	ex.printStackTrace();
}
//----------------------------------------------------
int j=0;
try
{
	
		
 		is = new FileInputStream(fn);
 		// An unsupported charset name makes InputStreamReader throw an IOException, which is
 		// caught, leaving NumStrings at 0.
 		reader = new InputStreamReader(is,Global.transLanguageID);
 		br = new BufferedReader(reader);

 		while ((s=br.readLine()) != null)
 		{
 			s = s.trim();
 			sa = Global.CommaReadString(s, 1, "");
 				if(sa.equals("name1"))	{Global.transName1=Global.CommaReadString(s, 2, "");}
 				if(sa.equals("name2"))	{Global.transName2=Global.CommaReadString(s, 2, "");}
 				if(sa.equals("name3"))	{Global.transName3=Global.CommaReadString(s, 2, "");}
 				if(sa.equals("version"))	{Global.transVersion=Global.CommaReadString(s, 2, "");}
 				if(sa.equals("LanguageName"))	{Global.transLanguageName=Global.CommaReadString(s, 2, "");}
 			
 				// The length check keeps substring(0, 7) within bounds. Only "Text" and "*Trans*"
 				// lines are stored, in file order, so the file must alternate originals and
 				// translations for rs to pair them.
 				if(s.length()>10)
 				{
 			if(! (s.substring(0, 4).equals("Text") || s.substring(0, 7).equals("*Trans*"))) continue;
 			
 			// the text starts at column 11, a trailing quote is dropped
 			if(s.length()>11)
 			{
 				if(s.substring(s.length()-1, s.length()).equals("\""))
 					rss[j]=s.substring(11, s.length()-1);
 				else
 					rss[j]=s.substring(11, s.length());
 			}
 			else rss[j]="";
 			j++;
 				}
 		}
 		
 		is.close();
 		reader.close();
 		br.close();
	
}
catch(FileNotFoundException ex)
{
	ex.printStackTrace();
}
catch(IOException ex)
{
	ex.printStackTrace();
}
	
	
 	// Set even when the second pass failed partway, so any entries read before the failure are
 	// still used.
 	NumStrings = j;

}

}
