/*
 * Declares storage operations for meal records: batch insert, deletion by learner and date range
 * or by a list of learner ids, and an observable query over a date range.
 */
package ru.raltenor.schoolmeals.service.db.dao;

import androidx.lifecycle.LiveData;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import ru.raltenor.schoolmeals.service.model.Meal;

public interface MealDao {
    void insertAll(@NotNull Meal[] entities);

    void deleteInRange(final long learnerId, @NotNull Date startDate, @NotNull Date endDate);

    void deleteByLearnerIds(final @NotNull Long[] learnerId);

    @NotNull
    LiveData<Meal[]> getInRange(final long learnerId, @NotNull Date startDate, @NotNull Date endDate);
}
