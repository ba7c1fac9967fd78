/*
 * Response wrapper whose entity array holds push-history entries, empty by default.
 */
package ru.raltenor.schoolmeals.service.model

class PushHistoryResponse : BaseResponse() {
	var entity: Array<PushHistoryEntity> = arrayOf()
}
