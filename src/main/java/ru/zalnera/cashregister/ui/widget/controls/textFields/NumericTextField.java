/*
 * Declares no members, so it behaves exactly like CustomTextField.
 */
package ru.zalnera.cashregister.ui.widget.controls.textFields;

public class NumericTextField extends CustomTextField {

}
