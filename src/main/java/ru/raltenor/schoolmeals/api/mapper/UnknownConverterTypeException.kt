/*
 * Exception with a fixed message saying converters must be static KFunction or another
 * SimpleEssentialMapper instance.
 */
package ru.raltenor.schoolmeals.api.mapper

class UnknownConverterTypeException(
) : SimpleEssentialMapperExceptions("Converters should be only static KFunction<> or another instance of SimpleEssentialMapper")
