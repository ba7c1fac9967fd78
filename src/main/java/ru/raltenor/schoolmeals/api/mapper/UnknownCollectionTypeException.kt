/*
 * Exception with a fixed message saying only List, MutableList, Set and MutableSet are supported.
 */
package ru.raltenor.schoolmeals.api.mapper

class UnknownCollectionTypeException(
) : SimpleEssentialMapperExceptions("SimpleEssentialMapperImpl can work only with List, MutableList, Set, MutableSet")
