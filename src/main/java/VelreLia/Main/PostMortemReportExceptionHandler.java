/*
 * Installs itself as the process-wide default uncaught-exception handler while keeping the handler
 * that was in place before. On a crash it builds a text report (app name, exception, activity
 * chain, stack traces, direct cause and device details), writes it to a private file, posts itself
 * to the UI thread to offer it by email, and then passes the exception on to the earlier handler.
 * initialize() first tries to send any report left by an earlier run. The file is deleted only
 * when some app can take the send intent. When the earlier handler is also of this class, bubbling
 * and the activity trace recurse through that chain.
 */
package VelreLia.Main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PostMortemReportExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler, Runnable 
{
	/**
	 * Activity that supplies package info, file access, the UI thread and intent launching;
	 * initialize() refuses to run while it is null.
	 */
	private Activity 									mAct = null;
	private Thread.UncaughtExceptionHandler 			mDefaultUEH = null;
	
	public  static final String								ExceptionReportFilename 	= "postmortem.trace";
	private static final String								MSG_SUBJECT_TAG				= "Android Exception Report";
	private static final String								MSG_BODY1					= "Please help by sending this email. No personal information is being sent.";
	private static final String								MSG_BODY2					= "It would be helpful if you could add a brief description of what actions were being done when the error occurred.";
	private static final String								MSG_SENDTO					= "support@mapsupport.example";
	
	public PostMortemReportExceptionHandler( Activity aAct ) 
	{
		mAct = null; 
		// Captured at construction, before initialize() replaces the default, so the chain points
		// at whatever handler was active when this object was built.
		mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		mAct = aAct; 
	}
	
	public void initialize()
	{
		if (Global.debug25) Global.WriteException("postmortem 1");
		if ( mAct == null ) throw new NullPointerException();
		// Any pending report from a previous crash is offered before this handler takes over.
		sendDebugReportToAuthor();	                    // Send any previous reports
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	public void restoreOriginalHandler()
	{
		if (Global.debug25) Global.WriteException("postmortem 20");
		// Restores only while this object is still the default, so a handler installed later keeps
		// its own chain.
		if ( Thread.getDefaultUncaughtExceptionHandler().equals(this) )
			Thread.setDefaultUncaughtExceptionHandler(mDefaultUEH);
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		if (Global.debug25) Global.WriteException("postmortem 2");
		restoreOriginalHandler();
	    super.finalize();
	}

	@Override
	public void uncaughtException( Thread t, Throwable e ) 
	{
		if (Global.debug25) Global.WriteException("postmortem 3");
		// The report is saved before the earlier handler runs, since that handler may end the
		// process.
		submit( e );
		bubbleUncaughtException( t, e );
	}
	
	protected void bubbleUncaughtException(Thread t, Throwable e) 
	{
		if (Global.debug25) Global.WriteException("postmortem 4");
		if ( mDefaultUEH != null ) 
		{
			// Calls bubbleUncaughtException rather than uncaughtException so an earlier handler of
			// this class does not write a second report.
			if ( mDefaultUEH instanceof PostMortemReportExceptionHandler ) {
				( (PostMortemReportExceptionHandler) mDefaultUEH).bubbleUncaughtException(t, e);
			} else {
				mDefaultUEH.uncaughtException(t, e);
			}
		}
	}
	
	public String getDeviceEnvironment() 
	{
		if (Global.debug25) Global.WriteException("postmortem 5");
		PackageInfo 		pi;
		PackageManager 		pm = mAct.getPackageManager();

		try
		{
			pi = pm.getPackageInfo( mAct.getPackageName(), 0 );
		} 
		catch ( PackageManager.NameNotFoundException e ) 
		{
			// If the package lookup fails, a fresh PackageInfo with fixed version fields lets the
			// report still be built.
			pi = new PackageInfo();
			pi.versionName = "unknown";
			pi.versionCode = 69;
		}

		Date 				theDate = new Date();
		SimpleDateFormat 	sdf = new SimpleDateFormat( "yyyy.MM.dd_HH.mm.ss_zzz" );

		String 				s;
	
		s = "-------- Environment --------\n";
		s += "Time\t= " + sdf.format( theDate ) + "\n";
		s += "Device\t= " + Build.FINGERPRINT + "\n";

		try 
		{
			// MANUFACTURER is read by reflection; any of the caught failures just leaves the Make
			// line out.
			Field theMfrField = Build.class.getField( "MANUFACTURER" );
			s += "Make\t=" + theMfrField.get( null ) + "\n";
		} 
		catch ( SecurityException  e ){} 
		catch ( NoSuchFieldException  e ){} 
		catch ( IllegalArgumentException  e ){} 
		catch ( IllegalAccessException  e ){}

		DecimalFormat dec = new DecimalFormat( "#0.00" );
		try 
		{
			s += "AV\t\t= " + Build.VERSION.SDK + "\n";
		} 
		catch (Exception e) 
		{
			// If reading the SDK string throws, the line still appears with question marks.
			s += "AV\t\t= ????" + "\n";
		}
		// "#0.00" always gives two decimals, e.g. 1.5 becomes "1.50".
		s += "AppV\t\t= " + dec.format( Global.VersionNumber ) + "\n";
		s += "Model\t= " + Build.MODEL + "\n";
		s += "Product\t= " + Build.PRODUCT + "\n";
		s += "App\t\t= " + mAct.getPackageName() + ", version " + pi.versionName + " (build " + pi.versionCode + ")\n";
		s += "Locale\t= " + mAct.getResources().getConfiguration().locale.getDisplayName() + "\n";
		s += "Res\t\t= " + mAct.getResources().getDisplayMetrics().toString() + "\n";
	
		s += "-----------------------------\n\n";

		return s;
	}
	
	public CharSequence getAppName() 
	{
		if (Global.debug25) Global.WriteException("postmortem 7");
		CharSequence sequence;
		final PackageManager pm = mAct.getPackageManager();
		
		try 
		{
			PackageInfo pi = pm.getPackageInfo(mAct.getPackageName(), 0 );
			sequence = pi.applicationInfo.loadLabel(pm);
		} 
		catch (final PackageManager.NameNotFoundException e) 
		{
			sequence = mAct.getPackageName();
		}
		
		return sequence;
	}
	
	/**
	 * Adds this activity, then its caller (component if known, otherwise package), then recurses
	 * into a chained earlier handler, so the newest entries come first; pass null to start a new
	 * list.
	 */
	public LinkedList<CharSequence> getActivityTrace(LinkedList<CharSequence> aTrace)
	{
		if (aTrace == null) aTrace = new LinkedList<CharSequence>(); 
		aTrace.add(mAct.getLocalClassName() + " (" + mAct.getTitle() + ")");
		if (mAct.getCallingActivity() != null)
			aTrace.add(mAct.getCallingActivity().toString() + " (" + mAct.getIntent().toString() + ")");
		else if (mAct.getCallingPackage() != null)
			aTrace.add(mAct.getCallingPackage().toString() + " (" + mAct.getIntent().toString() + ")");
		if ((mDefaultUEH != null) && (mDefaultUEH instanceof PostMortemReportExceptionHandler))
			(( PostMortemReportExceptionHandler )mDefaultUEH).getActivityTrace(aTrace); 
		return aTrace;
	}
	
	public String getDebugReport( Throwable aException ) 
	{
		if (Global.debug25) Global.WriteException("postmortem 8");
		// "#0." turns an index into a numbered label, e.g. 3 becomes "3.".
		NumberFormat theFormatter = new DecimalFormat( "#0." );
		String theErrReport = "";

		theErrReport += getAppName() + " generated the following exception:\n";
		theErrReport += aException.toString() + "\n\n";
		
		// getActivityTrace always adds at least this activity, so this section is written whenever
		// it returns.
		List<CharSequence> theActivityTrace = getActivityTrace(null);
		if ((theActivityTrace != null) && (theActivityTrace.size()  > 0))
		{
			theErrReport += "--------- Activity Stack Trace ---------\n";
			for (int i = 0; i < theActivityTrace.size(); i++)
				theErrReport += theFormatter.format(i+1) + "\t" + theActivityTrace.get(i) + "\n";
    		theErrReport += "----------------------------------------\n\n";
		}
		
		if (aException != null)
		{
		    StackTraceElement[]	theStackTrace = aException.getStackTrace();
		    if (theStackTrace.length  > 0)
		    {
		    	theErrReport += "--------- Instruction Stack trace ---------\n";
		        for (int i = 0; i < theStackTrace.length; i++)
		            theErrReport += theFormatter.format(i+1) + "\t" + theStackTrace[i].toString() + "\n";        
		        theErrReport += "-------------------------------------------\n\n";
		    }

			// Cause (and its own stack trace)
		    Throwable cause = aException.getCause();
		    if(cause != null)
		    {
		    	theErrReport += "----------- Cause -----------\n";
		    	theErrReport += cause.toString() + "\n\n";

		        theStackTrace = cause.getStackTrace();
		        for (int i = 0; i < theStackTrace.length; i++)
		            theErrReport += theFormatter.format(i+1) + "\t" + theStackTrace[i].toString() + "\n";

		        theErrReport += "-----------------------------\n\n";
		    }
		}

		theErrReport += getDeviceEnvironment();
		theErrReport += "END REPORT.";
		return theErrReport;
	}
	
	protected void saveDebugReport( String aReport )
	{
		FileOutputStream theFile;

		try 
		{
			// MODE_PRIVATE overwrites the file, so only the latest report is kept; write failures
			// are swallowed so the crash handling goes on.
			theFile = mAct.openFileOutput(ExceptionReportFilename, Context.MODE_PRIVATE);
			theFile.write(aReport.getBytes());
			theFile.close();
		}
		catch ( IOException e ) 
		{
			// do nothing
		}
	}

	public void sendDebugReportToAuthor()
	{
		if (Global.debug25) Global.WriteException("postmortem 9");
		try 
		{
			// With no saved file this throws FileNotFoundException and nothing is sent; otherwise
			// lines are joined back with "\n".
			BufferedReader theReader = new BufferedReader( new InputStreamReader( mAct.openFileInput( ExceptionReportFilename )));
			String theTrace = "";
			while (true)
			{
				String theLine = theReader.readLine();
				if (theLine == null) break;
				theTrace += theLine + "\n";
			}
 
			// The file is kept when no app can send it, so the next initialize() tries again.
			if (sendDebugReportToAuthor( theTrace ) ) mAct.deleteFile( ExceptionReportFilename );
		}
		catch ( FileNotFoundException e ) 
		{
			// do nothing
		}
		catch ( IOException e )	
		{
			// do nothing
		}
	}
	
	/**
	 * Returns true for a null report and when at least one activity handles message/rfc822;
	 * returns false, without starting anything, when none does.
	 */
	public Boolean sendDebugReportToAuthor(String aReport)
	{
		if (Global.debug25) Global.WriteException("postmortem 10");
		Boolean theResult = true;
		
		if ((aReport != null))
		{
			Intent theIntent = new Intent( Intent.ACTION_SEND );
			String theSubject = getAppName() + " " + PostMortemReportExceptionHandler.MSG_SUBJECT_TAG;
			String theBody = "\n" +	PostMortemReportExceptionHandler.MSG_BODY1  + "\n\n" + 
					PostMortemReportExceptionHandler.MSG_BODY2 + "\n\n\n" + aReport + "\n\n";
			theIntent.putExtra( Intent.EXTRA_EMAIL, new String[] { PostMortemReportExceptionHandler.MSG_SENDTO } );
			theIntent.putExtra( Intent.EXTRA_TEXT, theBody );
			theIntent.putExtra( Intent.EXTRA_SUBJECT, theSubject );
			theIntent.setType( "message/rfc822" );
	
		    Boolean hasSendRecipients = mAct.getPackageManager().queryIntentActivities( theIntent, 0 ).size() > 0;
		    if ( hasSendRecipients ) mAct.startActivity( theIntent );
		    theResult = (hasSendRecipients);
		}
		
		return theResult;
	}

	@Override
	public void run() 
	{
		if (Global.debug25) Global.WriteException("postmortem 12");
		sendDebugReportToAuthor();
	}

	public void submit( Throwable e ) 
	{
		if (Global.debug25) Global.WriteException("postmortem 12");
		String theErrReport = getDebugReport( e );
		saveDebugReport( theErrReport );
		// run() then calls sendDebugReportToAuthor() on the UI thread to read back the file just
		// written and start the email intent.
		mAct.runOnUiThread( this );
	}
}
