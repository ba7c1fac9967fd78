/*
 * Abstract Room database exposing five DAO accessors; pick one by its return type, since childDao,
 * for example, returns CheckpointDao.
 */
package ru.raltenor.schoolmeals.service.db

import androidx.room.RoomDatabase
import ru.raltenor.schoolmeals.service.db.dao.CheckpointDao
import ru.raltenor.schoolmeals.service.db.dao.EducHistoryDao
import ru.raltenor.schoolmeals.service.db.dao.MealDao
import ru.raltenor.schoolmeals.service.db.dao.OperHistoryDao
import ru.raltenor.schoolmeals.service.db.dao.PushHistoryDao

abstract class SchoolMealsRoom : RoomDatabase()
{
    abstract fun childDao(): CheckpointDao
    abstract fun checkpointDao(): EducHistoryDao
    abstract fun educHistoryDao(): MealDao
    abstract fun depInfoDao(): OperHistoryDao
    abstract fun cacheDao(): PushHistoryDao
}
