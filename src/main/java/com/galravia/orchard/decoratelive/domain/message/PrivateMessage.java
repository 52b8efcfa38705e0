/*
 * Plain holder for one private message as the server returns it. LoadPrivateMessageHandler and
 * LoadPrivateMessageUserHandler both fill it, setting every field. Its ids are kept as strings
 * read from JSON, while PrivateMessageService sends user ids as Long values from the current user.
 * Code that compares the two must therefore convert one side first.
 */
package com.galravia.orchard.decoratelive.domain.message;

import java.util.Date;

public class PrivateMessage {
    private String identifier;//消息ID
    private String privateInformationId;//群组ID
    /**
     * The sender and the receiver each keep an id, a name and an avatar as text. The loaders fill
     * all six from JSON keys with the same names.
     */
    private String sendUserId;//发送人ID
    private String sendUserName;//发送人姓名
    private String sendUserLogo;//发送人头像
    private String acceptUserId;//接受人ID
    private String acceptUserName;//接收人名称
    private String acceptUserLogo;//接受人头像
    private String message;//消息内容
    /**
     * This is a primitive, so a message built without setting it reads as false rather than null.
     */
    private boolean existNewPrivate;//是否存在新的私信
    /**
     * It is null until setSendTime runs. Both loaders set it from the parsed sendTime text.
     */
    private Date sendTime;//发送时间

    public String getPrivateInformationId() {
        return privateInformationId;
    }

    public void setPrivateInformationId(String privateInformationId) {
        this.privateInformationId = privateInformationId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public String getSendUserLogo() {
        return sendUserLogo;
    }

    public void setSendUserLogo(String sendUserLogo) {
        this.sendUserLogo = sendUserLogo;
    }

    public String getAcceptUserId() {
        return acceptUserId;
    }

    public void setAcceptUserId(String acceptUserId) {
        this.acceptUserId = acceptUserId;
    }

    public String getAcceptUserName() {
        return acceptUserName;
    }

    public void setAcceptUserName(String acceptUserName) {
        this.acceptUserName = acceptUserName;
    }

    public String getAcceptUserLogo() {
        return acceptUserLogo;
    }

    public void setAcceptUserLogo(String acceptUserLogo) {
        this.acceptUserLogo = acceptUserLogo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isExistNewPrivate() {
        return existNewPrivate;
    }

    public void setExistNewPrivate(boolean existNewPrivate) {
        this.existNewPrivate = existNewPrivate;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }
}
