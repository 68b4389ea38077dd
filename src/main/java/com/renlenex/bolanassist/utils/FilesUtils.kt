/*
 * Lists, copies, deletes and renames files that live either in a "download" folder under the app's
 * own root or in a Downloads subfolder named after the app. scanLocalFiles builds FileEntity rows
 * from both places, with each group sorted newest first. On Android 10 and above it reads the
 * public folder through the MediaStore query in getFiles, and on older versions it lists that
 * folder on disk. Delete and rename use plain File calls for paths under UriUtils.getRootDir. For
 * other paths they use the entity's content URI on Android 10 and above, so a FileEntity needs
 * both path and uri filled. copyFileToDownloadDir inserts a MediaStore Downloads row and streams
 * the file's bytes into it.
 */
package com.renlenex.bolanassist.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.BaseColumns
import android.provider.MediaStore
import com.renlenex.bolanassist.R
import java.io.File
import java.io.FileInputStream

/**
 * Returns the new content URI, or null when the insert is refused or any step throws. The row is
 * placed under Download/<targetDirName>, with its MIME type taken from getMimeType.
 */
fun copyFileToDownloadDir(context: Context, oldPath: String, targetDirName: String): Uri? {
  try {
    val file = File(oldPath)
    val values =
      ContentValues().apply {
        put("description", "This is a file.")
        put(MediaStore.Downloads.DISPLAY_NAME, file.name)
        put(MediaStore.Downloads.TITLE, file.name)
        put(MediaStore.Images.Media.MIME_TYPE, getMimeType(oldPath))
        put(
          MediaStore.Downloads.RELATIVE_PATH,
          Environment.DIRECTORY_DOWNLOADS + File.separator + targetDirName
        )
        put(MediaStore.Downloads.SIZE, file.length())
      }
    val extDownloadsUri: Uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
    val resolver: ContentResolver = context.contentResolver
    val fileUri = resolver.insert(extDownloadsUri, values) ?: return null
    // If openOutputStream gives null, no bytes are copied, yet the inserted URI is still returned.
    resolver.openOutputStream(fileUri)?.use { out -> FileInputStream(file).use { it.copyTo(out) } }
    return fileUri
  } catch (e: Exception) {
    e.printStackTrace()
    return null
  }
}
fun scanLocalFiles(context: Context): List<FileEntity> {
  val list = mutableListOf<FileEntity>()
  val rootDir = UriUtils.getRootDir(context)
  // Only top-level plain files are listed here; subfolders and their contents are skipped.
  val downloadDir = rootDir + File.separator + "download"
  val downloadFile = File(downloadDir)
  if (downloadFile.exists()) {
    val downloadFiles = downloadFile.listFiles()
        ?.filter { it.isDirectory.not() }
        ?.map {
          FileEntity(
            -1,
            it.name,
            it.absolutePath,
            FileUtil.getFormatedFileSize(it.length()),
            TimeUtil.formatTime(it.lastModified()),
              it.lastModified(),
            Uri.fromFile(it).toString()
          )
        }
        ?.sortedByDescending { it.timestamp }
    list.addAll(downloadFiles?: emptyList())
  }

  val publicDir = context.resources.getString(R.string.app_name)
  val downloadDirFile =
    File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), publicDir)
  // The missing folder is created only on older versions, where this code reads it directly from
  // disk.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    list.addAll(getFiles(context, publicDir).sortedByDescending { it.timestamp })
  } else {
    if (downloadDirFile.exists()) {
      val files = downloadDirFile.listFiles()
          ?.filter { it.isDirectory.not() }
          ?.map {
            FileEntity(
              -1,
              it.name,
              it.absolutePath,
              FileUtil.getFormatedFileSize(it.length()),
              TimeUtil.formatTime(it.lastModified()),
                it.lastModified(),
              Uri.fromFile(it).toString()
            )
          }
          ?.sortedByDescending { it.timestamp }
      list.addAll(files ?: emptyList())
    } else {
      downloadDirFile.mkdirs()
    }
  }
  return list
}
/**
 * The query has no selection, so every Downloads row is read and filtered here by a substring
 * match on RELATIVE_PATH. For example, dir "Demo" matches "Download/Demo/" and also
 * "Download/DemoOld/".
 */
fun getFiles(context: Context, dir: String): List<FileEntity> {
    val list = mutableListOf<FileEntity>()
    var cursor: Cursor? = null
    try {
        cursor = context.contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)
        if(cursor != null){
            val indexPath = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
            val indexSize = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
            val indexRelativePath = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.RELATIVE_PATH)
            val dateModifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
            while (cursor.moveToNext()){
                // A row with a null RELATIVE_PATH throws here; the outer catch then ends the scan
                // and returns only the rows gathered so far.
                val relativePath = cursor.getString(indexRelativePath)!!
                if(relativePath.contains(dir)){
                    val id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))
                    val filePath = cursor.getString(indexPath)
                    // Only a dot somewhere in the path is required, so "/x.y/file" still passes
                    // even though the file itself has no extension.
                    if(filePath.lastIndexOf(".")  == -1){
                        continue
                    }
                    val index = filePath.lastIndexOf(File.separator)
                    if(index == -1){
                        continue
                    }
                    // For example, "/storage/emulated/0/Download/Demo/a.pdf" gives "a.pdf".
                    val fileName = filePath.substring(index + 1, filePath.length)
                    val size = cursor.getLong(indexSize)
                    // DATE_MODIFIED is in seconds; the list holds milliseconds.
                    var timestamp = cursor.getLong(dateModifiedIndex) * 1000
                    // Prefer the file's own modification time when it is readable
                    try {
                        val file = File(filePath)
                        if(file.exists() && file.lastModified() > 0){
                            timestamp = file.lastModified()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // This content URI is the value the URI overloads of deleteFile and renameFile
                    // later act on.
                    val uri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id)
                    val formatedFileSize = FileUtil.getFormatedFileSize(size)
                    val formatTime = TimeUtil.formatTime(timestamp)
                    list.add(FileEntity(id, fileName, filePath, formatedFileSize, formatTime, timestamp, uri.toString()))
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        cursor?.close()
    }
    return list
}
fun deleteFile(context: Context, fileEntity: FileEntity): Boolean {
    val path = UriUtils.getRootDir(context) + File.separator
    // The trailing separator in the prefix keeps a sibling folder such as "<root>2" from counting
    // as the app's root.
    if (fileEntity.path.startsWith(path)) {
        return File(fileEntity.path).delete()
    }
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        deleteFile(context, fileEntity.uri)
    } else {
        File(fileEntity.path).delete()
    }
}
fun deleteFile(context: Context, uri: String): Boolean {
    try {
        val cr = context.contentResolver
        val i = cr.delete(Uri.parse(uri), null, null)
        // True when the provider reports at least one row removed; a parse or permission error
        // gives false.
        return i > 0
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}
fun renameFile(context: Context, fileEntity: FileEntity, name: String): Boolean {
    // Files under the app's own root have no MediaStore row, as in deleteFile.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !fileEntity.path.startsWith(UriUtils.getRootDir(context) + File.separator)) {
        renameFile(context, fileEntity.uri, name)
    } else {
        // The new name replaces the whole file name in the same parent folder, so any extension
        // must be included in name.
        File(fileEntity.path).renameTo(File(File(fileEntity.path).parentFile, name))
    }
}
fun renameFile(context: Context, uri: String, name: String): Boolean {
    try {
        val cr = context.contentResolver
        val values =
            ContentValues().apply { put(MediaStore.Downloads.DISPLAY_NAME, name) }
        val updateCount = cr.update(Uri.parse(uri), values, null, null)
        // Only DISPLAY_NAME is changed; true when at least one row is updated.
        return updateCount > 0
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}

private fun getMimeType(path: String?): String {
    path ?: return "*/*"
    var result = "*/*"
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(path)
        result = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)?: "*/*"
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        retriever.release()
    }
    return result
}
