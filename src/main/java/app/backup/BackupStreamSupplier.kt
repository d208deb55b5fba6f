/*
 * Builds a backup archive. Up to four app databases are zipped from the database directory into
 * zipDB.zip, and the archive is then read back into an in-memory stream that invoke returns. The
 * class is used as a plain function value, so callers just invoke it.
 */
package app.backup

import android.content.Context
import android.widget.Toast
import app.logging.AppLogger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * упаковывает базы в zipDB.zip и возвращает архив в памяти
 */
internal class BackupStreamSupplier(
    private val owner: SaveContext,
) : () -> ByteArrayOutputStream
{
    // A failed zip or read throws, so an empty or partial stream is never returned as a backup.
    override fun invoke(): ByteArrayOutputStream {
        var fileNamesDB = arrayOf(
            "myHistory.db",
            "renterio_dic.db",
            "category_dic.db",
            "icon_dic.db"
        )

        // Built from the same array, so index i names the same database in both lists.
        val fileNamesDBFullPath = fileNamesDB.map { owner.host.applicationContext.getDatabasePath(it).path }

        val targetZipDB = owner.host.applicationContext.getDatabasePath("zipDB.zip").path
        
        // A 1 KB copy buffer reused for every entry.
        val buffer = ByteArray(1024)
        var zos: ZipOutputStream? = null
        try {
            zos = ZipOutputStream(FileOutputStream(File(targetZipDB)))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        try {
            // A database that does not exist yet is skipped; the later ones still go into the archive.
            for (i in fileNamesDB.indices) {
                val source = fileNamesDBFullPath[i]
                if (!File(source).exists()) continue
                val inputStream = FileInputStream(source)
                // Entries use bare file names, so the archive is flat.
                val entry = ZipEntry(fileNamesDB[i])
                zos!!.putNextEntry(entry)
                while (true) {
                    val length = inputStream.read(buffer)
                    if (length == -1) break
                    zos.write(buffer, 0, length)
                }
                inputStream.close()
                zos.closeEntry()
            }
            zos!!.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            throw e
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
        AppLogger.info(targetZipDB)
        
        // When lastAction is anything but 2, the archive path is resolved through getDatabasePath;
        // otherwise the path is opened directly.
        val internal = owner.host.lastAction != 2
        val context: Context = owner.host.applicationContext

        var zipBytes: ByteArrayOutputStream = ByteArrayOutputStream()

        try {
            val fileBackup = if (internal) context.getDatabasePath(targetZipDB) else File(targetZipDB)
            
            val fileInputStream = FileInputStream(fileBackup)
            // читаем не больше 3 МБ за раз
            var bufferSize = Math.min(fileInputStream.available(), 3145728)
            val readBuffer = ByteArray(bufferSize)

            // The loop stops when read returns 0 or -1. When bufferSize drops to 0, read returns
            // 0.
            while ((fileInputStream.read(readBuffer, 0, bufferSize)) > 0) {
                zipBytes.write(readBuffer, 0, bufferSize)
                bufferSize = Math.min(fileInputStream.available(), 3145728)
            }
            fileInputStream.close()
        } catch (e: Exception) {
            // ошибка чтения: недочитанный архив не возвращается
            throw IOException("Reading the backup zip failed", e)
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, so the returned stream keeps its
                // bytes.
                zipBytes.close()
            } catch (e: Exception) {
                Toast.makeText(context, "Backup Failed!", Toast.LENGTH_SHORT).show()
            }
        }
        return zipBytes
    }
}
