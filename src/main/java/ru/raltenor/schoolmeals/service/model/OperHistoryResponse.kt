/*
 * Response wrapper whose entity array holds operation-history entries, empty by default.
 */
package ru.raltenor.schoolmeals.service.model

class OperHistoryResponse : BaseResponse() {
	var entity: Array<OperHistoryEntity> = arrayOf()
}
