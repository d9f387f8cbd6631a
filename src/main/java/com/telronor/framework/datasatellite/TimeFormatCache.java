package com.telronor.framework.datasatellite;

import com.telronor.framework.application.MMAFApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton that holds the date formats used to parse server dates and render them for display.
 * SimpleDateFormat is not thread-safe, so every method here that parses or formats is synchronized
 * on this instance.
 */
public class TimeFormatCache
{
	private MMAFApplication application;
	private static TimeFormatCache instance;
	private SimpleDateFormat formatOut = null;
	private SimpleDateFormat formatIn = null;
	private SimpleDateFormat formatInNetSprint = null;
	
	private SimpleDateFormat formatOutCityGuide = null;
	private SimpleDateFormat formatInCityGuide = null;
	
	private SimpleDateFormat formatOutEventCityGuide = null;
	private SimpleDateFormat formatInEventCityGuide = null;
	
	
	/**
	 * Use getInstance to create and/or get the TimeFormatCache.
	 */
	private TimeFormatCache(MMAFApplication application)
	{
		this.application = application;
	}
	
	/**
	 * The application from the first call is kept, and the argument to any later call is ignored.
	 */
	public static TimeFormatCache getInstance(MMAFApplication application)
	{
		if (instance == null)
			instance = new TimeFormatCache(application);
		
		return instance;
	}
	
	
	/**
	 * Builds all seven formats at once, so the first getter that finds its field null fills every
	 * field.
	 */
	private synchronized void initDateFormat()
	{
		DataSatellite ds = application.getDataSatellite();
		String outDateStringTag = ds.getResource("pl__Display_articleViewDateFormat");
		String inDateStringTag = ds.getResource("pl__ServerSide_XMLFormat_ArticleListDateFormat");
		
		String outDateStringTagCityGuide = "dd/MM/yy";
		String inDateStringTagCityGuide = "yyyy-MM-dd'T'HH:mm:ss";
		
		//Example input: "2012-06-15 11:30:00"
		String inDateEventCityGuideFormat = "yyyy-MM-dd HH:mm:ss";
		
		//Example output: "måndag 10. jan 2011, kl 21:41"
		String outDateEventCityGuideFormat = "EEEE d. MMM yyyy', kl 'HH:mm";
		
		// Example input: "Fri, 15 Jun 2012 11:30:00 +0200". The day and month names are English,
		// so the locale must not follow the device.
		String inNetSprintStringTag = "EEE, dd MMM yyyy HH:mm:ss Z"; // from NetSprint usage.
		
		// Each locale is built from a language code read from a resource; a locale key such as
		// "da_DK" gives its language. The City Guide event formats read a different key,
		// "pl_Display_applicationLocale".
		Locale appLocale = new Locale(ds.getResource("pl__Display_applicationLocale").split("_")[0]);
		Locale appLocaleCityGuide = new Locale(ds.getResource("pl_Display_applicationLocale"));
		
		formatOut = new SimpleDateFormat(outDateStringTag, appLocale);
		formatIn = new SimpleDateFormat(inDateStringTag, Locale.ENGLISH); // Locale.ENGLISH is a MUST-be.
		formatInNetSprint = new SimpleDateFormat(inNetSprintStringTag, Locale.ENGLISH); // Locale.ENGLISH is a MUST-be.
		
		formatOutCityGuide = new SimpleDateFormat(outDateStringTagCityGuide, Locale.ENGLISH);
		formatInCityGuide = new SimpleDateFormat(inDateStringTagCityGuide, Locale.ENGLISH); // Locale.ENGLISH is a MUST-be.
		
		formatOutEventCityGuide = new SimpleDateFormat(outDateEventCityGuideFormat, appLocaleCityGuide);
		formatInEventCityGuide = new SimpleDateFormat(inDateEventCityGuideFormat, appLocaleCityGuide);
	}
	
	
	public synchronized SimpleDateFormat getInFormat()
	{
		if (formatIn == null)
		{
			initDateFormat();
		}
		
		return formatIn;
	}
	
	
	public synchronized SimpleDateFormat getInFormatCityGuide()
	{
		if (formatInCityGuide == null)
		{
			initDateFormat();
		}
		
		return formatInCityGuide;
	}
	
	public synchronized SimpleDateFormat getInEventFormatCityGuide()
	{
		if (formatInEventCityGuide == null)
		{
			initDateFormat();
		}
		
		return formatInEventCityGuide;
	}
	
	
	
	public synchronized SimpleDateFormat getInNetSprintFormat()
	{
		if (formatInNetSprint == null)
		{
			initDateFormat();
		}
		
		return formatInNetSprint;
	}
	
	
	
	
	public synchronized SimpleDateFormat getOutFormat()
	{
		if (formatOut == null)
		{
			initDateFormat();
		}
		
		return formatOut;
	}
	
	public synchronized SimpleDateFormat getOutFormatCityGuide()
	{
		if (formatOutCityGuide == null)
		{
			initDateFormat();
		}
		
		return formatOutCityGuide;
	}
	
	
	public synchronized SimpleDateFormat getOutEventFormatCityGuide()
	{
		if (formatOutEventCityGuide == null)
		{
			initDateFormat();
		}
		
		return formatOutEventCityGuide;
	}
	
	
	/**
	 * Parses with the server list format first and falls back to the NetSprint format. The result
	 * is then rendered with the display format; a string neither format reads gives "".
	 */
	public synchronized String getFormatedDate(String dateString)
	{
		Date date = null;
		
		try
		{
			date = getInFormat().parse(dateString);
		}
		catch (ParseException e)
		{
			try
			{
				// try parsing if possible format of string date is from NetSprint.
				date = getInNetSprintFormat().parse(dateString);
			}
			catch (ParseException e1)
			{
				e1.printStackTrace();
			}
		}

		String res = date == null ? "" : getOutFormat().format(date);
		// quick fix to "format" strings coming from the server. (Capitalizing first letter, and changing ".." into ".")
		if (res.length() > 0)
		{
			// Example: "måndag 10. jan 2011" becomes "Måndag 10. jan 2011".
			String rep = "" + res.charAt(0);
			res = res.replaceFirst(rep, rep.toUpperCase()).replace("..", ".");
		}
		

		return res;
	}
	
	
	
	/**
	 * Uses the same parse fallback as getFormatedDate, but returns the parsed Date.
	 */
	public synchronized Date getDate(String dateString)
	{
		Date date = null;
		
		try
		{
			date = getInFormat().parse(dateString);
		}
		catch (ParseException e)
		{
			try
			{
				// try parsing if possible format of string date is from NetSprint.
				date = getInNetSprintFormat().parse(dateString);
			}
			catch (ParseException e1)
			{
				e1.printStackTrace();
			}
		}

		return date;
	}
	
	
	
	

	/**
	 * Converts a date string in the output format (resource "pl__Display_articleViewDateFormat",
	 * locale from resource "pl__Display_applicationLocale") to a date.
	 * 
	 * @param dateString
	 * @return Date object from string, or null if it could not be parsed
	 */
	public synchronized Date outDateStringToDate(String dateString)
	{
		// Reads formatOut directly instead of through getOutFormat, so the formats have to be
		// built here first.
		if (formatOut == null)
		{
			initDateFormat();
		}
		
		Date result = null;
		try
		{
			result = formatOut.parse(dateString);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	
	
	
	
	//------------------------City Guide methods-------------------------
	
	
	
	
	public synchronized String getFormatedDateCityGuide(String dateString)
	{
		// For City Guide dates, "2012-06-15T11:30:00" is rendered as "15/06/12". The NetSprint
		// format is the fallback.
		Date date = null;
		
		try
		{
			date = getInFormatCityGuide().parse(dateString);
		}
		catch (ParseException e)
		{
			try
			{
				// try parsing if possible format of string date is from NetSprint.
				date = getInNetSprintFormat().parse(dateString);
			}
			catch (ParseException e1)
			{
				e1.printStackTrace();
			}
		}
		
		String res = date == null ? "" : getOutFormatCityGuide().format(date);
		// quick fix to "format" strings coming from the server. (Capitalizing first letter, and changing ".." into ".")
		if (res.length() > 0)
		{
			String rep = "" + res.charAt(0);
			res = res.replaceFirst(rep, rep.toUpperCase()).replace("..", ".");
		}
		

		return res;
	}
	
	
	
	
	public synchronized Date getDateCityGuide(String dateString)
	{
		Date date = null;
		
		try
		{
			date = getInFormatCityGuide().parse(dateString);
		}
		catch (ParseException e)
		{
			try
			{
				// try parsing if possible format of string date is from NetSprint.
				date = getInNetSprintFormat().parse(dateString);
			}
			catch (ParseException e1)
			{
				e1.printStackTrace();
			}
		}
		
		return date;
	}
	
	

	/**
	 * Converts a date string in the City Guide output format ("dd/MM/yy") to a date.
	 * 
	 * @param dateString
	 * @return Date object from string, or null if it could not be parsed
	 */
	public synchronized Date outDateStringToDateCityGuide(String dateString)
	{
		// With "yy", a two-digit year is placed within 80 years before and 20 years after the
		// moment the format was created.
		if (formatOutCityGuide == null)
		{
			initDateFormat();
		}
		
		Date result = null;
		try
		{
			result = formatOutCityGuide.parse(dateString);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	
	
	

	
	
	public synchronized String getFormatedEventDateCityGuide(String dateString)
	{
		// Input such as "2012-06-15 11:30:00" falls back to the NetSprint format. Output uses the
		// City Guide locale's event pattern, then its first letter is upper-cased.
		Date date = null;
		
		try
		{
			date = getInEventFormatCityGuide().parse(dateString);
		}
		catch (ParseException e)
		{
			try
			{
				// try parsing if possible format of string date is from NetSprint.
				date = getInNetSprintFormat().parse(dateString);
			}
			catch (ParseException e1)
			{
				e1.printStackTrace();
			}
		}
		
		String res = date == null ? "" : getOutEventFormatCityGuide().format(date);

		if (res.length() > 0)
		{
			String rep = "" + res.charAt(0);
			res = res.replaceFirst(rep, rep.toUpperCase()).replace("..", ".");
		}
		

		return res;
	}
	
	
	
	public synchronized Date getEventDateCityGuide(String dateString)
	{
		Date date = null;
		
		try
		{
			date = getInEventFormatCityGuide().parse(dateString);
		}
		catch (ParseException e)
		{
			try
			{
				// try parsing if possible format of string date is from NetSprint.
				date = getInNetSprintFormat().parse(dateString);
			}
			catch (ParseException e1)
			{
				e1.printStackTrace();
			}
		}
		
		return date;
	}
	
	
	
	/**
	 * Converts an event date string in the City Guide event output format
	 * (locale from resource "pl_Display_applicationLocale") to a date.
	 * 
	 * @param dateString
	 * @return Date object from string, or null if it could not be parsed
	 */
	public synchronized Date outEventDateStringToDateCityGuide(String dateString)
	{
		if (formatOutEventCityGuide == null)
		{
			initDateFormat();
		}
		
		Date result = null;
		try
		{
			result = formatOutEventCityGuide.parse(dateString);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return result;
	}
	
	
}
