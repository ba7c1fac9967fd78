/*
 * Response that holds the child list, which starts as an empty array.
 */
package ru.raltenor.schoolmeals.service.model

class ChildrenResponse : BaseResponse()
{
    var entity: Array<Child> = arrayOf()
}
