/*
 * Empty marker interface extended by ResumeService and the other resume service interfaces.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm;

public interface ResumeDao {

}
