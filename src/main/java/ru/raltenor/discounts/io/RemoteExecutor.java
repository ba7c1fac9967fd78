/*
 * Runs OkHttp requests synchronously and passes each successful response body to one of several
 * handler kinds: JSON applied to the ContentResolver, JSON turned into a Bundle, composite
 * handlers that do both, and XML pull parsing. The Request-taking entry points share one order:
 * time the whole call, execute through getHttpClientExecute, reject non-successful status codes in
 * throwIfHasErrorInStatusLine, then hand the Response to the matching private handle method, which
 * closes the body stream. IOExceptions along the way are rethrown as HandlerException naming the
 * request, and every path except the XML one logs before rethrowing.
 */
package ru.raltenor.discounts.io;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import lombok.SneakyThrows;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.raltenor.discounts.io.resp.ErrorCodeHolder;
import ru.raltenor.discounts.utils.Logger;
import ru.raltenor.discounts.utils.ParserUtils;
import ru.raltenor.discounts.utils.TimeProfiler;

public class RemoteExecutor implements Executor {
    private static final String TAG = RemoteExecutor.class.getSimpleName();
    /**
     * Byte threshold at which cacheToFiles closes the current temp file and starts a new one; the
     * check runs after a write, so a file can pass this value by up to one 4096-byte buffer.
     */
    private static final int MAX_FILE_SIZE = 362496;

    private final ContentResolver mResolver;
    private OkHttpClient httpClient;

    /**
     * Package-private, so only code in this io package builds an executor; the resolver is what
     * JSON and XML handlers apply their results to.
     */
    RemoteExecutor(OkHttpClient httpClient, ContentResolver resolver) {
        this.httpClient = httpClient;
        mResolver = resolver;
    }

    /**
     * Streams the response body into one or more temp files in tempDir and returns them in
     * creation order; an empty body yields an empty list and creates no file.
     */
    private ArrayList<File> cacheToFiles(Request request,
        Response resp,
        File tempDir) throws IOException {
        ArrayList<File> tempFiles = new ArrayList<>();
        InputStream input = null;
        try {
            input = resp.body().byteStream();
            Uri parsedUri = Uri.parse(request.url().toString());
            // The last URL path segment plus a running counter forms each temp file's name prefix,
            // so the files of one response share a recognizable stem.
            String uriNameForPrint = parsedUri.getLastPathSegment();

            int count;
            byte data[] = new byte[4096];

            int currentFileSize = 0;
            int currentFileNu = 0;
            OutputStream out = null;
            while ((count = input.read(data)) > 0) {
                // A null stream means no file is open, either at the start or just after a
                // rollover, so a new file is created only once there are bytes to write into it.
                if (out == null) {
                    // Нужно создавать новый временный файл
                    File tempFile = File.createTempFile(uriNameForPrint + currentFileNu, null, tempDir);
                    tempFiles.add(tempFile);
                    out = new FileOutputStream(tempFile);
                    currentFileNu++;
                }
                out.write(data, 0, count);

                currentFileSize += count;

                // Переполнение временного файла
                if (currentFileSize > MAX_FILE_SIZE) {
                    out.flush();
                    out.close();
                    out = null;

                    currentFileSize = 0;
                }
            }
            // Closes the last partly filled file; a file that was just rolled over is already null
            // here and needs nothing.
            if (out != null) {
                out.close();
            }

            return tempFiles;
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Executes the request passed as parameter.
     */
    private Response getHttpClientExecute(Request request) throws IOException {
        TimeProfiler p;

        // Times only the blocking network call; reading the body happens later in the handle
        // methods.
        p = new TimeProfiler("mHttpClient.execute(" + request.url().toString() + ")", true);
        Call call = httpClient.newCall(request);
        Response resp = call.execute();
        p.stop();
        return resp;
    }

    /**
     * Reads the whole body into one string so it can be parsed twice: first applied to the
     * resolver, then turned into the Bundle returned to the caller.
     */
    private Bundle handleCompositeJsonBundleResponse(Request request,
        CompositeJsonBundleHandler handler, Response resp) throws IOException {
        TimeProfiler p;
        InputStream input = resp.body().byteStream();
        Bundle result;
        try {
            p = new TimeProfiler("ParserUtils.inputStreamToString(" + request.url().toString() + ")", true);
            final String contentString = ParserUtils.inputStreamToString(input);
            p.stop();

            handler.parseAndApply(contentString, mResolver);

            // Для получения данных для ответа на контент провайдер
            p = new TimeProfiler("handler.parseAndGetBundle(" + request.url().toString() + ")", true);
            result = handler.parseAndGetBundle(contentString);
            p.stop();
            System.gc();
        } finally {
            if (input != null) {
                input.close();
            }
        }
        return result;
    }

    private Bundle handleCompositeJsonStreamResponse(Request request,
        CompositeJsonStreamHandler handler, Response resp) throws IOException {
        // With file caching the body is fully downloaded into temp files before parsing starts and
        // is then read back through FilesInputStream; without it the parser reads straight from
        // the network stream.
        boolean isCached = handler.isCacheToFile();
        InputStream input;
        FilesInputStream filesInput = null;
        ArrayList<File> tempFiles = null;

        if (isCached) {
            tempFiles = cacheToFiles(request, resp, handler.getCacheDir());
            filesInput = new FilesInputStream(tempFiles);
            input = filesInput;
        } else {
            input = resp.body().byteStream();
        }

        final String contextStr = "handler.parseAndApply(" + request.url().toString() + ")";
        TimeProfiler p = new TimeProfiler(contextStr, true);
        try {
            return handler.parseAndApply(ParserUtils.newJsonReader(input), mResolver);
        } catch (IOException e) {
            // Only the cached path can report which temp file was being read when parsing failed.
            if (filesInput != null) {
                Logger.i(TAG, "The problem: " + filesInput.getCurrentFileDescription());
            }

            throw e;
        } finally {
            // The input is closed before the temp files are deleted, and deletion runs on both
            // success and failure, so cached files do not outlive this call.
            if (input != null) {
                input.close();
            }
            if (tempFiles != null) {
                for (File tempFile : tempFiles) {
                    tempFile.delete();
                }
            }
            p.stop();
        }
    }

    /**
     * Like handleCompositeJsonBundleResponse but without the resolver step: the body string is
     * parsed only into a Bundle.
     */
    private Bundle handleJsonBundleResponse(Request request, JsonBundleHandler handler, Response resp)
        throws IOException {
        InputStream input = resp.body().byteStream();
        try {
            TimeProfiler p = new TimeProfiler(
                "ParserUtils.inputStreamToString(" + request.url().toString() + ")", true);
            final String contentString = ParserUtils.inputStreamToString(input);
            p.stop();

            p = new TimeProfiler("handler.parseAndGetBundle(" + request.url().toString() + ")", true);
            Bundle result = handler.parseAndGetBundle(contentString);
            p.stop();

            return result;
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Streaming counterpart of handleJsonBundleResponse: the handler pulls from a JSON reader over
     * the body, so the body is never held as one string.
     */
    private Bundle handleJsonBundleStreamResponse(Request request, JsonBundleStreamHandler handler,
        Response resp) throws IOException {
        InputStream input = resp.body().byteStream();
        final TimeProfiler profiler = new TimeProfiler(
            "handler.parseAndGetBundle(" + request.url().toString() + ")", true);
        try {
            return handler.parseAndGetBundle(ParserUtils.newJsonReader(input));
        } finally {
            profiler.stop();
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Executes the request using the given {@link JsonHandler}.
     */
    private ContentProviderResult[] handleJsonHandlerResponse(Request request, JsonHandler handler,
        Response resp) throws IOException {
        InputStream input = resp.body().byteStream();
        final TimeProfiler profiler = new TimeProfiler(
            "handler.parseAndApply(" + request.url().toString() + ")", true);
        try {
            return handler.parseAndApply(ParserUtils.newJsonReader(input), mResolver);
        } finally {
            profiler.stop();
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * The pull parser's checked XmlPullParserException is wrapped into HandlerException, which
     * execute(Request, XmlHandler) rethrows unchanged.
     */
    private void handlerXmlResponse(Request request, XmlHandler handler, Response resp) throws IOException {
        InputStream input = resp.body().byteStream();
        final TimeProfiler profiler = new TimeProfiler(
            "handler.parseAndApply(" + request.url().toString() + ")", true);
        try {
            XmlPullParser parser = ParserUtils.newPullParser(input);
            handler.parseAndApply(parser, mResolver);
        } catch (XmlPullParserException e) {
            throw new HandlerException("Malformed response for " + request.toString(), e);
        } finally {
            if (input != null) {
                input.close();
            }
            profiler.stop();
        }
    }

    /**
     * If response has error in status line, throws an exception
     */
    private void throwIfHasErrorInStatusLine(Request request, Response response)
        throws HandlerException {
        // isSuccessful covers status codes 200 to 299; outside that range the response is closed
        // here because no handle method will run to close its body, while on success the body
        // stays open for the handler.
        if (!response.isSuccessful()) {
            final String errorMessage = "Unexpected server response " + response.toString()
                + " for " + request.toString();
            final ErrorCodeHolder errorHolder = ErrorCodeHolder.createErrorCodeHolder(
                2, errorMessage);
            response.close();
            throw new HandlerException(errorHolder);
        }
    }

    /**
     * Builds a default GET request from the URL string and discards the ContentProviderResult
     * array returned by the Request overload.
     */
    @Override
    public void execute(String url, JsonHandler handler) throws HandlerException {
        Request.Builder request = new Request.Builder();
        request.url(url);
        execute(request.build(), handler);
    }

    /**
     * A HandlerException from the status check or the handler is logged and rethrown as is, while
     * any IOException becomes a HandlerException naming the request; the profiler spans download
     * and both parse steps.
     */
    @Override
    public Bundle executeComposite(Request request, CompositeJsonBundleHandler handler)
        throws HandlerException {
        final TimeProfiler profiler =
            new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        try {
            Response resp = getHttpClientExecute(request);
            throwIfHasErrorInStatusLine(request, resp);
            return handleCompositeJsonBundleResponse(request, handler, resp);
        } catch (HandlerException e) {
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            throw new HandlerException("Problem reading remote response for "
                + request.toString(), e);
        } finally {
            profiler.stop();
        }
    }

    /**
     * Same URL-to-GET shortcut as the JsonHandler overload, but returns the handler's Bundle.
     */
    @Override
    public Bundle execute(String url, JsonBundleStreamHandler handler) throws HandlerException {
        Request.Builder request = new Request.Builder();
        request.url(url);
        return execute(request.build(), handler);
    }

    /**
     * Executes the request using the given {@link JsonHandler}.
     */
    @Override
    public ContentProviderResult[] execute(Request request, JsonHandler handler)
        throws HandlerException {
        final TimeProfiler profiler =
            new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        try {
            Response resp = getHttpClientExecute(request);
            throwIfHasErrorInStatusLine(request, resp);
            return handleJsonHandlerResponse(request, handler, resp);
        } catch (HandlerException e) {
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            throw new HandlerException("Problem reading remote response for "
                + request.toString(), e);
        } finally {
            profiler.stop();
        }
    }

    /**
     * The profiler here covers the download, any temp-file caching and the parse, since all three
     * happen inside handleCompositeJsonStreamResponse.
     */
    @Override
    public Bundle executeComposite(Request request, CompositeJsonStreamHandler handler)
        throws HandlerException {
        String contextString = "RemoteExecutor.execute(" + request.url().toString() + ")";

        final TimeProfiler profiler = new TimeProfiler(contextString, true);
        try {
            Response resp = getHttpClientExecute(request);
            throwIfHasErrorInStatusLine(request, resp);

            return handleCompositeJsonStreamResponse(request, handler, resp);
        } catch (HandlerException e) {
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            throw new HandlerException("Problem reading remote response for "
                + request.toString(), e);
        } finally {
            profiler.stop();
        }
    }

    /**
     * Executes the request using the given {@link JsonBundleStreamHandler}.
     */
    @Override
    public Bundle execute(Request request, JsonBundleStreamHandler handler) throws HandlerException {
        final TimeProfiler profiler = new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        try {
            Response resp = getHttpClientExecute(request);
            throwIfHasErrorInStatusLine(request, resp);
            return handleJsonBundleStreamResponse(request, handler, resp);
        } catch (HandlerException e) {
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            throw new HandlerException("Problem reading remote response for " + request.toString(), e);
        } finally {
            profiler.stop();
        }
    }

    /**
     * Buffers the full body as a string before parsing, unlike the JsonBundleStreamHandler
     * overload, which parses from the stream.
     */
    @Override
    public Bundle execute(Request request, JsonBundleHandler handler) throws HandlerException {
        final TimeProfiler profiler = new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        try {
            Response resp = getHttpClientExecute(request);
            throwIfHasErrorInStatusLine(request, resp);
            return handleJsonBundleResponse(request, handler, resp);
        } catch (HandlerException e) {
            Logger.e(e);
            throw e;
        } catch (IOException e) {
            Logger.e(e);
            throw new HandlerException("Problem reading remote response for " + request.toString(), e);
        } finally {
            profiler.stop();
        }
    }

    @Override
    @SneakyThrows
    public void execute(Request request, XmlHandler handler) {
        final TimeProfiler profiler =
            new TimeProfiler("RemoteExecutor.execute(" + request.url().toString() + ")", true);
        try {
            Response resp = getHttpClientExecute(request);
            throwIfHasErrorInStatusLine(request, resp);
            handlerXmlResponse(request, handler, resp);
        } catch (HandlerException e) {
            throw e;
        } catch (IOException e) {
            throw new HandlerException("Problem reading remote response for "
                + request.toString(), e);
        } finally {
            profiler.stop();
        }
    }
}
