import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one SMS on its own thread and reports the outcome through the game's state, message and
 * pay flags.
 */
public class SmsSender extends Thread {

    private String phone;
    private String message;
    private MessageConnection connection = null;
    private GamePayCanvas game;

    public SmsSender(String phone, String message, GamePayCanvas game) {
        this.phone = phone;
        this.message = message;
        this.game = game;
    }

    public void run() {
        send();
    }

    /**
     * On success the state becomes 1 and the selected pay item is saved as confirmed; on any
     * exception it becomes 2 and gIsPayConform is cleared.
     */
    public void send() {
        try {
            System.out.println("send Msg----->");

            // Prepare the correct destination address
            String destination = "sms://" + phone;

            // Any leftover connection is dropped, not closed, so each send opens a fresh one.
            if (connection != null) {
                connection = null;
            }

            if (connection == null) {
                connection = (MessageConnection) Connector.open(destination);
            }

            // The message is built and handed to the connection before it is closed
            TextMessage textMessage = (TextMessage) connection
                    .newMessage("text");
            textMessage.setPayloadText(message);
            connection.send(textMessage);
            connection.close();
            // Cleared after closing so the finally block does not close it a second time.
            connection = null;

            game.setState(1);
            // Reads the shared gSelectIndex when the send finishes, so it must still point at the
            // item being paid for.
            GamePayCanvas.savePayConfirmed(GamePayCanvas.gPayInfo[GamePayCanvas.gSelectIndex][0]);
            game.setMessage("SMS được gửi thành công!");
            GamePayCanvas.gIsPayConform = true;
        } catch (Exception e) {
            // event fail
            game.setState(2);
            game.setMessage("Gửi tin nhắn SMS không thành công!");
            GamePayCanvas.gIsPayConform = false;
        } finally {
            // Only reached with a live connection when sending threw before the normal close.
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (IOException e) {
                }
            }
        }
    }
}
