package com.valneza.telecaller.scopeStorage

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.singleton.MySharedPreference
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Signature pad. Save writes the drawing as a PNG into the app's files folder and returns it like
 * the other attachment pickers: the file as the result's data Uri, with filename, field_name,
 * stored_path and Chooser ("digitalSignature") as extras.
 */
class SignatureActivity : AppCompatActivity() {

    private lateinit var signatureView: SignatureView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(MySharedPreference.getInstance(this).getDataInt("Theme"))
        setContentView(R.layout.activity_signature)

        signatureView = SignatureView(this)
        findViewById<FrameLayout>(R.id.signature_pad).addView(signatureView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        findViewById<Button>(R.id.btn_clear).setOnClickListener { signatureView.clear() }
        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            setResult(RESULT_CANCELED, Intent().putExtra("Chooser", "digitalSignature"))
            finish()
        }
        findViewById<Button>(R.id.btn_save).setOnClickListener { save() }
    }

    private fun save() {
        if (signatureView.isEmpty()) {
            ToastMsgCustom.ShowWarningMsg(this, getString(R.string.signature_empty))
            return
        }
        val storage = AndroidDataStorage().getInstance(this)
        val folder = getExternalFilesDir(storage.getStorageFolders(this, "App For TeleCaller") + "/" +
                storage.getStorageFolders(this, " Files")) ?: filesDir
        folder.mkdirs()
        val fileName = "Signature_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date()) + ".png"
        val file = File(folder, fileName)
        try {
            FileOutputStream(file).use { signatureView.bitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastMsgCustom.ShowErrorMsg(this, getString(R.string.signature_save_failed))
            return
        }
        val result = Intent()
        result.data = Uri.fromFile(file)
        result.putExtra("filename", fileName)
        result.putExtra("field_name", intent.getStringExtra("field_name"))
        result.putExtra("stored_path", file.absolutePath)
        result.putExtra("Chooser", intent.getStringExtra("Chooser") ?: "digitalSignature")
        setResult(RESULT_OK, result)
        finish()
    }

    /** Draws the finger's strokes in black on white. */
    class SignatureView(context: Context) : View(context) {
        private val path = Path()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 6f * context.resources.displayMetrics.density
        }

        fun isEmpty(): Boolean = path.isEmpty

        fun clear() {
            path.reset()
            invalidate()
        }

        fun bitmap(): Bitmap {
            val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            canvas.drawPath(path, paint)
            return bitmap
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawColor(Color.WHITE)
            canvas.drawPath(path, paint)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
                MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
                MotionEvent.ACTION_UP -> path.lineTo(event.x, event.y)
                else -> return false
            }
            invalidate()
            return true
        }
    }
}
