/*
 * Holds the arguments of one deferred sendMms call. When its handleMessage runs, it delivers the
 * MMS through the owning sender and then restores the network.
 */
package uk.co.beltavex.androidlibrary.backup;

import android.os.Handler;
import android.os.Message;

import uk.co.beltavex.androidlibrary.model.DataMap;

final class SendCallback implements Handler.Callback
{
    private String taskId;
    private String body;
    private String[] to;
    private DataMap inMessage;
    private DataMap inFiles;
    private MessageSender owner;

    SendCallback(MessageSender current, String uuid, String body, String[] to, DataMap inMessage, DataMap inFiles)
    {
        owner = current;
        taskId = uuid;
        this.body = body;
        this.to = to;
        this.inMessage = inMessage;
        this.inFiles = inFiles;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        owner.deliverMms(taskId, body, "", to, inFiles);
        owner.mmsSession.restoreNetwork();
        // Returning false lets a Handler that uses this callback go on to its own handleMessage.
        return false;
    }
};
