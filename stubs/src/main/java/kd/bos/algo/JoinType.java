/*
 * Stand-in for kd.bos.algo.JoinType of Kingdee Cosmic platform.
 */
package kd.bos.algo;

public enum JoinType {
    INNER, LEFT, RIGHT, FULL
}
