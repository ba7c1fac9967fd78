/*
 * Declares access to operation history entries: observable queries over a date range, either for
 * all entries or only for those matching a list of names, plus a batch insert and delete-all.
 */
package ru.raltenor.schoolmeals.service.db.dao;

import androidx.lifecycle.LiveData;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.raltenor.schoolmeals.service.model.OperHistoryEntity;

public interface OperHistoryDao {
    @NotNull
    LiveData<OperHistoryEntity[]> getInRange(@NotNull Date startDate, @NotNull Date endDate);

    @NotNull
    LiveData<OperHistoryEntity[]> getByNamesInRange(final @NotNull List<String> names, @NotNull Date startDate, @NotNull Date endDate);

    void insertAll(@NotNull OperHistoryEntity[] entities);

    void deleteAll();
}
