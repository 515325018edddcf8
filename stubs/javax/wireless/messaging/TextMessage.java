// Stand-in: no registry serves the Wireless Messaging API (JSR 120), so this holds only what
// SmsSender calls. MicroEmulator has no "sms" connection, so every purchase answers unpaid.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
