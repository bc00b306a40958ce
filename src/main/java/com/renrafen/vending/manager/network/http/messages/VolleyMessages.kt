package com.renrafen.vending.manager.network.http.messages

/** A request of the request layer answered: its id and its answer. */
class VolleyRequestSuccess<T>(@JvmField val requestId: Int, @JvmField val response: T)

/** A request of the request layer failed. */
class VolleyRequestFailed(@JvmField val requestId: Int)
