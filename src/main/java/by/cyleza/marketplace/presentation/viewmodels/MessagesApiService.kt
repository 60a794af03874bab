/*
 * Retrofit interface of suspend calls for messages: fetch, send, mark one read and mark many read.
 * Each path is relative to the base URL.
 */
package by.cyleza.marketplace.presentation.viewmodels

import by.cyleza.marketplace.data.models.BulkReadRequest
import by.cyleza.marketplace.data.models.MessagesResponse
import by.cyleza.marketplace.data.models.SendMessageRequest
import by.cyleza.marketplace.data.models.SendMessageResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

// API interface для работы с сообщениями

interface MessagesApiService {
    @GET("wp-json/tfsr/v1/messages")
    suspend fun getMessages(): MessagesResponse

    /**
     * This uses the same path as getMessages and differs only by POST.
     */
    @POST("wp-json/tfsr/v1/messages")
    suspend fun sendMessage(@Body request: SendMessageRequest): SendMessageResponse

    /**
     * The body is a plain map sent as a JSON object, so the caller sets its key names.
     */
    @POST("wp-json/tfsr/v1/messages/read")
    suspend fun markMessageAsRead(@Body request: Map<String, Int>): SendMessageResponse

    @POST("wp-json/tfsr/v1/messages/read-bulk")
    suspend fun markMessagesAsRead(@Body request: BulkReadRequest): SendMessageResponse
}
