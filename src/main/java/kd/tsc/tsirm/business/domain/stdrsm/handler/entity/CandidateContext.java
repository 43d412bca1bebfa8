/*
 * Holds the per-candidate resume data that handlers share through the Context interface: one main
 * resume object, entry collections keyed by entry number, and sets of duplicate and similar resume
 * ids. For the map and both sets, the setters add to what is there instead of replacing it, so
 * calls from several steps build up one combined state. The getters hand out these live
 * collections.
 */
package kd.tsc.tsirm.business.domain.stdrsm.handler.entity;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;

public class CandidateContext implements Context {

	private static final long serialVersionUID = -3452596428893594645L;
	// 实体 - EntryProperty映射key map
	private Map<String, DynamicObjectCollection> entryMap =  Maps.newHashMapWithExpectedSize(16);

	private DynamicObject resumeMainDy;

	private Set<Long> duplicateRsm = Sets.newHashSetWithExpectedSize(16);

	private Set<Long> similarIds = Sets.newHashSetWithExpectedSize(16);

	@Override
	public DynamicObject getResumeMainDy() {
		return resumeMainDy;
	}

	@Override
	public Map<String, DynamicObjectCollection> getRsmEntryMap() {
		return entryMap;
	}

	@Override
	public DynamicObjectCollection getDynamicObjectMap(String entryNumber) {
		return entryMap.get(entryNumber);
	}

	@Override
	public Set<Long> getSimilarIds() {
		return similarIds;
	}

	@Override
	public Set<Long> getDuplicateRsm() {
		return duplicateRsm;
	}

	public void setDuplicateRsm(Long stdRsmId) {
		this.duplicateRsm.add(stdRsmId);
	}

	public void setResumeMainDy(DynamicObject resumeMainDy) {
		this.resumeMainDy = resumeMainDy;
	}

	/**
	 * Merges rather than overwrites. The passed collection gets the existing entries appended
	 * after its own and then becomes the stored one, so stored [a] plus a call with [b] leaves [b,
	 * a]. On a first call the default is an empty collection of that entry type, so only the
	 * passed entries are kept.
	 */
	public void setDyMap(String entryNumber, DynamicObjectCollection collection) {
		DynamicObjectCollection oldCollection = entryMap.getOrDefault(entryNumber,
				new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entryNumber), null));
		collection.addAll(oldCollection);
		entryMap.put(entryNumber, collection);
	}

	public void setSimilarIds(Set<Long> similarIds) {
		this.similarIds.addAll(similarIds);
	}

}
