package mdh.perilar;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class Logger
{
	/**
	 * Before init this writer has no autoflush, so lines may stay buffered.
	 */
	private static PrintWriter out = new PrintWriter(System.out);

	/**
	 * Closing the previous writer also closes the stream under it, System.out on the first call.
	 * If opening the file fails, out is left null.
	 */
	public static void init(File file, boolean append)
	{
		if (Logger.out != null)
		{
			Logger.out.close();
			Logger.out = null;
		}

		try
		{
			Logger.out = new PrintWriter(new FileWriter(file, append), true);
			System.err.println("Logging to " + file.getAbsolutePath());
			log("Logging to " + file.getAbsolutePath());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static PrintWriter getOut()
	{
		return Logger.out;
	}

	public static void log(String text)
	{
		Logger.out.println(DateUtil.formatDatetime(System.currentTimeMillis()) + "\t" + text);
	}

	public static void error(String text)
	{
		Logger.out.println(DateUtil.formatDatetime(System.currentTimeMillis()) + "\tERROR " + text);
	}

	public static void error(String text, Throwable t)
	{
		// The trace is bracketed by <<< and >>>. The flush is needed for the default writer.
		Logger.out.print(DateUtil.formatDatetime(System.currentTimeMillis()) + "\tERROR " + text + "\t<<<");
		t.printStackTrace(Logger.out);
		Logger.out.println(">>>");
		Logger.out.flush();
	}
}
