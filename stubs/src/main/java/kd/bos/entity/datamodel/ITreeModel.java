/* Stand-in for kd.bos.entity.datamodel.ITreeModel of Kingdee Cosmic platform: the model of a tree list, with its current node. */
package kd.bos.entity.datamodel;

public interface ITreeModel {

    Object getCurrentNodeId();
}
