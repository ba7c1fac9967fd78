/*
 * Acts as a bound, mutable property reference to badgeDrawerArrowDrawable on one UserFragment. get
 * and set cast the stored receiver to UserFragment and read or assign that property, while name,
 * getOwner and getSignature return fixed descriptions of it.
 */
package ru.raltenor.schoolmeals.ui

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import ru.raltenor.schoolmeals.ui.component.BadgeDrawable as BadgeDrawerArrowDrawable

internal class UserFragmentSetBadgeNavigationIconClosure1x1(receiver: UserFragment) : MutablePropertyReference0(receiver) {

    override fun get(): Any? {
        return (boundReceiver as UserFragment).badgeDrawerArrowDrawable
    }

    /**
     * The cast throws for a value of any other type, and for null.
     */
    override fun set(value: Any?) {
        (boundReceiver as UserFragment).badgeDrawerArrowDrawable = value as BadgeDrawerArrowDrawable
    }

    override val name: String
        get() = "badgeDrawerArrowDrawable"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(UserFragment::class.java)
    }

    override fun getSignature(): String {
        return "getBadgeDrawerArrowDrawable()Lru/raltenor/schoolmeals/ui/component/BadgeDrawerArrowDrawable;"
    }
}
