package ru.raltenor.discounts.io;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.raltenor.discounts.utils.Logger;
import ru.raltenor.discounts.utils.ParserUtils;

/**
 * Base for handlers that turn one JSON string into content provider operations and, separately,
 * into a Bundle. Subclasses supply both parsers and share the Gson from ParserUtils.
 */
public abstract class CompositeJsonBundleHandler {

	private static final String TAG = CompositeJsonBundleHandler.class.getSimpleName();
	private final String mAuthority;

	protected Gson gson;

	public CompositeJsonBundleHandler(String authority) {
		mAuthority = authority;
		gson = ParserUtils.newGson();
	}

	/**
	 * Parse the given string of JSON, applying the results as a
	 * {@link ContentProviderOperation} batch.
	 *
	 * @throws HandlerException 
	 */
	public ContentProviderResult[] parseAndApply(String body, ContentResolver resolver) {
		try {
			final ArrayList<ContentProviderOperation> batch = parse(body, resolver);
			long start = System.currentTimeMillis();
			// Every operation goes to the authority given at construction, in one applyBatch call.
			ContentProviderResult[] result = resolver.applyBatch(mAuthority, batch);
			Logger.e(TAG, "apply batch took " + (System.currentTimeMillis() - start) + "ms");
			return result;
		} catch (RemoteException e) {
			// RemoteException leaves as a HandlerException thrown unchecked, though nothing is
			// declared. OperationApplicationException is wrapped in a RuntimeException instead.
			throw sneakyThrow(new HandlerException("Problem applying batch operation", e));
		} catch (OperationApplicationException e) {
			throw new RuntimeException("Problem applying batch operation", e);
		}
	}

	/**
	 * Parse the given string of JSON response into a list of
	 * {@link ContentProviderOperation}.
	 *
	 * @param body
	 *            The response from an server, encoded as JSON.
	 * @param resolver
	 *            ContentResolver to use when making remote requests.
	 * @return list of {@link ContentProviderOperation} that will insert the
	 *         parsed data.
	 */
	public abstract ArrayList<ContentProviderOperation> parse(String body, ContentResolver resolver);
	
	/**
	 *  Parse the given string of JSON response into a {@link Bundle}
	 */	
	public abstract Bundle parseAndGetBundle(String body);

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the checked exception propagates as it is. The
		// RuntimeException return type only lets callers write "throw".
		throw (T) thrown;
	}
}
