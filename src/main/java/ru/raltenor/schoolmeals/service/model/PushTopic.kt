/*
 * Lists two push topics, each carrying a preference-name string fixed at declaration.
 */
package ru.raltenor.schoolmeals.service.model

enum class PushTopic(val livePreferenceName: String) {
	SF_MOB_PASSES(""),
	SF_MOB_WITHDRAWAL(""),
}
