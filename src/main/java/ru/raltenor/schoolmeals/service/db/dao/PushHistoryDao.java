/*
 * Declares a batch insert, a full delete and an observable, inclusive date-range lookup for push
 * history rows.
 */
package ru.raltenor.schoolmeals.service.db.dao;

import androidx.lifecycle.LiveData;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import ru.raltenor.schoolmeals.service.model.PushHistoryEntity;

public interface PushHistoryDao {
    void insertAll(@NotNull PushHistoryEntity[] pushHistoryEntities);

    void deleteAll();

    @NotNull
    LiveData<PushHistoryEntity[]> findBetween(@NotNull Date from, @NotNull Date to);
}
