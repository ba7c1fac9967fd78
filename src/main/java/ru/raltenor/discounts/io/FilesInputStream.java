/*
 * Presents a sequence of sources as one byte stream: either raw resources given by id or a list of
 * files, chosen by whether the id array is null. Only one source is open at a time. When read
 * drains it, it closes that source, opens the next and tells the optional callback the new index
 * and the total.
 */
package ru.raltenor.discounts.io;

import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FilesInputStream extends InputStream {

    public interface NextInputStreamCallback {
        void nextInputStream(int number, int length);
    }

    private NextInputStreamCallback nextInputStreamCallback;
    private final int[] rawFileIds;
    private final Resources resources;
    private InputStream inputStream;
    private int currentRawFileIndex = 0;
    private ArrayList<File> filesArray;

    public FilesInputStream(Resources resources, NextInputStreamCallback nextInputStreamCallback, int... rawFileIds) {
        this.resources = resources;
        this.rawFileIds = rawFileIds;
        this.nextInputStreamCallback = nextInputStreamCallback;
    }

    private InputStream getCurrentInputStream() throws FileNotFoundException {
        if (inputStream == null) {
            // File list mode applies only when there are no ids. Once the index passes the last
            // source, null is returned and read reports end of stream.
            if (rawFileIds == null && filesArray != null && filesArray.size() > currentRawFileIndex) {
                inputStream = new FileInputStream(filesArray.get(currentRawFileIndex));
            } else if (rawFileIds != null && rawFileIds.length > currentRawFileIndex) {
                inputStream = resources.openRawResource(rawFileIds[currentRawFileIndex]);
            }
        }
        return inputStream;
    }

    private InputStream nextInputStream() throws FileNotFoundException {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
            inputStream = null;
            System.gc();
        }
        // The callback receives the index after it has been advanced, so after the last of two
        // resources it gets (2, 2).
        ++currentRawFileIndex;
        if (nextInputStreamCallback != null) {
            nextInputStreamCallback.nextInputStream(currentRawFileIndex, rawFileIds.length);
        }
        return getCurrentInputStream();
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (inputStream != null) {
            inputStream.close();
        }
    }

    public String getCurrentFileDescription() {
        if (rawFileIds == null && filesArray != null && filesArray.size() > currentRawFileIndex) {
            File file = filesArray.get(currentRawFileIndex);
            return "File:"+ currentRawFileIndex + "/" + filesArray.size()+ "; "+file +"; length=" + file.length();
        } 
        if (rawFileIds != null && rawFileIds.length > currentRawFileIndex) {
            return "RawFile:"+ currentRawFileIndex + "/" + rawFileIds.length;
        }
        return "The array of files not declared.";
    }

    @Override
    public int read() throws IOException {
        InputStream curInputStream = getCurrentInputStream();
        if (curInputStream == null) {
            return -1;
        }
        int res = curInputStream.read();
        // At the end of one source, read recurses into the next. With two sources of 3 bytes each,
        // the fourth call returns the second source's first byte and the seventh returns -1.
        return ((-1 == res) && nextInputStream() != null) ? read() : res;
    }

    /**
     * File list mode: resources and ids stay null and no callback is set, so no progress is
     * reported.
     */
    public FilesInputStream(ArrayList<File> filesArray) {
        resources = null;
        rawFileIds = null;
        this.filesArray = filesArray;
    }

}
