/*
 * Opens CommentActivity, passing the message type and content id as the "messageType" and
 * "contentId" extras.
 */
package com.lorsalia.module.comments;

import android.content.Context;
import android.content.Intent;

public class CommentUtil {
    public static void showComment(Context context, String messageType, String contentId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("messageType", messageType);
        intent.putExtra("contentId", contentId);
        context.startActivity(intent);
    }
}
