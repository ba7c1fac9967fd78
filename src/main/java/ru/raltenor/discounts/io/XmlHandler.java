/*
 * The base type for parsers that read an XML pull stream and write the parsed data through a
 * ContentResolver.
 */
package ru.raltenor.discounts.io;

import android.content.ContentResolver;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public abstract class XmlHandler {

    public abstract void parseAndApply(XmlPullParser parser, ContentResolver resolver)
            throws XmlPullParserException, IOException;

}
