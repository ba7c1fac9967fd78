/*
 * Carries a local phone number; fromUser builds one from a User and returns null when the user has
 * no phone.
 */
package ru.raltenor.schoolmeals.service.model

class DepInfoResponse : BaseResponse()
{
    var localPhone: String? = null

    companion object
    {
        fun fromUser(user: User): DepInfoResponse?
        {
            return if (user.localPhone == null) null else
                DepInfoResponse().also { it.localPhone = user.localPhone }
        }
    }
}
