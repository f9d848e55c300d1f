package com.lansano.otpublishers.headless.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.cmp.ui.ColorParser

/** Shows a URL as a QR code (ZXing) on the TV screens, where links cannot be opened. */
object OTQRCodeUtils {
    /**
     * Width and height of both the matrix and the bitmap, so each matrix cell is one pixel: 512 ×
     * 512 = 262,144 pixels.
     */
    private const val SIZE = 512

    /**
     * data's QR code in foregroundColor on backgroundColor ("#AARRGGBB" or "#RRGGBB"; an empty or
     * unreadable one gives black on white).
     */
    @JvmStatic
    fun generateQRCode(data: String, context: Context, backgroundColor: String?, foregroundColor: String?, imageView: ImageView) {
        try {
            val matrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, SIZE, SIZE)
            val on = ColorParser.parseColorOrDefault(Color.BLACK, foregroundColor)
            val off = ColorParser.parseColorOrDefault(Color.WHITE, backgroundColor)
            // Row-major fill: index i is column i % SIZE and row i / SIZE, e.g. i = 513 is x 1, y
            // 1.
            val pixels = IntArray(SIZE * SIZE) { if (matrix.get(it % SIZE, it / SIZE)) on else off }
            imageView.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888))
        } catch (e: WriterException) {
            // Only WriterException is caught; on it, imageView keeps whatever image it had.
            OTLogger.log("OTQRCode", 6, "QR code of $data not made: $e")
        }
    }

    /**
     * A null or empty url draws nothing and leaves the image view unchanged.
     */
    @JvmStatic
    fun displayQRCode(url: String?, context: Context, backgroundColor: String?, foregroundColor: String?, imageView: ImageView) {
        if (!url.isNullOrEmpty()) generateQRCode(url, context, backgroundColor, foregroundColor, imageView)
    }
}
