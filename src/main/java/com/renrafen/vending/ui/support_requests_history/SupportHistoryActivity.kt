/*
 * Loads the wallet's support history once, in onCreate, through the application's repository, and
 * keeps everything the screen shows in three Compose state fields. When the request finishes,
 * assigning tickets or failed recomposes the content. A tap on a card sets selected, which swaps
 * the whole list for the detail screen until back clears it. The fetch runs in lifecycleScope, so
 * it is cancelled if the activity is destroyed before it returns.
 */
package com.renrafen.vending.ui.support_requests_history

import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.ui.support_requests_history.detail.screens.HistoryItemCard
import com.renrafen.vending.ui.support_requests_history.detail.screens.ReportDetailScreen
import com.renrafen.vending.ui.support_requests_history.models.TicketModel
import com.renrafen.vending.util.network.models.ResultWrapper
import kotlinx.coroutines.launch

/** The current wallet's tickets, newest first; a ticket tapped shows its details until back. */
class SupportHistoryActivity : AppCompatActivity() {
    /**
     * Null means the fetch has not finished: only the title shows, with no message. An empty list
     * shows the empty text.
     */
    private var tickets by mutableStateOf<List<TicketModel>?>(null)
    /**
     * Set only on an Error result; tickets then stays null, so the error text appears with no
     * cards under it.
     */
    private var failed by mutableStateOf(false)
    /**
     * Set by a card tap and cleared by back; while it is non-null, the list is not composed at
     * all.
     */
    private var selected by mutableStateOf<TicketModel?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val ticket = selected
            if (ticket != null) {
                // The handler is composed only while a ticket is open, so back from the list still
                // closes the activity as usual.
                BackHandler { selected = null }
                ReportDetailScreen(ticket)
            } else LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item { Text(stringResource(R.string.support_history_title), modifier = Modifier.padding(bottom = 8.dp)) }
                // The error text takes precedence over the empty text; while loading, neither
                // shows.
                if (failed) item { Text(stringResource(R.string.generic_temporary_error_retry)) }
                else if (tickets?.isEmpty() == true) item { Text(stringResource(R.string.support_history_empty)) }
                // orEmpty lets this run before the result arrives, adding no rows.
                items(tickets.orEmpty()) { HistoryItemCard(onClick = { selected = it }, item = it) }
            }
        }
        // This cast needs the app's Application class to be SmartVendingApplication.
        val repository = (application as SmartVendingApplication).automaticReportsRepository
        lifecycleScope.launch {
            // Success keeps the parsed tickets sorted by ticketDate with the latest first.
            when (val result = repository.getSupportHistory()) {
                is ResultWrapper.Success -> tickets = repository.parseTickets(result.response.tickets.orEmpty())
                    .map { it as TicketModel }.sortedByDescending { it.ticketDate }
                is ResultWrapper.Error -> failed = true
            }
        }
    }
}
