/*
 * Builds bitmaps for the history screen from file and content sources, and hands a camera picture
 * over to a media store row. Both loaders read the EXIF orientation to get a rotation. They use
 * the EXIF thumbnail when one exists and getThumbnail is false, otherwise decode the full image,
 * and then rotate and shrink it in a single Matrix pass. takePhotoAction and copyCameraFile share
 * mFilePathForCamera, so the camera must be started before the copy.
 */
package app.history.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.logging.AppLogger
import java.io.File
import java.io.FileInputStream

/**
 * Loads bitmaps from file and content URIs, rotated by their EXIF orientation.
 * Without an EXIF thumbnail the full image is scaled down.
 */
class BitmapLoader(var cmdHandler: HistoryMenuController, activity: Activity, var context: Context) {
    var uri: Uri? = null
    var localPath: String? = null
    var activity: Activity? = activity
    /** file the camera writes the picture to; read back when the result (82) arrives */
    var mFilePathForCamera: String? = null

    /**
     * Starts the camera for result 82 on the history fragment, with a new file in the app's
     * Pictures directory as its output.
     */
    fun takePhotoAction() {
        val file = File.createTempFile("IMG_", ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        mFilePathForCamera = file.absolutePath
        // The authority must match a FileProvider declared with this name; the camera app writes
        // to the returned URI, hence the write grant.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        cmdHandler.mParent.startActivityForResult(intent, 82)
    }

    /** Copies the camera's picture into the media store row at url, then drops the camera file. */
    fun copyCameraFile(url: String) {
        if (getSourceType(url) != 1) return
        activity?.contentResolver?.openOutputStream(Uri.parse(url))?.use { out ->
            FileInputStream(mFilePathForCamera).use { it.copyTo(out) }
        }
        // Runs even when no output stream was opened; the !! requires takePhotoAction to have set
        // the path first.
        File(mFilePathForCamera!!).delete()
    }

    fun orientationToDegrees(orientation: Int): Int {
        // Mirrored orientations take the angle of their rotated counterparts, and the mirroring
        // itself is not applied; normal or undefined gives 0.
        val deg = when(orientation) {
            ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
            ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
            ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
            else -> 0
        }
        AppLogger.info("orientation=$deg")
        return deg
    }
    /**
     * File Path
     */
    fun getFileBitmap(_path: String, getThumbnail: Boolean): Bitmap? {
        var bMap: Bitmap? = null
        var ratio = 1.0f
        var deg = 0
        AppLogger.info("_path=$_path")
        val sPath = _path.split("*").toTypedArray()

        val file = sPath[0].substring("file://".length)
        if (file.isEmpty()) return bMap
        try {
            AppLogger.info("file=$file")
            val exif = ExifInterface(file)
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            deg = orientationToDegrees(orientation)
            // With getThumbnail true the EXIF thumbnail is skipped and full size kept; otherwise a
            // present thumbnail is used as is, else the full image is shrunk to 15 percent.
            if(getThumbnail) {
                ratio = 1.0f
            }
            else if (!exif.hasThumbnail()) {
                ratio = 0.15f
                AppLogger.info("ratio=$ratio")
            } else {
                bMap = exif.thumbnailBitmap
                ratio = 1.0f
                AppLogger.info("thumbnailBitmap" )
            }
        } catch (e: Exception) {
            AppLogger.errorWith("getBitmap", e)
            // A failed EXIF read returns null without trying to decode the file.
            return bMap
        }
        if (bMap == null) {
            try {
                bMap = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                // A failed decode leaves bMap null, which skips the transform below and returns
                // null.
                AppLogger.error("open error file=$file")
            }
        }
        try {
            // A 4000x3000 photo with ROTATE_90 and no thumbnail gets ratio 0.15 and 90 degrees,
            // giving 450x600; a bitmap with 0 degrees and ratio 1 is returned untransformed.
            if (bMap!=null && (ratio != 1.0f || deg != 0)) {
                val m = Matrix()
                if (deg != 0) {
                    m.setRotate(deg.toFloat())
                    AppLogger.info("setRotate=$deg")
                }
                m.preScale(ratio, ratio)
                // Filter false samples without smoothing, while getUriBitmap passes true.
                bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.width, bMap.height, m, false)
            }
            AppLogger.info("width=${bMap?.width}, heght=${bMap?.height}")
            return bMap
        } catch (e: Exception) {
            AppLogger.errorWith("getBitmap", e)
        }
        return bMap
    }
    /**
     * Content URI
     */
    fun getUriBitmap(_url: String, getThumbnail: Boolean): Bitmap? {
        var deg = 0
        var bMap: Bitmap? = null
        var ratio = 1.0f

        var url = _url
        AppLogger.info("url=$url")
        val sUrl = url.split(",").toTypedArray()

        url = sUrl[0]
        val uri = Uri.parse(url)

        val scheme = uri?.scheme?:""
        // Any scheme other than content, including file, falls through and returns null.
        if ("content".equals(scheme, ignoreCase = true)) {
            try {
                AppLogger.info("urlImage=$uri")
                // content://media/external/images/media]/329897"
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                // The DATA column gives a filesystem path that ExifInterface can open; the !!
                // requires activity to be set.
                var cursor: Cursor? = activity!!.contentResolver.query(uri, projection, null, null, null)
                var path = ""
                cursor?.use {
                    it.moveToFirst()
                    // On an empty result getString throws and the catch below returns null.
                    path = it.getString(0)
                }
                val exif = ExifInterface(path)
                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                deg = orientationToDegrees(orientation)
                if(getThumbnail) {
                    ratio = 1.0f
                }
                else if (!exif.hasThumbnail()) {
                    // Here the full image is halved, so 4000x3000 becomes 2000x1500 before
                    // rotation.
                    ratio = 0.5f
                    AppLogger.info("ratio=$ratio")
                } else {
                    bMap = exif.thumbnailBitmap
                    ratio = 1.0f
                    AppLogger.info("thumbnailBitmap" )
                }
            } catch (e: Exception) {
                AppLogger.errorWith("getBitmap", e)
                return bMap
            }

            if (bMap == null) {
                try {
                    // Decodes through the content resolver rather than the DATA path, so only the
                    // EXIF read needs that path.
                    bMap = activity?.contentResolver?.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    AppLogger.errorWith("getBitmap", e)
                    return bMap
                }
            }

            try {
             if (bMap!=null && (ratio != 1.0f || deg != 0)) {
                    val m = Matrix()
                    if (deg != 0) { // rotate
                        m.setRotate(deg.toFloat())
                        AppLogger.info("setRotate=$deg" )
                    }
                    m.preScale(ratio, ratio)
                    bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.width, bMap.height, m, true)
                }
                AppLogger.info("width=${bMap?.width}, heght=${bMap?.height}")
                return bMap
            } catch (e: Exception) {
                AppLogger.errorWith("getBitmap", e)
            }
        }
        return bMap
    }

    fun getSourceType(url: String): Int {
        var type = 0
        if (url.startsWith("content://"))
            type = 1 //getUriBitmap
        else if (url.startsWith("file://"))
            type = 2 //getFileBitmap
        else if (url.startsWith("http://"))
            type = 3
        return type
    }
}
