/*
 * Post-parse hook in which Checkpoint and EducHistoryEntity fill their Date fields.
 */
package ru.raltenor.schoolmeals.service.model

interface GsonPostProcess {
    fun onDeserialize()
}
