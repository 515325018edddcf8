// Stand-in: no registry serves the Wireless Messaging API (JSR 120), so this holds only what
// SmsSender calls. MicroEmulator has no "sms" connection, so every purchase answers unpaid.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
