/*
 * Filters a held list of books by search text on a background executor and publishes the matches
 * and a task state through LiveData. filter copies the list into a SearchTask, sets the state to
 * Running, runs matchingBooks through AppExecutors, and posts the result to the main thread. The
 * result is published only if the task was not cancelled meanwhile. setBooks, a different filter
 * request and onCleared each cancel the current task through an AtomicBoolean that both threads
 * read.
 */
package com.miretix.android.bookshop.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.log.Loggable
import app.thread.AppExecutors
import app.util.TaskState
import com.miretix.android.bookshop.base.BookInfo
import java.util.concurrent.atomic.AtomicBoolean

class BookFilterViewModel : ViewModel(), Loggable {


    companion object {


    }

    private val books = ArrayList<BookInfo>()
    private val state = MutableLiveData<TaskState>()
    private val results = MutableLiveData<List<BookInfo>>()

    /**
     * The only task whose results may still be published; it is replaced or cleared on the main
     * thread, and a finished task stays here until the next cancel or replacement.
     */
    private var currentTask: SearchTask? = null

    override fun getTAG(): String
            = "filter-book"


    fun getResults(): LiveData<List<BookInfo>> {
        return results
    }

    fun getState(): LiveData<TaskState> {
        return state
    }

    fun setBooks(list: List<BookInfo>) {
        books.clear()
        books.addAll(list)
        // Cancelling also sets the state to Canceled, so results computed from the old list are
        // never posted.
        cancelTask()
    }

    fun filter(text: String, matchType: Int) {
        logInfo("filter: $text $matchType")
        // An empty list returns without touching state or results, so any earlier results stay
        // visible.
        if (books.isEmpty()) {
            logWarning("book empty, return")
            return
        }
        //是否相同任务
        currentTask?.let {
            // Because a finished task is kept, repeating filter("ab", 1) after it completes is
            // skipped as well, not just while it runs.
            if (!it.isCancelled && it.searchText == text && it.searchType == matchType) {
                logWarning("search same, return")
                return
            }
        }

        // The old task is flagged before the new one starts, so its worker drops its matches.
        currentTask?.cancel()
        currentTask = null
        // The task searches its own copy, which a later setBooks on the main thread leaves alone.
        val task = SearchTask(text, matchType, ArrayList(books))
        currentTask = task

        state.value = TaskState.Running

        AppExecutors.INSTANCE.execute {
            logInfo("start task: ${task.searchText}")
            val matchs = task.matchingBooks()

            if (task.isCancelled) {
                logInfo("task(${task.searchText}) cancel, return")
                return@execute
            }

            AppExecutors.INSTANCE.postToMain {
                // Checked again on the main thread because cancelTask can run between the post and
                // its execution.
                if (task.isCancelled) {
                    logInfo("task(${task.searchText}) cancel, return")
                } else {
                    state.value = TaskState.Success
                    results.value = matchs
                }
            }
        }
    }


    fun cancelTask() {
        logInfo("cancel task")
        state.value = TaskState.Canceled
        currentTask?.cancel()
        currentTask = null
    }


    override fun onCleared() {
        cancelTask()
    }

    class SearchTask(
        val searchText: String,
        val searchType: Int,
        private val books: List<BookInfo>
    ) {
        private val cancelled = AtomicBoolean(false)

        fun cancel() {
            cancelled.set(true)
        }

        val isCancelled: Boolean
            get() = cancelled.get()

        fun matchingBooks(): List<BookInfo> {
            val search = searchText.lowercase()
            val matchs = ArrayList<BookInfo>()
            for ((index, book) in books.withIndex()) {
                // check for cancellation every 50 books
                if (index % 50 == 0) {
                    if (isCancelled) break
                }

                val title = book.title.lowercase()
                val authors = book.joinAuthors()
                val authorLower = authors.lowercase()
                // Matching is case-insensitive: type 1 checks the title, type 2 the joined
                // authors, and any other value checks either; "tol" with type 2 matches an author
                // "Leo Tolstoy".
                val isMatch = when (searchType) {
                    1 -> title.contains(search)
                    2 -> authorLower.contains(search)
                    else -> title.contains(search) || authorLower.contains(search)
                }

                if (isMatch) {
                    matchs.add(book)
                }
            }
            return matchs
        }

    }

}
