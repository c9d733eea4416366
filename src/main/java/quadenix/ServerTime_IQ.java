/*
 * Wraps a map of server time strings and returns the "utc" and "local" entries by key; a getter
 * returns null when its key is absent. The constructor passes the map's values text to the IQ
 * constructor.
 */
package quadenix;

import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

public class ServerTime_IQ extends IQ
{
    public static final String ID = "servertime";
    private Map<String, String> list;

    public ServerTime_IQ(Map<String,String> l)
    {
        super(l.values().toString());
        this.list = l;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml){
        return null;
    }


    public String getServerTime_UTC()
    {
        return list.get("utc");
    }

    public String getServerTime_Local()
    {
        return list.get("local");
    }

}
