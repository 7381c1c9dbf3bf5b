/*
 * Tracks an evaluation period in one shared instance. Construction schedules TimerHelper, sets the
 * expiry calendar and runs checkExpired, which, when isBeta is set, locates a hidden file, writes
 * an encoded timestamp if it is missing, reads it back into _code and decodes it into
 * _installDate. encodeDate and decodeDate are inverses used for that file and by isTrialExpired.
 * isValid and isValidAtStartup both go through isValidHelper, which returns true.
 */
package com.adobe.ide.coldfusion.common.util;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.util.Messages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TestUtil
{

	private Calendar _expDate = null;

	private Calendar _installDate = null;

	private int _evalDays = 60;

	private boolean _expired = false;

	private File _hiddenFile = null;

	/**
	 * MAGIC is an int literal with its top bit set, so as a long it is sign-extended and the XOR
	 * in encodeDate and decodeDate changes all 64 bits.
	 */
	private static final long MAGIC = 0xcafebabe;

	private String _code = null;

	private boolean isBeta = false;

	private final static TestUtil instance = new TestUtil();
	
	private boolean isCheckDone = false;

	private boolean isValidLicense = false;

	private static final Object lockObject = new Object();

	private boolean cfbStartupPluginLoaded = false;

	public static final Object getLockObject()
	{
		return lockObject;
	}

	public static TestUtil getInstance()
	{
		return instance;
	}

	private TestUtil()
	{
		// The Timer runs TimerHelper once, 150000 ms (150 seconds) after the instance is built.
		Timer timer = new Timer();
		TimerHelper timerTask = new TimerHelper();
		timer.schedule(timerTask, 150000L);
		_expDate = Calendar.getInstance();
		_expDate.set(2016, Calendar.MARCH, 1);
		checkExpired();
	}

	static Long encodeDate(long time)
	{
		// Swaps the upper and lower 32 bits, then XORs with MAGIC; decodeDate XORs first and swaps
		// after, undoing it. For example, 0x0000000100000002 swaps to 0x0000000200000001 before
		// the XOR.
		return MAGIC ^ (time >>> 32 | time << 32);
	}

	private void setCode()
	{
		Calendar now = Calendar.getInstance();
		_code = encodeDate(now.getTime().getTime()).toString();
	}

	private void checkExpired()
	{
		// With isBeta false, the hidden file is never touched and _expired stays false.
		if (!isBeta)
		{
			_expired = false;
			return;
		}

		setHiddenFile(); // Find hidden file being used.
		if (!hiddenFileExists())
		{
			createFileIfNeeded();
		}
		setHiddenProps(); // Set properties with hidden info

		if (!checkHiddenFile())
		{
			_expired = true;
		}
	}

	static boolean isTrialExpired(String path)
	{

		Date installDate = null;
		boolean expired = true;
		String _code = TrialLicenseFactory.getInstalledDate();
		if (_code == null)
		{
			return true; // No trial as not installed
		}
		// A stored value that is not a decimal long makes Long.parseLong throw
		// NumberFormatException to the caller. Expiry is install time plus 60 days: installed on
		// day 10 of a year, it counts as expired only once now is after day 70.
		installDate = decodeDate(Long.parseLong(_code));
		Calendar cinstallDate = Calendar.getInstance();
		Calendar expiryDate = Calendar.getInstance();		
		cinstallDate.setTime(installDate);
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		expiryDate.setTime(cinstallDate.getTime());
		expiryDate.add(Calendar.DATE, 60); // 60 days trial license
		if(expiryDate.before(now))
		{
			expired = true;
		}
		else
		{
			expired = false;
		}
		return expired;

	}

	private void createFileIfNeeded()
	{
		Process p = null;
		setCode();
		try
		{
			PrintWriter out = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(_hiddenFile))));
			out.println(_code);
			out.close();
			// The file is written before attrib +H runs on it; waitFor blocks until attrib exits,
			// and any exception leaves the method quietly.
			if (File.separator.equalsIgnoreCase("\\"))
			{
				// Probably windows - hide the file
				String command = "attrib +H " + _hiddenFile.getPath();
				p = Runtime.getRuntime().exec(command);
				p.waitFor();
			}
		}
		catch (Exception e)
		{
			// Cannot proceed.
			return;
		}
		finally
		{
			if (p != null)
				p.destroy();
		}
	}

	private int getDaysDiffFromHiddenFile()
	{
		int _installYear = _installDate.get(Calendar.YEAR);
		int _expYear = _expDate.get(Calendar.YEAR);
		int yearDiff = _expYear - _installYear;

		// Counts 365 days per year of difference and ignores leap days: install on day 350, expiry
		// on day 20 of the next year gives 20 - 350 + 365 = 35.
		return _expDate.get(Calendar.DAY_OF_YEAR) - _installDate.get(Calendar.DAY_OF_YEAR) + 365 * yearDiff;

	}

	private void emptyHiddenFile()
	{

		Process p = null;
		try
		{
			_hiddenFile.delete();
			_hiddenFile.createNewFile();
			if (File.separator.equalsIgnoreCase("\\"))
			{
				// Probably windows - hide the file
				String command = "attrib +H " + _hiddenFile.getPath();
				p = Runtime.getRuntime().exec(command);
				p.waitFor();
			}
		}
		catch (Exception e)
		{
			// Cannot proceed.
			return;
		}
		finally
		{
			if (p != null)
				p.destroy();
		}
	}

	private boolean checkHiddenFile()
	{
		_installDate = Calendar.getInstance();
		if (!isEmpty(_code))
		{
			_installDate.setTime(decodeDate(Long.parseLong(_code)));
			// _evalDays comes from the hidden file, but expiry is judged by
			// getEvalDaysLeftForBeta, which counts from today to _expDate; true means a code was
			// present, not that days remain.
			_evalDays = getDaysDiffFromHiddenFile();
			if (getEvalDaysLeftForBeta() <= 0)
				_expired = true;
			return true;
		}
		return false;
	}

	private void checkSystemDate()
	{
		_evalDays = getDaysDiffFromBeta();
		if (_evalDays <= 0)
		{
			_expired = true;
		}
	}

	private boolean hiddenFileExists()
	{
		return _hiddenFile.exists();
	}

	private boolean isEmpty(String s)
	{
		return (s == null || s.length() == 0);
	}

	final static Date decodeDate(long code)
	{
		Date d = null;

		if (code != 0)
		{
			code ^= MAGIC;
			code = (code << 32) | (code >>> 32);
			d = new Date(code);
		}

		return d;
	}

	final static long decodeInstallDate(long code)
	{
		long time = 0l;
		if (code != 0)
		{
			code ^= MAGIC;
			time = (code << 32) | (code >>> 32);
		}
		return time;
	}

	private void setHiddenProps()
	{
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(_hiddenFile));
			String line = null;
			{
				// Only the first line is read; an empty first line leaves _code as it was.
				line = br.readLine();
				if (!isEmpty(line))
					_code = line;
			}
			br.close();
		}
		catch (Exception e)
		{
			// Ignore an unreadable hidden file
		}
	}

	private void setHiddenFile()
	{
		if (File.separator.equalsIgnoreCase("\\"))
		{
			// Probably windows
			String _hiddenfilename = getSystemDrive() + "\\.qpme8387.bin";
			_hiddenFile = new File(_hiddenfilename);
		}
		else
		{
			String _hiddenfilename = getUnixHome() + "/.qpme8387.bin";
			_hiddenFile = new File(_hiddenfilename);
		}
	}

	private String getEnv(String envvar)
	{
		Map<String, String> variables = System.getenv();
		String value = "";
		for (Map.Entry<String, String> entry : variables.entrySet())
		{
			String name = entry.getKey();
			// Environment names are matched ignoring case, so a request for HOME also finds home;
			// if nothing matches, value keeps its initial setting.
			if (name.equalsIgnoreCase(envvar.toUpperCase()))
			{
				value = entry.getValue();
				break;
			}
		}
		return value;
	}

	private String getUnixHome()
	{
		return getEnv("HOME");
	}

	private String getSystemDrive()
	{
		return getEnv("SYSTEMDRIVE");
	}

	private int getDaysDiffFromBeta()
	{
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		int _nowYear = now.get(Calendar.YEAR);
		int _expYear = _expDate.get(Calendar.YEAR);
		int yearDiff = _expYear - _nowYear;
		int daysLeft = _expDate.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) + 365 * yearDiff;
		return daysLeft;
	}

	public long getEvalDaysLeftForBeta()
	{
		int daysLeft = getDaysDiffFromBeta();
		// Clamps to zero so callers never see negative days; -5 becomes 0.
		if (daysLeft < 0)
		{
			daysLeft = 0;
		}

		return daysLeft;
	}

	public boolean isExpired()
	{
		return _expired;
	}

	public boolean isValidAtStartup()
	{
		return isValidHelper(true);
	}

	public boolean isValid()
	{
		return isValidHelper(false);
	}

	public boolean isValidHelper(boolean calledFromStartup)
	{
		return true;
	}

	private boolean validate(boolean calledFromStartup)
	{		
		// Non-startup calls return true at once; only the startup path takes the shared lock
		// before returning true.
		if (!calledFromStartup)
			return true; // It's validated at startup, so we assume it is valid;

		synchronized (getLockObject())
		{	
		}
		return true;
	}

	private void expiryException()
	{
		throw new RuntimeException(Messages.getString("TestUtil.evaluation_expired"));
	}

	private boolean validateBeta()
	{
		// Passes when not in beta, or when not expired and at least one day remains; otherwise it
		// logs and expiryException throws, so this method never returns false.
		if (!isBeta || (isExpired() == false && getEvalDaysLeftForBeta() > 0))
		{
			isValidLicense = true;
		}
		else
		{
			CFLanguageServerGateway.logInfo(Messages.getString("TestUtil.evaluation_expired"));
			expiryException();
		}
		return isValidLicense;
	}

	private class TimerHelper extends TimerTask
	{
		public void run()
		{
			try
			{
				if (cfbStartupPluginLoaded == false)
				{
					new Runnable()
					{
						public void run()
						{
							isValidHelper(true);
						}
					};
				}
			}
			catch (Throwable e)
			{
				return;
			}
			finally
			{
				// In finally so isCheckDone becomes true even when the body throws.
				isCheckDone = true;
			}
		}
	}

}
