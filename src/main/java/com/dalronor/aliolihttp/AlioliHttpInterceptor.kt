package com.dalronor.aliolihttp

import android.content.Context
import android.util.Base64
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import java.io.File
import java.io.IOException
import java.util.UUID
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject

/**
 * The offline queue: a request that carries the header `x-alioli-http-valid-until` (how long, in
 * milliseconds, it stays worth sending) and fails for want of a network is kept and sent again by
 * [AlioliHttpRetryWorker] once a network is there, until it is delivered or out of date. The
 * caller still gets the failure.
 */
class AlioliHttpInterceptor(context: Context) : Interceptor {

    private val queue = AlioliHttpQueue(context)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val validFor = request.header(HEADER)?.toLongOrNull() ?: return chain.proceed(request)
        val sent = request.newBuilder().removeHeader(HEADER).build()
        try {
            return chain.proceed(sent)
        } catch (e: IOException) {
            queue.add(sent, System.currentTimeMillis() + validFor)
            AlioliHttpWorkManagerProvider.getWorkManager().enqueueUniqueWork(
                AlioliHttpRetryWorker.NAME,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequestBuilder<AlioliHttpRetryWorker>()
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build()
            )
            throw e
        }
    }

    companion object {
        const val HEADER = "x-alioli-http-valid-until"
    }
}

/**
 * The kept requests, one JSON file each in noBackupFilesDir/alioli-http.
 */
internal class AlioliHttpQueue(context: Context) {

    private val dir = File(context.noBackupFilesDir, "alioli-http")

    fun add(request: Request, validUntil: Long) {
        val body = request.body?.let { body -> Buffer().also { body.writeTo(it) }.readByteArray() }
        val json = JSONObject()
            .put("method", request.method)
            .put("url", request.url.toString())
            .put("headers", JSONObject(request.headers.toMap()))
            .put("contentType", request.body?.contentType()?.toString())
            .put("body", body?.let { Base64.encodeToString(it, Base64.NO_WRAP) })
            .put("validUntil", validUntil)
        dir.mkdirs()
        val name = "${System.currentTimeMillis()}-${UUID.randomUUID()}.json"
        // written beside the folder and moved in whole, so pending never reads a file being written
        File(dir.parentFile, "$name.part").apply { writeText(json.toString()) }.renameTo(File(dir, name))
    }

    /**
     * The kept requests in the order they were kept, each with the file that holds it; out-of-date
     * ones are dropped.
     */
    fun pending(now: Long): List<Pair<File, Request>> =
        (dir.listFiles() ?: emptyArray()).sortedBy { it.name }.mapNotNull { file ->
            val json = try {
                JSONObject(file.readText())
            } catch (e: JSONException) {
                file.delete()
                return@mapNotNull null
            }
            if (json.getLong("validUntil") < now) {
                file.delete()
                return@mapNotNull null
            }
            val headers = json.getJSONObject("headers")
            val body = json.optString("body").takeIf { json.has("body") && it.isNotEmpty() }?.let {
                Base64.decode(it, Base64.NO_WRAP).toRequestBody(json.optString("contentType").toMediaTypeOrNull())
            }
            val request = Request.Builder()
                .url(json.getString("url"))
                .headers(Headers.Builder().apply { headers.keys().forEach { add(it, headers.getString(it)) } }.build())
                .method(json.getString("method"), body)
                .build()
            file to request
        }
}

/**
 * Sends the kept requests again; a request that still finds no network waits for the next run.
 */
class AlioliHttpRetryWorker(context: Context, parameters: WorkerParameters) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val client = AlioliHttpClientProvider.createOkHttpClient()
        for ((file, request) in AlioliHttpQueue(applicationContext).pending(System.currentTimeMillis())) {
            try {
                client.newCall(request).execute().close()
                file.delete()
            } catch (e: IOException) {
                return Result.retry()
            }
        }
        return Result.success()
    }

    companion object {
        const val NAME = "alioli-http-retry"
    }
}
