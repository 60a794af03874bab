package by.cyleza.marketplace.data.models

import com.google.gson.annotations.SerializedName

/**
 * Ответ загрузки файла: URL приходит либо в url, либо в document.file_url
 */
data class UploadResponse(
    @SerializedName("url") val url: String? = null,
    @SerializedName("document") val document: Document? = null,
    @SerializedName("message") val message: String? = null
) {
    /**
     * Only file_url is mapped. Gson ignores any other keys in document.
     */
    data class Document(
        @SerializedName("file_url") val file_url: String? = null
    )
}
