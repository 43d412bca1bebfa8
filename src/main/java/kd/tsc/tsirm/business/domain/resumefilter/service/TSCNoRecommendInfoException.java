/*
 * Checked exception on the recommendation save path; saveModelAndClosePage catches it, rolls back,
 * and returns a cancellation tip.
 */
package kd.tsc.tsirm.business.domain.resumefilter.service;

public class TSCNoRecommendInfoException extends Exception {

  /** 
   * UID 
   */
  private static final long serialVersionUID = -466614287431768570L;

  public TSCNoRecommendInfoException(String message) {
    super(message);
  }
  
  public TSCNoRecommendInfoException() {}

}
