/*
 * Gives the UI the user's favorite products as two StateFlows: the raw list and a BaseState that
 * wraps it. Loading starts in init and collects the use case's favorites flow, and each emission
 * updates both flows. toggleFavorite only calls the use case and never writes either flow.
 */
package by.cyleza.marketplace.presentation.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import by.cyleza.marketplace.data.models.Product
import by.cyleza.marketplace.domain.usecases.FavoriteUseCase

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel для работы с избранным
 */
class FavoritesViewModel(
    private val favoriteUseCase: FavoriteUseCase
) : ViewModel() {
    
    private val _favorites = MutableStateFlow<List<Product>>(emptyList())
    val favorites: StateFlow<List<Product>> = _favorites.asStateFlow()
    
    private val _state = MutableStateFlow<BaseState>(BaseState.Loading)
    val state: StateFlow<BaseState> = _state.asStateFlow()
    
    // The running collection of the favorites flow; a refresh replaces it
    private var loadJob: Job? = null
    
    init {
        loadFavorites()
    }
    
    private fun loadFavorites() {
        // Cancels the earlier collection first so that only one collector writes the flows;
        // otherwise each refresh would add another one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // On each refresh state goes back to Loading until the first emission, while
            // _favorites keeps the old list.
            _state.value = BaseState.Loading
            
            val favorites = favoriteUseCase.getFavorites()
            favorites.collect { favoritesList ->
                _favorites.value = favoritesList
                _state.value = BaseState.Success(favoritesList)
            }
        }
    }
    
    fun toggleFavorite(productId: Int, isFavorite: Boolean) {
        // This job is not stored, so refresh does not cancel a toggle that is still running.
        viewModelScope.launch {
            favoriteUseCase.toggleFavorite(productId, isFavorite)
        }
    }
    
    fun refresh() {
        loadFavorites()
    }
}
