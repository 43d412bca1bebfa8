/*
 * Stand-in for kd.bos.message.api.MessageChannels of Kingdee Cosmic platform: the channels a message
 * goes out through, with the number callers key the receivers by ("email").
 */
package kd.bos.message.api;

public enum MessageChannels {

    EMAIL("email");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
