/* Stand-in for kd.bos.form.plugin.IFormPlugin of Kingdee Cosmic platform: a form plug-in, named in callbacks. */
package kd.bos.form.plugin;

public interface IFormPlugin {
}
