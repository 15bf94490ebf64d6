/*
 * Stores a native address for package code; getCPtr and swigRelease return the same value and
 * never clear it.
 */
package relocated.ngx.ru.talrevo.fr_drv_ng.classic_interface;

public class SWIGTYPE_p_std__functionT_void_fstd__string_const_RF_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__functionT_void_fstd__string_const_RF_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  /**
   * Leaves the address at 0, the value both accessors also return for null.
   */
  protected SWIGTYPE_p_std__functionT_void_fstd__string_const_RF_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__functionT_void_fstd__string_const_RF_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__functionT_void_fstd__string_const_RF_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
