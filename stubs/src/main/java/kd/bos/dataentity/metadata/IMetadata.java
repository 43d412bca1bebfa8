/*
 * Stand-in for kd.bos.dataentity.metadata.IMetadata of Kingdee Cosmic platform: a named piece of metadata.
 */
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();
}
