package com.renbetec.otc.bean;

import android.net.Uri;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.otc.adapter.OtcChatContentBinder;

import lombok.Data;

/**
 * A chat row: a message from the server (otcChatContent), or a text (localInput) or photo (uri)
 * the user just sent.
 */
@Data
public class OtcChatContent implements ViewHandlerNamed {
    private String localInput;
    private Uri uri;
    private boolean currentUser;
    private boolean enoughInterval;
    private Message otcChatContent;

    @Override
    public String getViewHandlerName() {
        return OtcChatContentBinder.class.getName();
    }

    public enum ChatType {
        Text,
        Image
    }

    /**
     * chatType 0 system time, 1 user message, 2 system message.
     */
    @Data
    public static class Message {
        private long id;
        private long orderId;
        private int chatType;
        private ChatType chatContentType;
        private String chatContent;
        private long gmtCreate;
        private long sendUid;
        private String sendUserName;
    }
}
