/* Stand-in for kd.bos.entity.datamodel.events.BizDataEventArgs of Kingdee Cosmic platform: a form's data being created (the code only passes it on). */
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
}
