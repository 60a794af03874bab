package by.cyleza.marketplace.data.api

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Страницы WordPress (wp/v2). По slug сервер отдаёт список из одной страницы или пустой список.
 */
interface PageApiService {

    /**
     * The path has no leading slash, so it resolves under the Retrofit base URL.
     */
    @GET("wp-json/wp/v2/pages")
    suspend fun getPageBySlug(
        @Query("slug") slug: String
    ): List<Page>

    /**
     * excerpt may be missing from the response. title and content have no default.
     */
    data class Page(
        val id: Int,
        val slug: String,
        val title: Title,
        val content: Content,
        val excerpt: Excerpt? = null
    )

    data class Title(
        val rendered: String
    )
}
