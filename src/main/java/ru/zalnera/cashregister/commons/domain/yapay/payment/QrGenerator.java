package ru.zalnera.cashregister.commons.domain.yapay.payment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes a payment link as a QR code (ZXing).
 */
public final class QrGenerator {

    private QrGenerator() {
    }

    /**
     * A size by size raster of the UTF-8 content, quiet zone included; ZXing widens it when the
     * code needs more than size modules.
     */
    public static QrCodeRaster generate(String content, int size) throws WriterException {
        // Without UTF-8, ZXing uses its own default charset, so Cyrillic or other non-Latin text
        // in the link would be encoded differently.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix bits = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        // Sized from the BitMatrix, not from size, so a widened code is copied whole. Rows come
        // first here, while BitMatrix.get takes x before y.
        boolean[][] matrix = new boolean[bits.getHeight()][bits.getWidth()];
        for (int y = 0; y < bits.getHeight(); y++) {
            for (int x = 0; x < bits.getWidth(); x++) {
                matrix[y][x] = bits.get(x, y);
            }
        }
        return new QrCodeRaster(matrix);
    }
}
