/*
 * Logs an exception and its stack trace at error level; a null message prints as "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ExceptionLogger
{
	public static void log(Exception e)
	{
		Log.e("ExceptionLogger", String.valueOf(e.getMessage()), e);
	}
}
