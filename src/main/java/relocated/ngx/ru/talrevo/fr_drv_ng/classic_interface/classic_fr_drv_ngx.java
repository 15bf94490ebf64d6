/*
 * Declares an empty public class with no fields or methods.
 */
package relocated.ngx.ru.talrevo.fr_drv_ng.classic_interface;

public class classic_fr_drv_ngx {
}
