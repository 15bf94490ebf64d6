/*
 * Wraps one long value, given as cPtr or defaulted to 0. getCPtr returns the value and treats a
 * null wrapper as 0.
 */
package ru.talrevo.fr_drv_ng.classic_interface;

public class SWIGTYPE_p_std__functionT_void_fstd__string_const_RF_t {
  /**
   * Transient, so Java serialization skips it.
   */
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__functionT_void_fstd__string_const_RF_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__functionT_void_fstd__string_const_RF_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__functionT_void_fstd__string_const_RF_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
