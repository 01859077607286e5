/*
 * Prepares note attachments in two independent ways: re-encoding a local image as a JPEG in the
 * app's external files folder, and requesting an attachment from the server over HTTP.
 * compressImageOrSignature reads the image bounds, decodes it at full sample size, redraws it on a
 * canvas of the same size, applies the EXIF rotation and writes the result, with getFileName
 * supplying the target path. downloadAttachment posts the record and file ids with the stored
 * login token and reports through a VolleyResponseListener, while loadFile separately reads a
 * whole file into memory. The methods take their inputs as arguments and share no state.
 */
package com.valneza.telecaller.APIServices

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.exifinterface.media.ExifInterface

import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.scopeStorage.AndroidDataStorage
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.math.min
import kotlin.math.roundToInt

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class NoteAttachment {
    lateinit var  context: Context
    /**
     * Assigns ctx to the context field of the receiver, then returns a newly constructed
     * NoteAttachment rather than the receiver.
     */
    fun getInstance(ctx: Context): NoteAttachment {
        context=ctx
        return NoteAttachment()
    }

    /**
     * Reads the whole file into one array sized from file.length(), looping because a single read
     * may return fewer bytes than asked; for a 10-byte file, reads of 8 then 2 bytes bring offset
     * to 10 and end the loop.
     */
    @Throws(IOException::class)
    fun loadFile(file: File): ByteArray {
        val `is` = FileInputStream(file)
        val length = file.length().toInt()
        val bytes = ByteArray(length)
        var offset = 0
        var numRead = 0
        // The loop also stops if read returns -1 at end of stream, and the check after the loop
        // then turns that short read into an IOException.
        while (offset < length && `is`.read(bytes, offset, length - offset).also {
                numRead = it
            } >= 0) {
            offset += numRead
        }
        if (offset < length) {
            throw IOException("Could not completely read file " + file.name)
        }
        `is`.close()
        return bytes
    }
    fun compressImageOrSignature(context: Context, filePath:String, file_name:String) {
        var bmOptions: BitmapFactory.Options = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
        // pixels, so bitmap is null at this point.
        bmOptions.inJustDecodeBounds = true
        var bitmap: Bitmap? =BitmapFactory.decodeFile(filePath, bmOptions)
        // photoW holds the height and photoH the width, so wh ends up as the source height and ww
        // as the source width, which is how the rest of the method uses them.
        val photoW: Int = bmOptions.outHeight
        val photoH: Int = bmOptions.outWidth
        val wh: Float = photoW.toFloat()
        val ww: Float = photoH.toFloat()

        // The requested size passed here equals the source size, so calculateInSampleSize returns
        // 1 and the image is decoded at full resolution.
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions, ww, wh)
        bmOptions.inJustDecodeBounds = false
        bmOptions.inPurgeable = true
        bmOptions.inInputShareable = true
        bmOptions.inTempStorage = ByteArray(16 * 1024)
        try {
            // If decoding runs out of memory, bitmap keeps the null from the bounds pass, and the
            // bitmap!! below throws a NullPointerException that the outer catch absorbs, so no
            // file is written.
            bitmap = BitmapFactory.decodeFile(filePath, bmOptions)

        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        // Skips all work when the bounds pass could not read a size, for example when the path is
        // not an image.
        if (photoH > 0 && photoW > 0) {

            var scaledBitmap: Bitmap? = null
            try{
                // If this allocation fails, scaledBitmap stays null, so neither drawing nor
                // writing happens.
                scaledBitmap= Bitmap.createBitmap(ww.toInt(), wh.toInt(), Bitmap.Config.ARGB_8888)

            }catch (e: OutOfMemoryError) {
                e.printStackTrace()
            }

            // Both ratios are always 1, so the scale matrix leaves the drawing unchanged about the
            // centre.
            val ratioX = ww / ww
            val ratioY = wh / wh
            val middleX = ww / 2.0f
            val middleY = wh / 2.0f

            val scaleMatrix = Matrix()
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)
            try {
                val canvas = scaledBitmap?.let { Canvas(it) }
                canvas?.setMatrix(scaleMatrix)
                if (canvas != null) {
                    // Centering subtracts half the decoded size from the canvas centre; with a
                    // 4000x3000 source, middleX is 2000 and the left edge lands at 0, so the copy
                    // fills the canvas exactly.
                    canvas.drawBitmap(
                        bitmap!!,
                        middleX - bitmap.width / 2.0f,
                        middleY - bitmap.height / 2.0f,
                        Paint(Paint.FILTER_BITMAP_FLAG)
                    )
                }
                val ei: ExifInterface
                try {
                    ei = ExifInterface(filePath)
                    // A missing orientation falls back to ORIENTATION_UNDEFINED, which matches no
                    // case and leaves rotateMatrix as identity; flipped orientations are likewise
                    // left unchanged.
                    val orientation: Int = ei.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED
                    )
                    val rotateMatrix = Matrix()
                    when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> {
                            rotateMatrix.postRotate(90f)
                        }
                        ExifInterface.ORIENTATION_ROTATE_180 -> {
                            rotateMatrix.postRotate(180f)
                        }
                        ExifInterface.ORIENTATION_ROTATE_270 -> {
                            rotateMatrix.postRotate(270f)
                        }
                    }
                    if (scaledBitmap != null) {
                        // Copies the canvas bitmap through rotateMatrix with filtering; a 90 or
                        // 270 degree rotation swaps width and height, so 4000x3000 becomes
                        // 3000x4000.
                        scaledBitmap = Bitmap.createBitmap(scaledBitmap,
                            0,
                            0,
                            scaledBitmap.width,
                            scaledBitmap.height,
                            rotateMatrix,
                            true)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // FileOutputStream replaces any existing file with the same name in that folder.
                val strMyImagePath: String=getFileName(context,file_name)
                try {
                    val out: FileOutputStream = FileOutputStream(strMyImagePath)
                    // Names containing clock in any letter case get JPEG quality 75, and all
                    // others get 95.
                    if (file_name.contains("clock", ignoreCase = true)) {
                        scaledBitmap?.compress(
                            Bitmap.CompressFormat.JPEG,
                            75,
                            out
                        )
                    } else {
                        scaledBitmap?.compress(
                            Bitmap.CompressFormat.JPEG,
                            95,
                            out
                        )
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }
    /**
     * Picks the decode subsample factor from the rounded ratio of actual to requested size on the
     * smaller axis, then raises it until the decoded pixel count is within twice the requested
     * area; for 4000x3000 requested at 1000x750, both ratios are 4, and 12,000,000/16 = 750,000 is
     * under the 1,500,000 cap, so 4 is returned.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Float,
        reqHeight: Float
    ): Int {
        var inSampleSize = 1
        val height = options.outHeight
        val width = options.outWidth

        if (height > reqHeight || width > reqWidth) {
            val heightRatio = (height.toFloat() / reqHeight.toFloat()).roundToInt()
            val widthRatio = (width.toFloat() / reqWidth.toFloat()).roundToInt()
            inSampleSize = min(heightRatio, widthRatio)
        }

        // Increase the sample size until the decoded pixel count is at most twice the requested area
        val totalPixels = (width * height).toFloat()
        val totalReqPixelsCap: Float = reqWidth * reqHeight * 2
        while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
            inSampleSize++
        }
        return inSampleSize
    }
    /**
     * Builds the target path inside the app-specific external files directory from two folder
     * names returned by AndroidDataStorage, joined with a slash.
     */
    private fun getFileName(context: Context, file_name:String): String {
        val androidDataStorage = AndroidDataStorage().getInstance(context)
        // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
        // throws, which the caller's catch absorbs before anything is written.
        val dirSDK11=context.getExternalFilesDir(androidDataStorage.getStorageFolders(context,"App For TeleCaller")+"/"+androidDataStorage.getStorageFolders(context," Files"))!!
        if (!dirSDK11.exists()) {

            // mkdirs also creates any missing parent folders.
            dirSDK11.mkdirs()

        }
        return dirSDK11.path+"/"+file_name
    }
    /**
     * Callback pair through which downloadAttachment reports a 200 response body or a mapped
     * failure message.
     */
    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(response: String?)
    }
    /**
     * Returns as soon as the call is queued; results arrive later on OkHttp's background thread.
     */
    fun downloadAttachment(context: Context,recode_id: String, field_id: String, listener: VolleyResponseListener){
        val mySharedPreference = MySharedPreference.getInstance(context)
        val LOGIN_URL_BASE =mySharedPreference.getData("LOGIN_URL")
        val URL = "$LOGIN_URL_BASE/api/v1/get-notedownload"
        // Each call builds a new client with 100-second connect, write and read limits and retries
        // on connection failure.
        val okHttpClient = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS) //connect timeout
            .writeTimeout(100, TimeUnit.SECONDS) // write timeout
            .readTimeout(100, TimeUnit.SECONDS) // read timeout
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context)) // Add interceptor
            .build()
        val mainJsonObj = JSONObject()
        val jsonObjREST = JSONObject()

        try {
            // Produces the body {"rest_data":{"id":...,"file_id":...}}; a JSONException here
            // leaves a partial object that is still sent.
            jsonObjREST.put("id", recode_id)
            jsonObjREST.put("file_id", field_id)
            mainJsonObj.put("rest_data", jsonObjREST)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val JSON = "application/json".toMediaTypeOrNull()
        val requestBodyJSON = mainJsonObj.toString().toRequestBody(JSON)
        val request = Request.Builder()
            .url(URL)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader(
                "Authorization",
                "Bearer " + mySharedPreference.getData("LOGIN_TOKEN")
            )
            .post(requestBodyJSON)
            .build()

       // Show JSONObject Log data
       Log.e(" ", "get-notedownload REQUEST = $mainJsonObj")

        // Without a network the request is never sent and the listener is not called; only a
        // warning dialog appears.
        if (Utils.isNetworkAvailable(context)) {

            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val errorString: String = e.toString()
                    Log.e(" ", "getentry-detail ERROR = $errorString")
                    // This runs on a background thread, so the listener must move to the main
                    // thread itself before touching views.
                    listener.onError(APIErrorHandling.getErrorStringFromHttpErrorException(context,errorString))
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    // Only status 200 reaches listener.onResponse; every other code, including
                    // other 2xx codes, goes to the error branch.
                    if (response.code == 200 && response.body != null) {
                        // string() consumes the body, so it is read once and the same text is both
                        // logged and passed on.
                        val responseString = response.body!!.string()

                        // Show JSONObject Log data
                        Log.e(" ", "get-notedownload RESPONSE = $responseString")
                        listener.onResponse(responseString)

                    } else {
                        var error_msg = ""
                        try {
                            if(response.body !=null){
                                error_msg = response.body!!.string()
                            }
                            Log.e(" ", "get-notedownload Error_RESPONSE_DATA = $error_msg")
                        } catch (e: Exception) {
                            Log.e(" ", "get-notedownload Error_RESPONSE = $response")
                        }
                        val finalError: String = error_msg
                        // The dialog and error handler run on the main looper because this
                        // callback runs on a background thread; the listener is not told about
                        // this failure.
                        Handler(Looper.getMainLooper()).post {
                            AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code,response.message,finalError,context)
                        }

                    }
                }
            })
        } else {
            // This dismissal runs on the calling thread before the warning dialog is posted to the
            // main looper.
            AlertDialogCustom.dismissDialog(context)
            Handler(Looper.getMainLooper()).post {
                AlertDialogCustom.showDialog(
                    context,
                    context.getString(R.string.no_internet_title),
                    context.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
    }

}
