/*
 * Holds one chat message as stored in the database, including join and leave notices and an
 * optional recipient name; Firebase reads it through the getters and rebuilds it with the empty
 * constructor.
 */
package com.rallerel.chat;

public class Chat {
    public Chat() {
    }

    public Chat(String fromName, String message, int position, boolean self, boolean joined, boolean left, String toName) {
        this.fromName = fromName;
        this.message = message;
        // Position is kept as text, so 3 is stored as "3".
        this.position = String.valueOf(position);
        this.self = self;
        this.joined = joined;
        this.left = left;
        this.toName = toName;
    }

    public String getFromName() {
        return fromName;
    }

    public String getMessage() {
        return message;
    }

    public String getPosition() {
        return position;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isLeft() {
        return left;
    }

    public String getToName() {
        return toName;
    }

    private String fromName;
    private String message;
    private String position;
    /**
     * Only self has a setter; the other fields are fixed once constructed.
     */
    private boolean self;
    private boolean joined;
    private boolean left;
    private String toName;
}
