/*
 * Does no parsing: it logs the parser and its starting depth, then returns null without moving the
 * parser.
 */
package quadenix;

import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ListIQProvider extends IQProvider {
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        Log.d("TAG","iqprovider "+parser+" "+initialDepth);
        return null;
    }
}
