/*
 * Static logging helper over android.util.Log that starts each message with a class and method
 * name taken from the current stack. It picks the log tag by matching that class's package against
 * registered prefixes. Every level method (d, e, i, v, w) logs only while logEnabled is true and
 * goes through formatMessage. formatMessage also overwrites the shared logTag just before the Log
 * call reads it. Tags are registered with setCustomLogTag, and enabling starts from the platform's
 * loggable setting for the jamlog tag.
 */
package games.jamba.log;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;

public class applog {
	/**
	 * Shared by every log call; formatMessage replaces it each time, so a value from setLogTag
	 * lasts only until the next formatted message.
	 */
	public static String logTag;
	public static boolean logEnabled;

	/**
	 * Maps a package prefix to a tag; only the first registration for each prefix is kept.
	 */
	public static HashMap<String, String> customTags;

	static {
		logTag = "JAM_LOG";
		// True only when the platform reports the jamlog tag loggable at VERBOSE; setLogEnable
		// overrides it at run time.
		logEnabled = Log.isLoggable("jamlog", Log.VERBOSE);
		customTags = new HashMap<String, String>();
	}

	// Builds the log line from the calling class and method and selects the tag registered for its package.
	public static String formatMessage(Object... messages) {
		Throwable t = new Throwable().fillInStackTrace();
		StackTraceElement[] stackTraceElement = t.getStackTrace();
		String[] trace = {"<unknown>", "<unknown>"};

		// Only frame 3 of the stack is read; with three or fewer frames both parts stay <unknown>
		// and no prefix can match.
		if (stackTraceElement.length > 3) {
			String[] elems = stackTraceElement[3].getClassName().split("\\.");
			trace[1] = stackTraceElement[3].getClassName().substring(0, stackTraceElement[3].getClassName().lastIndexOf("."));
			// Simple names of one or two characters keep the last three segments, so com.x.y.ab
			// yields x.y.ab, while com.x.y.Foo yields just Foo; trace[1] is com.x.y in both cases.
			if (elems[elems.length - 1].length() <= 2) {
				if (elems.length >= 3)
					trace[0] = elems[elems.length - 3] + "." + elems[elems.length - 2] + "." + elems[elems.length - 1];
				else
					trace[0] = stackTraceElement[3].getClassName();
			} else {
				trace[0] = elems[elems.length - 1];
			}
			trace[0] += "->" + stackTraceElement[3].getMethodName();
		}

		String pkgName = trace[1];
		String customTag = "JAM_LOG";
		// The first registered prefix that the package starts with supplies the tag; with no match
		// JAM_LOG is used.
		for (String tagName : customTags.keySet()) {
			if (pkgName.startsWith(tagName)) {
				customTag = customTags.get(tagName);
				break;
			}
		}
		logTag = customTag;

		StringBuilder logMessage = new StringBuilder();

		if (messages != null && messages.length > 0) {
			// Arguments are joined with " -> "; int, double, float and String arrays print their
			// elements and exceptions print only their message, so formatMessage("load", 3) from
			// Foo.run gives [Foo->run]::  load -> 3.
			for (Object message : messages) {
				if (logMessage.length() > 0)
					logMessage.append(" -> ");
				if (message instanceof int[])
					logMessage.append(Arrays.toString((int[]) message));
				else if (message instanceof double[])
					logMessage.append(Arrays.toString((double[]) message));
				else if (message instanceof float[])
					logMessage.append(Arrays.toString((float[]) message));
				else if (message instanceof String[])
					logMessage.append(Arrays.toString((String[]) message));
				else if (message instanceof Exception)
					logMessage.append(((Exception) message).getMessage());
				else if (message == null)
					logMessage.append("null");
				else
					logMessage.append(message.toString());
			}
			return String.format("[%s]::  %s", trace[0], logMessage.toString());
		}

		// With no arguments only the location is returned, such as Foo->run.
		return String.format("%s", trace[0]);
	}

	public static void d() {
		if (logEnabled == true) {
			String msg = formatMessage();
			Log.d(logTag, msg);
		}
	}

	public static <T> void d(T data) {
		if (logEnabled == true) {
			String msg = formatMessage(data);
			Log.d(logTag, msg);
		}
	}

	public static void d(Object... data) {
		if (logEnabled == true) {
			String msg = formatMessage(data);
			Log.d(logTag, msg);
		}
	}
	public static <T> void e(T data) {
		if (logEnabled == true) {
			String msg = formatMessage(data);
			Log.e(logTag, msg);
		}
	}

	public static void e(Object... data) {
		if (logEnabled == true) {
			String msg = formatMessage(data);
			Log.e(logTag, msg);
		}
	}

	public static <T> void i(T data) {
		if (logEnabled == true) {
			String msg = formatMessage(data);
			Log.i(logTag, msg);
		}
	}

	public static void i(Object... data) {
		if (logEnabled == true) {
			String msg = formatMessage(data);
			Log.i(logTag, msg);
		}
	}

	public static void printFullStackTrace() {
		Throwable t = new Throwable().fillInStackTrace();
		StackTraceElement[] stackTraceElement = t.getStackTrace();
		// Logs at error level whether or not logEnabled is set; frame 0 is this method itself.
		for (int idx = 0; idx < stackTraceElement.length; idx++)
			Log.e(logTag, "" + stackTraceElement[idx]);
	}

	public static void printStackTrace(int traceLimit) {
		Throwable t = new Throwable().fillInStackTrace();
		StackTraceElement[] stackTraceElement = t.getStackTrace();

		// A limit of -1 or one beyond the stack depth prints every frame, and any other negative
		// limit prints nothing.
		if (traceLimit == -1 || traceLimit > stackTraceElement.length)
			traceLimit = stackTraceElement.length;

		for (int idx = 0; idx < traceLimit; idx++)
			Log.e(logTag, "" + stackTraceElement[idx]);
	}

	public static void setCustomLogTag(String pkgName, String tag) {
		// A prefix that is already present keeps its first tag, and later tags for it are ignored.
		if (!customTags.containsKey(pkgName))
			customTags.put(pkgName, tag);
	}

	public static void setLogEnable(boolean val) {
		applog.logEnabled = val;
	}

	public static void setLogTag(String tag) {
		logTag = tag;
	}

	public static <T> void v(T data) {
		if (logEnabled == true) {
			String msg = formatMessage(data);
			Log.v(logTag, msg);
		}
	}

	public static void v(Object... data) {
		if (logEnabled == true) {
			String msg = formatMessage(data);
			Log.v(logTag, msg);
		}
	}

	public static <T> void w(T data) {
		if (logEnabled) {
			String msg = formatMessage(data);
			Log.w(logTag, msg);
		}
	}

	public static void w(Object... data) {
		if (logEnabled) {
			String msg = formatMessage(data);
			Log.w(logTag, msg);
		}
	}
}
