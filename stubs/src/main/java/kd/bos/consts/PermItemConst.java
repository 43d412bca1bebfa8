/*
 * Stand-in for kd.bos.consts.PermItemConst of Kingdee Cosmic platform: the permission item ids (the
 * project implements it but reads none of them).
 */
package kd.bos.consts;

public interface PermItemConst {
}
