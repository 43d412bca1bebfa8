/*
 * Stand-in for kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService of tsrbd: the resume
 * metadata, which part of a resume each kind of resume keeps in which entity. Each part is a
 * tsrbd_rsmmetadata row ("number", e.g. "10075_S") whose "entryentity" rows name, per kind of resume, the
 * resume's main entity ("mainentity", e.g. "tsirm_srrsm"), the entity of the part ("entity", e.g.
 * "tsirm_srrsmposorgrel") and the kind's type ("type": "3" candidate resumes, "4" standard resumes).
 * A source resume is matched to its kind by table: an entity sharing the main entity's table names the same kind.
 */
package kd.tsc.tsrbd.business.domain.rsmmetadata.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.stubs.store.DataStore;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class ResumeMetadataService {

    private static final String STANDARD_RESUME_TYPE = "4";

    private ResumeMetadataService() {
    }

    /** The part entities of a resume of this main entity and type, in metadata order. */
    public static List<String> getAllEntry(String mainEntity, String type) {
        List<String> entities = new ArrayList<>();
        for (DynamicObject part : parts(null)) {
            for (DynamicObject entry : part.getDynamicObjectCollection("entryentity")) {
                String entity = entry.getString("entity");
                if (mainEntity.equals(entry.getString("mainentity")) && type.equals(entry.getString("type"))
                        && entity != null && !entities.contains(entity)) {
                    entities.add(entity);
                }
            }
        }
        return entities;
    }

    /** For each part both resumes have: the source resume's part entity to the target resume's. */
    public static Map<String, String> getEntryKeyMap(String sourceMainEntity, String targetMainEntity) {
        Map<String, String> keys = new LinkedHashMap<>(16);
        for (DynamicObject part : parts(null)) {
            String source = entityOf(part, sourceMainEntity, null);
            String target = entityOf(part, targetMainEntity, null);
            if (source != null && target != null) {
                keys.put(source, target);
            }
        }
        return keys;
    }

    /** For the part with this metadata number: the source resume's part entity to the standard resume's. */
    public static Map<String, String> getTargetKeyByMtd(String sourceMainEntity, String metadataNumber) {
        Map<String, String> keys = new LinkedHashMap<>(2);
        for (DynamicObject part : parts(metadataNumber)) {
            String source = entityOf(part, sourceMainEntity, null);
            String target = entityOf(part, null, STANDARD_RESUME_TYPE);
            if (source != null && target != null) {
                keys.put(source, target);
            }
        }
        return keys;
    }

    private static DynamicObject[] parts(String number) {
        QFilter[] filters = number == null ? new QFilter[0] : new QFilter[] {new QFilter("number", "=", number)};
        return ServiceHelperCache.getHrBaseServiceHelper("tsrbd_rsmmetadata").query("", filters);
    }

    /** Entities sharing one table (an "@alias" of the data) are one resume kind: tsirm_rsm rows are tsirm_srrsm resumes. */
    private static boolean sameTable(String entity, String other) {
        return other != null && DataStore.get().table(entity).equals(DataStore.get().table(other));
    }

    private static String entityOf(DynamicObject part, String mainEntity, String type) {
        for (DynamicObject entry : part.getDynamicObjectCollection("entryentity")) {
            if ((mainEntity == null || sameTable(mainEntity, entry.getString("mainentity")))
                    && (type == null || type.equals(entry.getString("type")))) {
                return entry.getString("entity");
            }
        }
        return null;
    }
}
