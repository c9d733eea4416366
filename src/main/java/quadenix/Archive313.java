/*
 * Models one archived-message result: a result element with a query id and an id, wrapping a
 * forwarded message that carries a delay stamp, to/from/type attributes and body text. The nested
 * provider walks the pull-parser events, takes attributes from the result, delay and message start
 * tags and the text inside body, and builds the extension at the end tag at its starting depth.
 * toXML writes the same nesting back out. All seven fields are set only in the constructor.
 */
package quadenix;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class Archive313 implements PacketExtension {

    public static final String ELEMENT = "result";
    public static final String NAMESPACE = "urn:xmpp:mam:tmp";
    /**
     * Fields hold the values as the parser returned them, unescaped; escaping happens only in
     * toXML.
     */
    private String Id;
    private String Queryid;
    private String Stamp;
    private String To;
    private String From;
    private String Type;
    private String Body;

    public Archive313(String id, String queryid, String stamp,String to,String from,String type , String body) {
        this.Id = id;
        this.Queryid = queryid;
        this.Stamp = stamp;
        this.To = to;
        this.From = from;
        this.Type = type;
        this.Body = body;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        // Values are XML-escaped before being concatenated. Fields still at their default ""
        // from the provider appear as empty attributes or an empty body.
        return "<result xmlns='urn:xmpp:mam:tmp' queryid='" + StringUtils.escapeForXML(Queryid) + "' id='" + StringUtils.escapeForXML(Id) + "'><forwarded xmlns='urn:xmpp:forward:0'><delay xmlns='urn:xmpp:delay' stamp='" + StringUtils.escapeForXML(Stamp) + "'/><message to='" + StringUtils.escapeForXML(To) + "' from='" + StringUtils.escapeForXML(From) + "' type='" + StringUtils.escapeForXML(Type) + "'><body>" + StringUtils.escapeForXML(Body) + "</body></message></forwarded></result>";
    }

    /**
     * Each parse call uses only local variables, so one provider instance keeps no state between
     * stanzas.
     */
    public static class Archive313Provider extends ExtensionElementProvider<PacketExtension> {

        @Override
        public PacketExtension parse(XmlPullParser xmlPullParser, int initialDepth) throws XmlPullParserException, IOException {

            // tag_name holds the name of the most recent start tag; the TEXT case reads it to
            // decide whether text belongs to body.
            String tag_name = "";
            String id = "";
            String queryid = "";
            String stamp = "";
            String to = "";
            String from = "";
            String type = "";
            // Every value starts as "", so an attribute or body that never appears reaches the
            // constructor as an empty string, not null.
            String body ="";

            // Reads until the end tag of the result element, leaving the parser positioned on it.
            while(xmlPullParser.getEventType()!= XmlPullParser.END_DOCUMENT) {
                switch (xmlPullParser.getEventType()) {

                    case XmlPullParser.START_TAG:
                        tag_name = xmlPullParser.getName();
                        // The loop runs for every start tag, and the name checks inside it pick
                        // out attributes only on result, delay and message; attributes of other
                        // elements are ignored.
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            if (tag_name != null && tag_name.equals("result")) {
                                if(xmlPullParser.getAttributeName(i).equals("queryid"))
                                {
                                    queryid =xmlPullParser.getAttributeValue(i);
                                }
                                if(xmlPullParser.getAttributeName(i).equals("id"))
                                {
                                    id =xmlPullParser.getAttributeValue(i);
                                }

                            }
                            if (tag_name != null && tag_name.equals("delay")) {

                                    if(xmlPullParser.getAttributeName(i).equals("stamp"))
                                    {
                                        stamp =xmlPullParser.getAttributeValue(i);
                                    }

                            }
                            // Message attributes are read only when the message tag has more than
                            // two attributes; for example, a message carrying just to and from
                            // (count 2) leaves to, from and type as "".
                            if (tag_name != null && tag_name.equals("message")&& xmlPullParser.getAttributeCount() > 2) {

                                    if(xmlPullParser.getAttributeName(i).equals("to"))
                                    {
                                        to =xmlPullParser.getAttributeValue(i);
                                    }
                                    if(xmlPullParser.getAttributeName(i).equals("from"))
                                    {
                                        from =xmlPullParser.getAttributeValue(i);
                                    }
                                    if(xmlPullParser.getAttributeName(i).equals("type"))
                                    {
                                        type =xmlPullParser.getAttributeValue(i);
                                    }

                            }
                        }
                        break;


                    case XmlPullParser.END_TAG:
                        // initialDepth is the depth of the result element itself, so end tags of
                        // body, message, delay and forwarded are deeper and fall through to the
                        // next case.
                        if (xmlPullParser.getDepth() == initialDepth) {
                            return new Archive313(id, queryid, stamp,to,from,type,body);
                        }
                        // After an end tag, tag_name is cleared, so text
                        // following a closing tag is not mistaken for body text.
                        tag_name = "";
                        break;

                    case XmlPullParser.TEXT:
                        // Only text seen while the last start tag was body is kept, and a later
                        // matching TEXT event overwrites an earlier one.
                        if ("body".equals(tag_name))
                        {
                            body = xmlPullParser.getText();
                        }
                        break;
                }

                // The parser advances once per iteration; the switch always reads the event the
                // parser is currently on.
                xmlPullParser.next();
            }
            // Reached only if the document ends before the closing result tag, returning whatever
            // was collected so far.
            return new Archive313(id, queryid, stamp,to,from,type,body);
        }


    }

}
