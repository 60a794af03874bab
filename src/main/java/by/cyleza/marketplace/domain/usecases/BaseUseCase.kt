/*
 * Contract for use cases whose suspending call yields one result per parameter.
 */
package by.cyleza.marketplace.domain.usecases

interface BaseUseCase<in Params, out Result> {
    suspend operator fun invoke(params: Params): Result
}
