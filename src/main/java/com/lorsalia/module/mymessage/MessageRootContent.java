/*
 * Builds one message from a JSON item: id, type and createTime from the top level, and four
 * strings from its pushContent object into messageInfo.
 */
package com.lorsalia.module.mymessage;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageRootContent implements Serializable {

    private static final long serialVersionUID = 1L;
    public String id;
    public String type;
    public String createTime;
    public MyMessageInfor messageInfo = new MyMessageInfor();


    public MessageRootContent(JSONObject jsonObj) {
        // A missing key or a wrong type is caught here. Fields read before it keep their values,
        // the rest stay null, and messageInfo is never null.
        try {

            this.id = jsonObj.getString("id");
            this.type = jsonObj.getString("type");
            this.createTime = jsonObj.getString("createTime");
            JSONObject pushMsg = jsonObj.getJSONObject("pushContent");
            this.messageInfo.activityId = pushMsg.getString("activityId");
            this.messageInfo.content = pushMsg.getString("content");
            this.messageInfo.title = pushMsg.getString("title");
            this.messageInfo.picture = pushMsg.getString("picture");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
