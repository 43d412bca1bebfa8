/*
 * Stand-in for kd.tsc.tsrbd.business.domain.headtemplate.HeaderService of tsrbd: the extension a header template
 * page calls to fill and drive the header of a business page (items to hide, clickable items, data, clicks,
 * photo upload).
 */
package kd.tsc.tsrbd.business.domain.headtemplate;

import java.io.Serializable;
import java.util.List;

import kd.bos.form.IFormView;

public interface HeaderService extends Serializable {

    /** Keys of the header items to hide. */
    List<String> getHideItemList(IFormView view);

    /** Keys of the header items that listen to clicks. */
    List<String> getClickListeners();

    /** Keys of the header items that listen to item clicks. */
    List<String> getItemClickListeners();

    /** Fills the header's data. */
    void initData(IFormView view);

    /** Handles a click on a header item. */
    void click(IFormView view, String key);

    /** Keeps the photo uploaded for the object. */
    void savePhoto(Object objId, String url);
}
