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
	private static final PrintWriter STDOUT = new PrintWriter(System.out);

	private static PrintWriter out = STDOUT;

	/**
	 * Closing the previous writer also closes the stream under it; the default writer is only
	 * flushed, so System.out stays open. If opening the file fails, out goes back to the default.
	 */
	public static void init(File file, boolean append)
	{
		if (Logger.out != null)
		{
			if (Logger.out == STDOUT)
				Logger.out.flush();
			else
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
			Logger.out = STDOUT;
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
