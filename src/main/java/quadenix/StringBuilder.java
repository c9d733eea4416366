/*
 * Helpers for message stanza text. getMessageFromStanza cuts out the text from "<message" up to,
 * but not including, "</message>" and logs it. It returns a new, empty Message that carries
 * nothing from the input. Inside this package the simple name StringBuilder refers to this class,
 * not java.lang.StringBuilder.
 */
package quadenix;

import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.packet.Message;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StringBuilder
{
    public static Message getMessageFromStanza(String xmlStringBuilder )
    {
        Message message = new Message();
        int index = xmlStringBuilder.indexOf("<message");
        int last = xmlStringBuilder.indexOf("</message>");
        // If either marker is missing, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException, as it does when "</message>" comes before "<message".
        String substring = xmlStringBuilder.substring(index, last);
        Log.d("TAG","substring "+substring);
        return message;
    }


    // Method for parsing xml from server
    private static void parseXML(XmlPullParser parser) throws XmlPullParserException,IOException
    {

        // Walks every event to the end of the document; the tag names it reads are discarded at
        // the end of each iteration.
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType){
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    break;
            }

            eventType = parser.next();
        }

    }
}
