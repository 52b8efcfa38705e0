/*
 * Turns one private message into the other party of the conversation, as seen from the logged-in
 * user, together with that message's text, time and new-message flag. valueOf is the only way to
 * fill the fields. Afterwards only the flag can change, through its setter.
 */
package com.galravia.orchard.decoratelive.domain.message;

import com.galravia.orchard.decoratelive.auth.User;

import java.io.Serializable;
import java.util.Date;

/**
 * 与我私信的人：一条私信中不是当前用户的一方，带最后一条消息
 */
public class PrivateMessageUser implements Serializable {
    private Long userId;//对方ID
    private String userName;//对方姓名
    private String userLogo;//对方头像
    private String lastMessage;//最后一条消息
    private Date lastMessageTime;//最后一条消息时间
    private boolean existNewPrivate;//是否存在新的私信

    /**
     * 当前用户是发送人时取接收人，否则取发送人
     */
    public static PrivateMessageUser valueOf(User user, PrivateMessage privateMessage) {
        PrivateMessageUser privateMessageUser = new PrivateMessageUser();
        // Ids are compared as strings because the message holds them as strings, and when the
        // user's id matches no sender the sender is taken. Example: user 5, sender "5", acceptor
        // "9" gives other party 9.
        if (user.getId().toString().equals(privateMessage.getSendUserId())) {
            // Long.valueOf throws NumberFormatException if the stored id is not a plain number.
            privateMessageUser.userId = Long.valueOf(privateMessage.getAcceptUserId());
            privateMessageUser.userName = privateMessage.getAcceptUserName();
            privateMessageUser.userLogo = privateMessage.getAcceptUserLogo();
        } else {
            privateMessageUser.userId = Long.valueOf(privateMessage.getSendUserId());
            privateMessageUser.userName = privateMessage.getSendUserName();
            privateMessageUser.userLogo = privateMessage.getSendUserLogo();
        }
        privateMessageUser.lastMessage = privateMessage.getMessage();
        privateMessageUser.lastMessageTime = privateMessage.getSendTime();
        // The flag is copied as it stands, so a conversation shows as unread exactly when its last
        // message says so.
        privateMessageUser.existNewPrivate = privateMessage.isExistNewPrivate();
        return privateMessageUser;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public Date getLastMessageTime() {
        return lastMessageTime;
    }

    public boolean isExistNewPrivate() {
        return existNewPrivate;
    }

    public void setExistNewPrivate(boolean existNewPrivate) {
        this.existNewPrivate = existNewPrivate;
    }
}
