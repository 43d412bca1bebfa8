/* Stand-in for kd.bos.base.BaseShowParameter of Kingdee Cosmic platform: the parameters for showing one base data row. */
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
