/*
 * Keeps a single long in a private transient field. Subclasses or same-package code create
 * instances, and getCPtr returns the stored value.
 */
package ru.talrevo.fr_drv_ng.classic_interface;

public class SWIGTYPE_p_f_r_q_const__std__string__void {
  private transient long swigCPtr;

  protected SWIGTYPE_p_f_r_q_const__std__string__void(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_f_r_q_const__std__string__void() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_f_r_q_const__std__string__void obj) {
    // A null argument maps to 0 rather than throwing.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
