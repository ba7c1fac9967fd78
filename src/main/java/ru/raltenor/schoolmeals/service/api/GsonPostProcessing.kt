/*
 * Gson factory that wraps the normal adapter of every type. Reading delegates, then calls
 * onDeserialize on results that implement GsonPostProcess, and writing passes straight through.
 */
package ru.raltenor.schoolmeals.service.api

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import ru.raltenor.schoolmeals.service.model.GsonPostProcess

class GsonPostProcessing : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson?, typeToken: TypeToken<T?>?): TypeAdapter<T?> {
        // getDelegateAdapter skips this factory, so the wrapper does not wrap itself recursively.
        // With a null gson the delegate is null and reads yield null.
        val delegate = gson?.getDelegateAdapter(this@GsonPostProcessing, typeToken)
        return GsonPostProcessingAdapter(delegate)
    }

    class GsonPostProcessingAdapter<T>(private val delegate: TypeAdapter<T?>?) : TypeAdapter<T?>() {
        override fun read(reader: JsonReader?): T? {
            val result = delegate?.read(reader)
            (result as? GsonPostProcess)?.onDeserialize()
            return result
        }

        override fun write(writer: JsonWriter?, value: T?) {
            delegate?.write(writer, value)
        }

    }
}
