package com.cybera.components.Chat;

/**
 * One chat line: who wrote it, the text, and whether it is the user's own.
 */
public class ChatMessage {

    public String username;
    public String content;
    public boolean isMine;
    public boolean isImage;

    public ChatMessage(String username, String content, boolean isMine, boolean isImage) {
        this.username = username;
        this.content = content;
        this.isMine = isMine;
        this.isImage = isImage;
    }

    public ChatMessage(String content, boolean isMine, boolean isImage) {
        this("", content, isMine, isImage);
    }
}
