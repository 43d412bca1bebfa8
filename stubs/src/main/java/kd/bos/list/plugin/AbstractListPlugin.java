/* Stand-in for kd.bos.list.plugin.AbstractListPlugin of Kingdee Cosmic platform: a list plug-in, bound to a list view. */
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
}
