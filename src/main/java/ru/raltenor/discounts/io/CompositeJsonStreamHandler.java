/*
 * Turns a streamed JSON response into a Bundle of result values plus an optional batch of content
 * provider operations, and applies that batch under the handler's authority. Subclasses implement
 * parse, and parseAndApply calls it, applies any operations and returns the arguments. The cache
 * directory and flag are only stored and exposed here.
 */
package ru.raltenor.discounts.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ru.raltenor.discounts.utils.Logger;

public abstract class CompositeJsonStreamHandler {

	private static final String TAG = CompositeJsonStreamHandler.class
			.getSimpleName();
	private File cacheDir;

	/**
	 * Pairs what parse produced: the operations for applyBatch, which may be null to skip the
	 * write, and the Bundle handed back to the caller.
	 */
	public static class ArgumentsAndBatchOperations {
		public ArrayList<ContentProviderOperation> batchOperations;
		public Bundle resultArguments;
	}

	private boolean cacheToFile = false;
	private final String authority;

	public CompositeJsonStreamHandler(String authority) {
		this.authority = authority;
	}

	public String getAuthority() {
		return authority;
	}

	public File getCacheDir() {
		return cacheDir;
	}

	public boolean isCacheToFile() {
		return cacheToFile;
	}

	/**
	 * Reads one scalar value. Objects, arrays and field names are rejected with an IOException,
	 * and a field name is consumed to build the message.
	 */
	public Object nextParserValue(JsonReader parser) throws IOException {
		switch (parser.peek()) {
		case BEGIN_OBJECT:
			throw new IOException("wrong json format near json object");
		case BEGIN_ARRAY:
			throw new IOException("wrong json format near json array");
		case NAME:
			throw new IOException("wrong json format near field "
					+ parser.nextName());
		case NUMBER:
			// Whole numbers come back as Long. A value such as 3.5 makes nextLong throw, and
			// nextDouble then returns 3.5.
			try {
				return parser.nextLong();
			} catch (Exception e) {
				return parser.nextDouble();
			}
		case STRING:
			return parser.nextString();
		case BOOLEAN:
			return parser.nextBoolean();
		// Any other token, such as a JSON null, is skipped and yields null.
		default:
			parser.skipValue();
			return null;
		}
	}

	/**
	 * Parses the JSON stream into result arguments and batch operations.
	 * 
	 * @param parser
	 *            - JsonParser to current Json stream
	 * @throws HandlerException
	 *             when there was error parsing the body.{@link HandlerException}
	 * @return result arguments and batch operations to apply
	 */
	public abstract ArgumentsAndBatchOperations parse(
			JsonReader parser, ContentResolver resolver) throws HandlerException;

	/**
	 * Parse the given string of JSON at json stream, applying the results as a
	 * {@link ContentProviderOperation} batch.
	 * 
	 * @throws HandlerException
	 */
	public Bundle parseAndApply(JsonReader parser, ContentResolver resolver) {
		try {
			final ArgumentsAndBatchOperations parseResult = parse(parser, resolver);
			// A null batch means there is nothing to write, but the result arguments are still
			// returned.
			if (parseResult.batchOperations != null) {
				long start = System.currentTimeMillis();
				resolver.applyBatch(
						getAuthority(), parseResult.batchOperations);
				Logger.e(TAG, "apply batch took "
						+ (System.currentTimeMillis() - start) + "ms");
			}
			return parseResult.resultArguments;
		} catch (HandlerException e) {
			// A HandlerException passes through unchanged and a RemoteException is wrapped in one,
			// both thrown without a throws clause. An OperationApplicationException becomes a
			// RuntimeException.
			throw sneakyThrow(e);
		} catch (RemoteException e) {
			throw sneakyThrow(new HandlerException("Problem applying batch operation", e));
		} catch (OperationApplicationException e) {
			throw new RuntimeException("Problem applying batch operation", e);
		}
	}

	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public void setCacheToFile(File cacheDir) {
		// Caching is on exactly when a directory is given, and passing null turns it off and
		// clears the directory.
		cacheToFile = cacheDir == null ? false : true;
		this.cacheDir = cacheDir;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
