package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
   private String message;
   private static boolean sent;
   private String address;
   private static SmsSender instance;

   public static SmsSender getInstance() {
      if(instance == null) {
         instance = new SmsSender();
      } else {
         instance.reset();
      }

      return instance;
   }

   private SmsSender() {
      this.reset();
   }

   public final synchronized void prepare(String number, String text) {
      this.address = new StringBuffer("sms://").append(number).toString();
      if(text.equals("")) {
         text = "[WARN] Error formatted message!";
      }

      this.message = text;
      System.out.println(new StringBuffer("[SMS] ").append(text).toString());
      sent = false;
   }

   public final boolean send() {
      MessageConnection connection = null;

      // Any exception from open, newMessage or send makes the result false, and the finally block
      // closes the connection whether or not sending worked.
      try {
         TextMessage textMessage;
         (textMessage = (TextMessage)(connection = (MessageConnection)Connector.open(this.address)).newMessage("text")).setAddress(this.address);
         textMessage.setPayloadText(this.message);
         connection.send(textMessage);
         sent = true;
         System.out.println("[SMS] 发送成功");
      } catch (IOException e) {
         sent = false;
         System.out.println("[SMS] 发送失败");
      } catch (IllegalMonitorStateException e) {
         sent = false;
         System.out.println("[SMS] 发送失败");
      } catch (SecurityException e) {
         sent = false;
         System.out.println("[SMS] 发送失败");
      } catch (Exception e) {
         sent = false;
         System.out.println("[SMS] 发送失败");
      } finally {
         if(connection != null) {
            try {
               connection.close();
            } catch (IOException e) {
               System.out.println("[SMS] Close SMS connection error caught!");
               e.printStackTrace();
            }
         }

      }

      return sent;
   }

   private void reset() {
      sent = false;
      this.address = null;
      this.message = null;
   }
}
