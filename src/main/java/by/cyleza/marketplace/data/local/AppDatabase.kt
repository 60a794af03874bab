package by.cyleza.marketplace.data.local

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Одна база на приложение: все репозитории и GuestMessageStore пишут в один экземпляр, чтобы
 * Flow-запросы видели изменения друг друга.
 */
@Database(
    entities = [ProductEntity::class, CartItemEntity::class, MessageEntity::class],
    version = 1,
    exportSchema = false
)
/**
 * Version 1 with fallbackToDestructiveMigration: a schema version change drops products,
 * cart_items and messages instead of migrating them.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun productDao(): ProductDao
    abstract fun cartDao(): CartDao
    abstract fun messageDao(): MessageDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null
        private var instanceContext: Context? = null

        // A new application context (a new process, or a new test) gets its own database.
        fun getInstance(context: Context): AppDatabase {
            val appContext = context.applicationContext
            // One lock covers both the check and the build, so two threads never build two
            // instances for the same context.
            return synchronized(this) {
                // The stored instance is reused only for the same application context. Any other
                // context builds and stores a new one.
                instance?.takeIf { instanceContext === appContext }
                    ?: Room.databaseBuilder(appContext, AppDatabase::class.java, "marketplace.db")
                        .fallbackToDestructiveMigration()
                        .build()
                        .also {
                            instance = it
                            instanceContext = appContext
                        }
            }
        }
    }
}
