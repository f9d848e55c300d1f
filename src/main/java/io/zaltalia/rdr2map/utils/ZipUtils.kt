/*
 * Extracts a zip stream into a directory and rejects entries whose names would land outside it.
 * unzip walks the entries in order, checks each canonical path with isWithinDirectory, creates the
 * needed directories and streams file contents through one 16384-byte buffer. resolveEntryPath
 * applies the same containment check to okio paths by normalising them. A bad entry throws
 * IOException, and files already written stay on disk.
 */
package io.zaltalia.rdr2map.utils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import okio.Path

class ZipUtils {
  companion object {
    @Throws(IOException::class)
    fun unzip(inputStream: InputStream, targetDirectory: File) {
      // use closes the zip stream, and with it the caller's input stream, even when extraction
      // fails.
      ZipInputStream(BufferedInputStream(inputStream)).use { zipIn ->
        var zipEntry = zipIn.nextEntry
        val bufferSize = 16384
        val bytesIn = ByteArray(bufferSize)
        val canonicalTarget = targetDirectory.canonicalFile
        while (zipEntry != null) {
          val file = File(targetDirectory, zipEntry.name)
          if (!isWithinDirectory(file, canonicalTarget)) {
            throw IOException("Bad zip entry: " + zipEntry.name)
          }
          val ensuredDirectory = if (zipEntry.isDirectory) file else file.parentFile
          // Checking isDirectory first lets an existing directory pass, since mkdirs returns false
          // when it creates nothing.
          if (!ensuredDirectory.isDirectory && !ensuredDirectory.mkdirs()) {
            throw FileNotFoundException("Failed to ensure directory: " + ensuredDirectory.absolutePath)
          }
          if (!zipEntry.isDirectory) {
            // if the entry is a file, extract it
            FileOutputStream(file).use { fileOutputStream ->
              var read = 0
              // read returns -1 at the end of the current entry, not the end of the archive.
              while (zipIn.read(bytesIn).also { read = it } != -1) {
                fileOutputStream.write(bytesIn, 0, read)
              }
            }
          }
          zipEntry = zipIn.nextEntry
        }
      }
    }

    @Throws(IOException::class)
    private fun isWithinDirectory(file: File, canonicalDirectory: File): Boolean {
      val canonicalFile = file.canonicalFile
      // An entry naming the target itself, such as "./", resolves equal to the target and is
      // allowed.
      if (canonicalFile == canonicalDirectory) {
        return true
      }
      val directoryPath = canonicalDirectory.path
      val prefix = if (directoryPath.endsWith(File.separator)) directoryPath else directoryPath + File.separator
      return canonicalFile.path.startsWith(prefix)
    }

    @Throws(IOException::class)
    fun resolveEntryPath(entry: ZipEntry, target: Path): Path {
      val resolvedPath = target.resolve(entry.name).normalized()

      // Ensure that the resolved path is within the target directory; the trailing separator stops
      // "/data/out" from accepting a sibling such as "/data/outside".
      if (resolvedPath != target && !resolvedPath.toString().startsWith("$target${Path.DIRECTORY_SEPARATOR}")) {
        throw IOException("Bad zip entry: " + entry.name)
      }

      return resolvedPath
    }
  }
}
