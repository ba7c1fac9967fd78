/*
 * Progress event for ProgressLiveData: kind 0 shows and 1 hides, id names the operation, and
 * payload carries optional extra data.
 */
package ru.raltenor.schoolmeals.service

class ProgressData(
        val kind: Long,
        val id: Long,
        val payload: Any? = null
) {
    /**
     * Equality needs the same class and equal kind, id and payload, which are the same fields
     * hashCode combines.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ProgressData

        if (kind != other.kind) return false
        if (id != other.id) return false
        if (payload != other.payload) return false

        return true
    }

    override fun hashCode(): Int {
        var result = kind.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + (payload?.hashCode() ?: 0)
        return result
    }
}
