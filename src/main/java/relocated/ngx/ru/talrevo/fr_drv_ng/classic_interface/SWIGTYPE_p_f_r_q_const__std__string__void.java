/*
 * Wraps a native address in a transient long field, skipped by Java serialization, and exposes it
 * through static accessors that return 0 for null.
 */
package relocated.ngx.ru.talrevo.fr_drv_ng.classic_interface;

public class SWIGTYPE_p_f_r_q_const__std__string__void {
  private transient long swigCPtr;

  /**
   * The boolean is never read; only the address is stored.
   */
  protected SWIGTYPE_p_f_r_q_const__std__string__void(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_f_r_q_const__std__string__void() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_f_r_q_const__std__string__void obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_f_r_q_const__std__string__void obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
