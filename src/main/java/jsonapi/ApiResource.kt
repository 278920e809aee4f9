package jsonapi

/**
 * A JSON:API document: its primary data (a resource, or a list of them) read into the model type
 * by transport.JsonApiConverterFactory.
 */
class ApiResource<T>(val data: T?)
