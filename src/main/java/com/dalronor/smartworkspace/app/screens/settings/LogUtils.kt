package com.dalronor.smartworkspace.app.screens.settings

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class LogUtils(private val filesDir: File) {
    /**
     * Adds one line of logfile to log
     *
     * @param line is a line of logfile
     */
    fun add(line: String, log: MutableList<String>) {
        // For "a,b,c,d,e" this yields "b: e"; fields after the fifth, including commas inside the
        // message, are dropped. Lines with fewer than five fields are kept verbatim.
        val data = line.split(",")
        if (data.size >= 5) {
            val aspect = data[1]
            val msg = data[4]
            log.add("$aspect: $msg")
        } else {
            log.add(line)
        }
    }

    @Throws(FileNotFoundException::class)
    fun getBufferedReader(file: File): BufferedReader {
        val stream: InputStream = FileInputStream(file)
        // Decodes with the platform default charset.
        return BufferedReader(InputStreamReader(stream))
    }

    /**
     * Loads the logfiles and returns one line per item of the result list
     *
     * @return log as list
     */
    fun getLogAsList(): List<String> {
        try {
            val log: MutableList<String> = ArrayList()
            val tmp = File(filesDir.absolutePath + "/logs")
            // A missing logs directory gives an empty list.
            val fileNames = tmp.listFiles() ?: return emptyList()
            for (fileName in fileNames) {
                try {
                    val reader = getBufferedReader(fileName)
                    readLineAndAddToLog(reader, log)
                    reader.close()
                } catch (e: IOException) {
                    // An unreadable file or subdirectory is skipped.
                }
            }
            return log
        } catch (e: IOException) {
            return emptyList()
        }
    }

    @Throws(IOException::class)
    fun readLineAndAddToLog(reader: BufferedReader, log: MutableList<String>) {
        var line = reader.readLine()
        while (line != null) {
            add(line, log)
            line = reader.readLine()
        }
    }
}
