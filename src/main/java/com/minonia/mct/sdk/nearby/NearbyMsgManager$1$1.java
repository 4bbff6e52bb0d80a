/*
 * Timer task body that publishes the manager's local message once: it raises CT_MESSAGE_COUNTER,
 * passes the JSON text through encrypt, and publishes it with the manager's options on the current
 * activity. Success is handled by NearbyMsgManager$3 and failure by NearbyMsgManager$2.
 */
package com.minonia.mct.sdk.nearby;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;

class NearbyMsgManager$1$1 implements Runnable {

    final NearbyMsgManager$1 task;

    NearbyMsgManager$1$1(NearbyMsgManager$1 task) {
        this.task = task;
    }

    @Override
    public void run() {
        NearbyMsgManager manager = task.manager;

        try {
            NearbyMessage outgoingMessage = manager.localMessage;
            // The counter rises before every attempt, even one that later fails, so a stored 4
            // goes out as 5; receivers drop messages whose counter is not newer.
            outgoingMessage.putInt("CT_MESSAGE_COUNTER", outgoingMessage.getInt("CT_MESSAGE_COUNTER") + 1);
            manager.log.debug("NearbyMsgManager", "About to sendMessage %s", outgoingMessage.toString());

            byte[] msgBuff = manager.encrypt(outgoingMessage.toString().getBytes());
            Message message = new Message(msgBuff);

            Nearby.getMessagesClient(manager.activity).publish(message, manager.publishOptions).addOnSuccessListener(new NearbyMsgManager$3(manager, message,  outgoingMessage)).addOnFailureListener(new NearbyMsgManager$2(manager));

        } catch (Exception e) {
            // Exceptions are logged and swallowed because an exception escaping a Timer task would
            // end the timer thread and stop all later ticks.
            manager.log.debug("NearbyMsgManager", "sendMessage exception: ", new Object[]{e});
        }
    }

}
