/*
 * Child profile record with equality and hashing based on its descriptive fields.
 */
package ru.raltenor.schoolmeals.service.model

class Child
{
    var id: Long = 0

    var deleted: Boolean = false

    var fio: String? = null

    var schoolName: String? = null

    var cls: String? = null

    var accountId: String? = null

    var cardId: String? = null

    // hasSud takes no part in equals or hashCode, so two children that differ only here compare
    // equal.
    var hasSud = false

    // Compares fio, id, schoolName, cls, cardId, accountId and deleted, so a deleted copy of a
    // child is unequal to the live one.
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Child

        if (fio != other.fio) return false
        if (id != other.id) return false
        if (schoolName != other.schoolName) return false
        if (cls != other.cls) return false
        if (cardId != other.cardId) return false
        if (accountId != other.accountId) return false
        if (deleted != other.deleted) return false

        return true
    }

    // Folds the same seven fields as equals, so equal objects get equal hashes.
    override fun hashCode(): Int {
        var result = fio?.hashCode() ?: 0
        result = 31 * result + id.hashCode()
        result = 31 * result + (schoolName?.hashCode() ?: 0)
        result = 31 * result + (cls?.hashCode() ?: 0)
        result = 31 * result + (cardId?.hashCode() ?: 0)
        result = 31 * result + (accountId?.hashCode() ?: 0)
        result = 31 * result + deleted.hashCode()
        return result
    }
}
