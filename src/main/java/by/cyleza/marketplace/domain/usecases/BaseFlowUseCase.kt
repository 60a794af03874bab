/*
 * Contract for use cases that turn one parameter into a stream of results.
 */
package by.cyleza.marketplace.domain.usecases

import kotlinx.coroutines.flow.Flow

interface BaseFlowUseCase<in Params, out Result> {
    operator fun invoke(params: Params): Flow<Result>
}
