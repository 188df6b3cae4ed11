/*
 * Receives broadcasts from the push service and branches on an int "action" extra. In one branch
 * it decodes a byte payload as JSON, parses it into a PushMessage and posts a system notification
 * that opens NotificationActivity. In the other branch it saves the client id in the user session.
 * Any other action is ignored.
 */
package bbs.actoys.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import bbs.actoys.android.NotificationActivity;
import bbs.actoys.android.R;
import bbs.actoys.android.api.parse.ParsePushMessage;
import bbs.actoys.android.model.PushMessage;
import bbs.actoys.android.model.PushMessageType;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.Logger;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推消息收取广播
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Logger.logI("GetuiSdk", "onReceive() action=" + bundle.getInt("action"));

        // Bundle.getInt returns 0 when "action" is absent, which falls to the default case and
        // does nothing.
        switch (bundle.getInt("action")) {
            case 10001:
                // 透传消息数据
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // The bytes are decoded with the platform's default charset.
                    String data = new String(payload);
                    Logger.logI("GetuiSdk", "Got Payload:" + data);
                    PushMessage pushMsg = null;
                    // Malformed JSON is only printed, so pushMsg stays null and no notification is
                    // shown.
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        pushMsg = ParsePushMessage.parse(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(pushMsg!=null){
                        showMessageNotification(context, pushMsg);
                    }
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Logger.logI("GetuiSdk","Got ClientID:"+cid);
                // Stored under the key "push client id"; anything that reads it back must use the
                // same key.
                AppUtils.storeUserSession(context,"push client id",cid);
                break;

            default:
                break;
        }
    }

    /**
     * 显示推送消息通知
     */
    private void showMessageNotification(Context context, PushMessage msg) {
        // The same random number serves as the notification id and the PendingIntent request code,
        // so each notification gets its own PendingIntent and its extras do not replace another's.
        int id = new Random().nextInt();
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        // This putExtra call compiles only if PushMessage is Parcelable or Serializable.
        intent.putExtra("push message", msg);
        intent.setClass(context, NotificationActivity.class);
        String text;
        // msg gets the system-notice text and reply gets the reply text; any other type, such as
        // fan, gets the followed text formatted with the sender's username.
        if (msg.getMessageType() == PushMessageType.msg) {
            text = context.getString(R.string.push_message_system_notice_msg);
        }else if(msg.getMessageType() == PushMessageType.reply){
            text = context.getString(R.string.push_message_reply_post_msg);
        } else {
            text = String.format(context.getString(R.string.push_message_attentioned_msg), msg.getUsername());
        }
        // Sends the same id to NotificationActivity that is used for nm.notify below.
        intent.putExtra("notification id", id);
        PendingIntent pi = PendingIntent.getActivity(context, id, intent, 0);

        // The text is both ticker and title, and auto-cancel removes the notification once it is
        // tapped.
        Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(text)
                .setWhen(System.currentTimeMillis()).setContentTitle(text).setContentIntent(pi).setAutoCancel(true).build();
        nm.notify(id, notification);
    }

}
