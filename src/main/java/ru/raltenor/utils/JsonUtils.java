/*
 * Reads a whole InputStream into a String and creates Gson instances that share one date format.
 */
package ru.raltenor.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class JsonUtils {
	
	private static Pattern emptyJsonObjectPattern = Pattern.compile("^\\s?\\{\\s?\\}\\s?$");
	private static Pattern emptyJsonObjectArrayPattern = Pattern.compile("^\\s?\\[\\s?\\]\\s?$");

	public static String readStream(InputStream is) throws IOException {
        // The reader uses the platform default charset and is not closed here, so the caller still
        // owns is and closes it.
        InputStreamReader isr = new InputStreamReader(is);
        StringBuilder res = new StringBuilder();
        
    	char[] buff = new char[1024];
    	int count;
    	while ((count = isr.read(buff)) > 0)
    		res.append(buff, 0, count);
        
        return res.toString();
	}
	
	public static Gson createGson() {
		return createGsonBuilder().create();
	}

	/**
	 * Returning the builder lets callers add settings before create(); Z in the pattern reads and
	 * writes a numeric zone offset such as +0300.
	 */
	public static GsonBuilder createGsonBuilder() {
		GsonBuilder gb = new GsonBuilder();
        gb.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return gb;
	}
}
