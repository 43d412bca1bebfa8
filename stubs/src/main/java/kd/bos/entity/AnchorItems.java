/*
 * Stand-in for kd.bos.entity.AnchorItems of Kingdee Cosmic platform: an item of an anchor bar (target key,
 * title, sub-items); there is no client to show it.
 */
package kd.bos.entity;

import java.util.List;

public class AnchorItems {

    public AnchorItems(String key, String title, List<AnchorItems> children) {
    }
}
