/*
 * Stand-in for kd.bos.entity.operate.result.IOperateInfo of Kingdee Cosmic platform: a message about
 * one row of an operation.
 */
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();

    Object getPkValue();
}
