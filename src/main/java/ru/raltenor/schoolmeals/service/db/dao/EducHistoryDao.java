/*
 * Declares access to learner education history entries: an observable query over a date range, a
 * batch insert, and deletion of every entry.
 */
package ru.raltenor.schoolmeals.service.db.dao;

import androidx.lifecycle.LiveData;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import ru.raltenor.schoolmeals.service.model.EducHistoryEntity;

public interface EducHistoryDao {
    @NotNull
    LiveData<EducHistoryEntity[]> getInRange(final long learnerId, @NotNull Date startDate, @NotNull Date endDate);

    void insertAll(@NotNull EducHistoryEntity[] entities);

    void deleteAll();
}
