/*
 * Wraps a list of card codes and inherits the shared error fields.
 */
package ru.raltenor.schoolmeals.service.model.c2c

data class CardCodesRaw(val codes: List<CardCodeRaw>) : BaseResponse()
