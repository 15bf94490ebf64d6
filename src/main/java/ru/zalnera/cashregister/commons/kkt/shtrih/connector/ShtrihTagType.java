/*
 * Lists tag value types for the TLV format, from fixed-width integers to strings, STLV and raw
 * byte arrays.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.connector;

/*
 * Тип тега (формат TLV).
 */
public enum ShtrihTagType {
	TT_Byte,
	TT_Uint16,
	TT_Uint32,
	TT_VLN,
	TT_FVLN,
	TT_BitMask,
	TT_UnixTime,
	TT_String,
	TT_STLV,
	TT_ByteArray,
}
