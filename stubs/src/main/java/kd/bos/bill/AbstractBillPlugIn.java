/* Stand-in for kd.bos.bill.AbstractBillPlugIn of Kingdee Cosmic platform: a bill form plug-in, bound to a bill view. */
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
