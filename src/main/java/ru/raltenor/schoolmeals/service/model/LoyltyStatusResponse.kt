/*
 * Loyalty status response with a numeric status, display texts and a rules URL, all of them
 * nullable.
 */
package ru.raltenor.schoolmeals.service.model

class LoyltyStatusResponse : BaseResponse()
{
    var loyaltyStatus: Int? = null
    var text: String? = null
    var textSms: String? = null
    var textDescription: String? = null
    var urlRules: String? = null
}
