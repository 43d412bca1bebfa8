/*
 * Stand-in for kd.bos.schedule.api.MessageHandler of Kingdee Cosmic platform: what a task hands its
 * messages to (none here).
 */
package kd.bos.schedule.api;

public class MessageHandler {
}
