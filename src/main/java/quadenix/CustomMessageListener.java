package quadenix;

/**
 * Listener type of XmppService's customMessageListener field; nothing calls it.
 */
public interface CustomMessageListener {
}
