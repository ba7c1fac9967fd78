package ru.raltenor.discounts.io;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import ru.raltenor.discounts.utils.ParserUtils;
import ru.raltenor.discounts.utils.TimeProfiler;

/**
 * Streams JSON into content provider operations and applies them against the authority given at
 * construction.
 */
public abstract class JsonHandler {

    protected Gson gson;

    public JsonHandler(String authority) {
        this.authority = authority;
        this.gson = ParserUtils.newGson();
    }

    /**
     * Returns the text of a JSON file from the raw resources.
     */
    public static String loadResourceJson(Context context, int resourceId)
            throws IOException {
        // Reads the whole raw resource into memory as UTF-8. The stream is closed even if reading
        // fails.
        InputStream fis = context.getResources().openRawResource(resourceId);
        Writer writer = new StringWriter();

        // 1024 * 4 = 4096 chars per read.
        char[] buffer = new char[1024 * 4];
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis,
                    "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            fis.close();
        }
        return writer.toString();
    }

    /**
     * Reads one scalar. Objects, arrays and names throw IOException, and JSON null is skipped and
     * returned as null.
     */
    public static Object nextParserValue(JsonReader parser) throws IOException {
        switch (parser.peek()) {
            case BEGIN_OBJECT:
                throw new IOException("wrong json format near json object");
            case BEGIN_ARRAY:
                throw new IOException("wrong json format near json array");
            case NAME:
                throw new IOException("wrong json format near field " + parser.nextName());
            case NUMBER:
                try {
                    // 42 returns a Long. 4.2 fails here and, since the token is kept, is read
                    // again as a Double.
                    return parser.nextLong();
                } catch (Exception e) {
                    return parser.nextDouble();
                }
            case STRING:
                return parser.nextString();
            case BOOLEAN:
                return parser.nextBoolean();
            default:
                parser.skipValue();
                return null;
        }
    }

    private final String authority;


    public String getAuthority() {
        return authority;
    }


    /**
     * Parse the given JSON response into a list of {@link ContentProviderOperation}.
     *
     * @param parser   JSON to read from.
     * @param resolver {@link ContentResolver} to use when making remote requests.
     * @return list of {@link ContentProviderOperation} that will insert the parsed data.
     */
    public abstract ArrayList<ContentProviderOperation> parse(JsonReader parser, ContentResolver resolver);

    /**
     * Parse the given JSON response into
     * {@link ContentProviderOperation} and apply them as a batch.
     *
     * @param parser   The response from an server, encoded as JSON.
     * @param resolver ContentResolver to use when making remote requests.
     * @return {@link ContentProviderResult} from operation batch.
     * @throws HandlerException
     */
    public ContentProviderResult[] parseAndApply(JsonReader parser, ContentResolver resolver) {
        try {

            // Parse and apply are timed separately.
            TimeProfiler parseProfiler = new TimeProfiler("parse", true);
            final ArrayList<ContentProviderOperation> batch = parse(parser, resolver);
            parseProfiler.stop();

            TimeProfiler batchProfider = new TimeProfiler("resolver.applyBatch", true);
            ContentProviderResult[] result = resolver.applyBatch(authority, batch);
            batchProfider.stop();
            return result;
        } catch (RemoteException e) {
            // RemoteException is thrown as an undeclared HandlerException.
            // OperationApplicationException becomes a RuntimeException.
            throw sneakyThrow(new HandlerException("Problem applying batch operation", e));
        } catch (OperationApplicationException e) {
            throw new RuntimeException("Problem applying batch operation", e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the checked exception propagates as it is.
        throw (T) thrown;
    }

}
