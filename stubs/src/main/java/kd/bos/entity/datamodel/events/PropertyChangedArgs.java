/* Stand-in for kd.bos.entity.datamodel.events.PropertyChangedArgs of Kingdee Cosmic platform: field values changed (the code only passes it on). */
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {
}
