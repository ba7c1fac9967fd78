/*
 * Response that wraps the array of checkpoint records, which starts empty.
 */
package ru.raltenor.schoolmeals.service.model

class CheckpointResponse : BaseResponse() {

    var entity: Array<Checkpoint> = arrayOf()
}
