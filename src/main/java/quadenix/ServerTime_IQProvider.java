/*
 * Reads the utc and local attributes of a servertime element into a map and wraps that map in a
 * ServerTime_IQ. The map belongs to the provider and is created once. Every parse puts into it and
 * hands the same instance to each new IQ, so an earlier IQ sees values from a later parse.
 */
package quadenix;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServerTime_IQProvider extends IQProvider<IQ>
{
    public static final String ELEMENT_NAME	= "servertime";
    public static final String NAMESPACE	= "urn:xmpp:mrpresence";
    public static final String UTC	= "utc";
    public static final String LOCAL	= "local";

    private Map<String, String> list ;

    public ServerTime_IQProvider()
    {
        list = new HashMap<>();
    }


    @Override
    public IQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {

        boolean done = false;
        // The name is read once, before the loop, so it is the element the parser is on when parse
        // is called. The checks below compare against it, not against each new tag.
        String tag_name = parser.getName();
        while(!done)
        {
            switch(parser.getEventType())
            {
                case XmlPullParser.START_TAG:

                    if (ELEMENT_NAME.equals(tag_name))
                    {
                        list.put(UTC,parser.getAttributeValue("","utc"));
                        list.put(LOCAL,parser.getAttributeValue("","local"));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The loop ends at the first end tag when the starting element was servertime;
                    // if it was not, done stays false and the loop keeps advancing.
                    done = ELEMENT_NAME.equals(tag_name);
                    break;
            } // end switch
            // Skipping next() once done leaves the parser positioned on the closing tag when parse
            // returns.
            if (!done)
            {
                parser.next();
            }
        } // end while

        return new ServerTime_IQ(list);

    }
}
