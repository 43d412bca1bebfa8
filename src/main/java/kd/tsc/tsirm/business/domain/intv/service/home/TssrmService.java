/*
 * Memberless marker type for services that TssrmServiceCache instantiates and caches.
 */
package kd.tsc.tsirm.business.domain.intv.service.home;

public interface TssrmService {
}
