package com.renrafen.vending.util.logger

import android.content.Context
import com.google.gson.Gson
import com.renrafen.vending.persistence.dao.LogDAO
import com.renrafen.vending.persistence.entity.LogRealmEntity
import com.renrafen.vending.util.logger.logdatamodel.EventModel
import com.renrafen.vending.util.network.SmartVendingClient
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

/**
 * The session log: events are stored as they happen and sent to the server together. An upload
 * takes the entries not already being sent, and deletes them once the server has them; on an
 * error they are kept for the next upload.
 */
object EventsLog {
    private val gson = Gson()

    /** Events kept in memory to be sent together (SmartVendingClient.sendLogEvents), then cleared. */
    val sessionEvents = mutableListOf<EventModel>()

    fun eventModelSessionAdapter(eventName: String, data: Any) = EventModel(eventName, System.currentTimeMillis(), gson.toJson(data))

    fun logEvent(event: LoggableEvents.Events, data: Any) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                it.copyToRealm(LogRealmEntity().apply {
                    eventType = event.name
                    eventData = gson.toJson(data)
                    eventTimestamp = System.currentTimeMillis()
                })
            }
        }
    }

    fun eventModelAdapter(entries: List<LogRealmEntity>): List<EventModel> =
        entries.map { EventModel(it.eventType, it.eventTimestamp, it.eventData) }

    fun sendSessionLogToServer(context: Context) {
        // Stored entries are read only on this thread while their Realm is open: the events, and
        // the times that find the entries again once the answer comes, are taken here.
        val (events, times) = Realm.getDefaultInstance().use { realm ->
            val pending = LogDAO.getLogEntries(realm)?.filter { !it.isSending }.orEmpty()
            realm.executeTransaction { pending.forEach { it.isSending = true } }
            eventModelAdapter(pending) to pending.map { it.eventTimestamp }.toSet()
        }
        if (events.isEmpty()) return
        SmartVendingClient.sendSessionLog(context, events)
            .subscribeOn(Schedulers.io())
            .subscribe({ sentEntries(times) { it.deleteFromRealm() } }, { sentEntries(times) { it.isSending = false } })
    }

    /** Changes, on the calling thread, the entries being sent that were logged at the given times. */
    private fun sentEntries(times: Set<Long>, change: (LogRealmEntity) -> Unit) = Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { LogDAO.getLogEntries(realm)?.filter { it.isSending && it.eventTimestamp in times }?.forEach(change) }
    }
}
