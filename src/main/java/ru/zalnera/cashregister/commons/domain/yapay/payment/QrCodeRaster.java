/*
 * Wraps a row-major boolean matrix of QR modules so renderers can query its size and whether each
 * cell is dark.
 */
package ru.zalnera.cashregister.commons.domain.yapay.payment;

public class QrCodeRaster {

    private final int width;
    private final int height;
    private final boolean[][] matrix; // true = dark (black)

    /**
     * Width comes from the first row only, and an empty matrix gives 0 by 0. The array reference
     * is stored as given.
     */
    public QrCodeRaster(boolean[][] matrix) {
        this.height = matrix.length;
        this.width = height > 0 ? matrix[0].length : 0;
        this.matrix = matrix;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Row first: x is the column and y the row.
     */
    public boolean isDark(int x, int y) {
        return matrix[y][x];
    }
}
