/*
 * Response that wraps the history entity array, which starts empty.
 */
package ru.raltenor.schoolmeals.service.model

class EducationHistoryResponse : BaseResponse()
{
    var entity: Array<EducHistoryEntity> = arrayOf()
}
