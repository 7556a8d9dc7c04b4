// Stand-in for the message layer's MessageFactory.
package imix;

public interface MessageFactory {
    Message create(String beginString, String msgType);
}
